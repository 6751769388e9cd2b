package com.adventnet.ncm.devicemgmt.eol.model;

/**
 * Time left until a device's last date of support, in the buckets of the upcoming-EOL dashboard.
 */
public enum NCMEolTimePeriod {
    BEFORE_CURRENT_DATE("before_current_date", "ncm.eol.period.before.current.date"),
    WITHIN_3_MONTHS("within_3_months", "ncm.eol.period.within.3.months"),
    WITHIN_3_TO_6_MONTHS("within_3_to_6_months", "ncm.eol.period.within.3.to.6.months"),
    WITHIN_6_TO_9_MONTHS("within_6_to_9_months", "ncm.eol.period.within.6.to.9.months"),
    WITHIN_9_TO_12_MONTHS("within_9_to_12_months", "ncm.eol.period.within.9.to.12.months"),
    BEYOND_1_YEAR("beyond_1_year", "ncm.eol.period.beyond.1.year");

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
