/*
 * Gives the table name and two mixed-case column names, MigrationInformationId at position 1 and
 * MigrationInformation at position 2.
 */
package com.adventnet.ncm;

public final class NCMEOLMIGRATIONINFORMATION
{
    private NCMEOLMIGRATIONINFORMATION() {}
    public static final String TABLE = "NCMEolMigrationInformation";

    public static final String MIGRATIONINFORMATIONID = "MigrationInformationId";
    public static final int MIGRATIONINFORMATIONID_IDX = 1;

    public static final String MIGRATIONINFORMATION = "MigrationInformation";
    public static final int MIGRATIONINFORMATION_IDX = 2;
}
