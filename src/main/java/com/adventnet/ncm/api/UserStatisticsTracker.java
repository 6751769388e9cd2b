/*
 * Gives callers one shared tracker that records each feature use only as a log line.
 */
package com.adventnet.ncm.api;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs each use of a client feature, by statistic name.
 */
public class UserStatisticsTracker {
    private static final Logger LOGGER = Logger.getLogger(UserStatisticsTracker.class.getName());
    private static final UserStatisticsTracker INSTANCE = new UserStatisticsTracker();

    public static UserStatisticsTracker getInstance() {
        return INSTANCE;
    }

    public void addOrIncrementNCMClientStatistics(String key) {
        // Logged at FINE, so it appears only when that level is enabled; no count is kept.
        LOGGER.log(Level.FINE, "Client statistic {0} used", key);
    }
}
