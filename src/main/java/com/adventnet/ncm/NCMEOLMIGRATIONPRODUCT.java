/*
 * Gives the table name and two mixed-case column names, MigrationProductId at position 1 and
 * MigrationProductName at position 2.
 */
package com.adventnet.ncm;

public final class NCMEOLMIGRATIONPRODUCT
{
    private NCMEOLMIGRATIONPRODUCT() {}
    public static final String TABLE = "NCMEolMigrationProduct";

    public static final String MIGRATIONPRODUCTID = "MigrationProductId";
    public static final int MIGRATIONPRODUCTID_IDX = 1;

    public static final String MIGRATIONPRODUCTNAME = "MigrationProductName";
    public static final int MIGRATIONPRODUCTNAME_IDX = 2;
}
