/*
 * Accumulates device counts per EOL status for a single vendor; repeated adds for the same status
 * are summed rather than replaced.
 */
package com.adventnet.ncm.devicemgmt.eol.model;

import java.util.HashMap;

/**
 * Device count per EOL status for one vendor.
 */
public class NCMEolSummary {

    private final String vendor;
    private final HashMap<NCMDeviceEolStatus, Integer> statusCountMap = new HashMap<>();

    public NCMEolSummary(String vendor) {
        this.vendor = vendor;
    }

    public void addStatusCount(NCMDeviceEolStatus status, int count) {
        // Example: adding EXPIRED 2 and then EXPIRED 3 leaves EXPIRED at 5; a status never added
        // is absent, not 0.
        statusCountMap.merge(status, count, Integer::sum);
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * Returns the live map, so changes a caller makes to it change this summary.
     */
    public HashMap<NCMDeviceEolStatus, Integer> getStatusCountMap() {
        return statusCountMap;
    }
}
