/*
 * Placeholder entry type with no state, so every instance is equal in content to every other.
 */
package com.adventnet.ncm.devicemgmt.eol.model;

/**
 * One migration entry of an EOL product. Nothing fills the entries of an EOL info yet, so an entry
 * holds no values.
 */
public class NCMEolMigrationData {

    /**
     * Builds a fresh instance instead of calling super.clone, so the class needs no Cloneable;
     * with no fields there is nothing to copy.
     */
    @Override
    public NCMEolMigrationData clone() {
        return new NCMEolMigrationData();
    }
}
