package com.adventnet.ncm.devicemgmt.eol.model;

/**
 * One migration entry of an EOL product: the values of NCMEolMigrationDetails and its lookup
 * tables.
 */
public class NCMEolMigrationData {

    private final String migrationStrategy;
    private final String migrationProductName;
    private final String migrationProductInfoURL;
    private final String migrationInformation;

    public NCMEolMigrationData(String migrationStrategy, String migrationProductName, String migrationProductInfoURL, String migrationInformation) {
        this.migrationStrategy = migrationStrategy;
        this.migrationProductName = migrationProductName;
        this.migrationProductInfoURL = migrationProductInfoURL;
        this.migrationInformation = migrationInformation;
    }

    @Override
    public NCMEolMigrationData clone() {
        return new NCMEolMigrationData(migrationStrategy, migrationProductName, migrationProductInfoURL, migrationInformation);
    }
}
