// Stands in for the link to the other installations of the server (a central server and its probes):
// what would be sent to them is logged and kept in memory.
package com.adventnet.ncm.ncmee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class NCMEEDataCollector
{
    private static final Logger LOGGER = Logger.getLogger(NCMEEDataCollector.class.getName());
    private static final NCMEEDataCollector INSTANCE = new NCMEEDataCollector();

    private final List<Object> sent = Collections.synchronizedList(new ArrayList<>());

    public static NCMEEDataCollector getInstance()
    {
        return INSTANCE;
    }

    /** Central server: the new daily time of the EOL sync, for every probe. */
    public void distributeEolScheduleTime(String newTime)
    {
        LOGGER.info("EOL schedule time for the probes: " + newTime);
        sent.add(newTime);
    }

    /** Probe: a device's new or changed EOL status row, for the central server. */
    public void sendEOLDataToCentral(HashMap<String, Object> eolData)
    {
        LOGGER.info("EOL data for the central server: " + eolData.keySet());
        sent.add(eolData);
    }
}
