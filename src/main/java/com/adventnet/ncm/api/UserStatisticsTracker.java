package com.adventnet.ncm.api;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts how often client features are used, by statistic name, in memory.
 */
public class UserStatisticsTracker {
    private static final Logger LOGGER = Logger.getLogger(UserStatisticsTracker.class.getName());
    private static final UserStatisticsTracker INSTANCE = new UserStatisticsTracker();

    private final ConcurrentHashMap<String, Integer> statistics = new ConcurrentHashMap<>();

    public static UserStatisticsTracker getInstance() {
        return INSTANCE;
    }

    public void addOrIncrementNCMClientStatistics(String key) {
        LOGGER.log(Level.FINE, "Client statistic {0}: {1}", new Object[]{key, statistics.merge(key, 1, Integer::sum)});
    }
}
