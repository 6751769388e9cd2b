/*
 * Gives the table name and two mixed-case column names, MigrationStrategyId at position 1 and
 * MigrationStrategy at position 2.
 */
package com.adventnet.ncm;

public final class NCMEOLMIGRATIONSTRATEGY
{
    private NCMEOLMIGRATIONSTRATEGY() {}
    public static final String TABLE = "NCMEolMigrationStrategy";

    public static final String MIGRATIONSTRATEGYID = "MigrationStrategyId";
    public static final int MIGRATIONSTRATEGYID_IDX = 1;

    public static final String MIGRATIONSTRATEGY = "MigrationStrategy";
    public static final int MIGRATIONSTRATEGY_IDX = 2;
}
