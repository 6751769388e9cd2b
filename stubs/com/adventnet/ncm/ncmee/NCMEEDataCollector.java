// Stands in for the link to the other installations of the server (a central server and its probes):
// what would be sent to them is logged, and nothing kept.
package com.adventnet.ncm.ncmee;

import java.util.HashMap;
import java.util.logging.Logger;

public class NCMEEDataCollector {
    private static final Logger LOGGER = Logger.getLogger(NCMEEDataCollector.class.getName());
    private static final NCMEEDataCollector INSTANCE = new NCMEEDataCollector();

    public static NCMEEDataCollector getInstance() {
        return INSTANCE;
    }

    /** Central server: the new daily time of the EOL sync, for every probe. */
    public void distributeEolScheduleTime(String newTime) {
        LOGGER.info("EOL schedule time for the probes: " + newTime);
    }

    /** Probe: a device's new or changed EOL status row, for the central server. */
    public void sendEOLDataToCentral(HashMap<String, Object> eolData) {
        LOGGER.info("EOL data for the central server: " + eolData.keySet());
    }
}
