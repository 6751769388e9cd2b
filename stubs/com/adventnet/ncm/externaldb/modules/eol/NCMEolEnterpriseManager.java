package com.adventnet.ncm.externaldb.modules.eol;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Stand-in for the transfer of the EOL data from a central server to its probes (other
 * installations of the server): each transfer is logged and its time kept in memory.
 */
public class NCMEolEnterpriseManager {

	private static final Logger LOGGER = Logger.getLogger(NCMEolEnterpriseManager.class.getName());
	private static final NCMEolEnterpriseManager INSTANCE = new NCMEolEnterpriseManager();

	private final List<Long> transferTimes = new ArrayList<>();
	private volatile boolean transferRunning;

	public static NCMEolEnterpriseManager getInstance() {
		return INSTANCE;
	}

	public synchronized void syncProbeDb() {
		transferRunning = true;
		LOGGER.info("EOL data sent to the probes");
		transferTimes.add(System.currentTimeMillis());
		transferRunning = false;
	}

	public boolean isDumpDataTransferRunning() {
		return transferRunning;
	}
}
