package com.adventnet.ncm.devicemgmt.eol.model;

/**
 * EOL status of a device, stored by name in NCMDeviceEolStatus.EOL_STATUS. The display name is
 * the message key the client resolves.
 */
public enum NCMDeviceEolStatus {
    EXPIRED("expired", "ncm.eol.expired"),
    SALE_DISCONTINUED("sale_discontinued", "ncm.eol.sale.discontinued"),
    ANNOUNCED("announced", "ncm.eol.announced"),
    UNVERIFIED("unverified", "ncm.eol.unverified"),
    ACTIVE("active", "ncm.eol.active");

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
