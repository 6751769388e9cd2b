/*
 * Buckets for the time left until a device's last date of support, each with a key and a display
 * name from NCMEolConstants. Constants are declared from already past, through quarter-year steps,
 * to more than a year away, so values() and ordinal() follow that order.
 */
package com.adventnet.ncm.devicemgmt.eol.model;

import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;

/**
 * Time left until a device's last date of support, in the buckets of the upcoming-EOL dashboard.
 */
public enum NCMEolTimePeriod {
    /**
     * Holds dates already past, so a negative number of days left belongs here rather than in a
     * WITHIN bucket.
     */
    BEFORE_CURRENT_DATE(NCMEolConstants.BEFORE_CURRENT_DATE_KEY, NCMEolConstants.BEFORE_CURRENT_DATE),
    WITHIN_3_MONTHS(NCMEolConstants.WITHIN_3_MONTHS_KEY, NCMEolConstants.WITHIN_3_MONTHS),
    WITHIN_3_TO_6_MONTHS(NCMEolConstants.WITHIN_3_TO_6_MONTHS_KEY, NCMEolConstants.WITHIN_3_TO_6_MONTHS),
    WITHIN_6_TO_9_MONTHS(NCMEolConstants.WITHIN_6_TO_9_MONTHS_KEY, NCMEolConstants.WITHIN_6_TO_9_MONTHS),
    WITHIN_9_TO_12_MONTHS(NCMEolConstants.WITHIN_9_TO_12_MONTHS_KEY, NCMEolConstants.WITHIN_9_TO_12_MONTHS),
    BEYOND_1_YEAR(NCMEolConstants.BEYOND_1_YEAR_KEY, NCMEolConstants.BEYOND_1_YEAR);

    /**
     * From NCMEolConstants; this is separate from name(), which stays the same however the key is
     * changed.
     */
    private final String key;
    private final String displayName;

    NCMEolTimePeriod(String key, String displayName) {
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
