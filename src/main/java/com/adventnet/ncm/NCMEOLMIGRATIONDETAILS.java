/*
 * Gives the table name and five mixed-case column names with consecutive 1-based positions,
 * MigrationId first.
 */
package com.adventnet.ncm;

public final class NCMEOLMIGRATIONDETAILS
{
    private NCMEOLMIGRATIONDETAILS() {}
    public static final String TABLE = "NCMEolMigrationDetails";

    public static final String MIGRATIONID = "MigrationId";
    public static final int MIGRATIONID_IDX = 1;

    /**
     * Each of the next four name strings also names the first column of its own table class:
     * NCMEOLMIGRATIONSTRATEGY, NCMEOLMIGRATIONPRODUCT, NCMEOLMIGRATIONPRODUCTINFOURL and
     * NCMEOLMIGRATIONINFORMATION.
     */
    public static final String MIGRATIONSTRATEGYID = "MigrationStrategyId";
    public static final int MIGRATIONSTRATEGYID_IDX = 2;

    public static final String MIGRATIONPRODUCTID = "MigrationProductId";
    public static final int MIGRATIONPRODUCTID_IDX = 3;

    public static final String MIGRATIONPRODUCTINFOURLID = "MigrationProductInfoURLId";
    public static final int MIGRATIONPRODUCTINFOURLID_IDX = 4;

    public static final String MIGRATIONINFORMATIONID = "MigrationInformationId";
    public static final int MIGRATIONINFORMATIONID_IDX = 5;
}
