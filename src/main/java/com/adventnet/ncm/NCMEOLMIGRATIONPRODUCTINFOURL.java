/*
 * Gives the table name and two mixed-case column names, where the first string differs from the
 * second only by its trailing Id.
 */
package com.adventnet.ncm;

public final class NCMEOLMIGRATIONPRODUCTINFOURL
{
    private NCMEOLMIGRATIONPRODUCTINFOURL() {}
    public static final String TABLE = "NCMEolMigrationProductInfoURL";

    public static final String MIGRATIONPRODUCTINFOURLID = "MigrationProductInfoURLId";
    public static final int MIGRATIONPRODUCTINFOURLID_IDX = 1;

    public static final String MIGRATIONPRODUCTINFOURL = "MigrationProductInfoURL";
    public static final int MIGRATIONPRODUCTINFOURL_IDX = 2;
}
