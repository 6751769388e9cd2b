/*
 * Device end-of-life states, each carrying a key and a display name taken from NCMEolConstants.
 * Since the state is stored by the constant's name, renaming a constant changes what is written
 * and stops older stored values resolving, while the key and display name can change freely.
 */
package com.adventnet.ncm.devicemgmt.eol.model;

import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;

/**
 * EOL status of a device, stored by name in NCMDeviceEolStatus.EOL_STATUS. The display name is
 * the message key the client resolves.
 */
public enum NCMDeviceEolStatus {
    EXPIRED(NCMEolConstants.EXPIRED_KEY, NCMEolConstants.EXPIRED_DISPLAY_NAME),
    SALE_DISCONTINUED(NCMEolConstants.SALE_DISCONTINUED_KEY, NCMEolConstants.SALE_DISCONTINUED_DISPLAY_NAME),
    ANNOUNCED(NCMEolConstants.ANNOUNCED_KEY, NCMEolConstants.ANNOUNCED_DISPLAY_NAME),
    UNVERIFIED(NCMEolConstants.UNVERIFIED_KEY, NCMEolConstants.UNVERIFIED_DISPLAY_NAME),
    ACTIVE(NCMEolConstants.ACTIVE_KEY, NCMEolConstants.ACTIVE_DISPLAY_NAME);

    /**
     * Taken from NCMEolConstants, set once per constant, and separate from name(), which is the
     * value that gets stored.
     */
    private final String key;
    private final String displayName;

    NCMDeviceEolStatus(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }
}
