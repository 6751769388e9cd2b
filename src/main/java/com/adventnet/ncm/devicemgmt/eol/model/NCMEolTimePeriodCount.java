/*
 * Counts devices per time-period bucket; each increment adds exactly one.
 */
package com.adventnet.ncm.devicemgmt.eol.model;

import java.util.HashMap;

/**
 * Number of devices per time period; periods never incremented are absent.
 */
public class NCMEolTimePeriodCount {

    private final HashMap<NCMEolTimePeriod, Integer> timePeriodCountMap = new HashMap<>();

    public void increment(NCMEolTimePeriod timePeriod) {
        // Example: two calls with WITHIN_3_MONTHS leave it at 2; an absent bucket means 0.
        timePeriodCountMap.merge(timePeriod, 1, Integer::sum);
    }

    public HashMap<NCMEolTimePeriod, Integer> getTimePeriodCountMap() {
        return timePeriodCountMap;
    }
}
