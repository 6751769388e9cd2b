/*
 * Gives the table name and two column names whose strings match columns elsewhere: EOLID in
 * NCMEOLDATA and MigrationId in NCMEOLMIGRATIONDETAILS.
 */
package com.adventnet.ncm;

public final class NCMEOLMIGRATIONDETAILSMAP
{
    private NCMEOLMIGRATIONDETAILSMAP() {}
    public static final String TABLE = "NCMEolMigrationDetailsMap";

    public static final String EOLID = "EOLID";
    public static final int EOLID_IDX = 1;

    public static final String MIGRATIONID = "MigrationId";
    public static final int MIGRATIONID_IDX = 2;
}
