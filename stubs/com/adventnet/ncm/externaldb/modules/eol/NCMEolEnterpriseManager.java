package com.adventnet.ncm.externaldb.modules.eol;

import java.util.logging.Logger;

/**
 * Stand-in for the transfer of the EOL data from a central server to its probes (other
 * installations of the server): each transfer is logged, and nothing kept.
 */
public class NCMEolEnterpriseManager {

	private static final Logger LOGGER = Logger.getLogger(NCMEolEnterpriseManager.class.getName());
	private static final NCMEolEnterpriseManager INSTANCE = new NCMEolEnterpriseManager();

	private volatile boolean transferRunning;

	public static NCMEolEnterpriseManager getInstance() {
		return INSTANCE;
	}

	public synchronized void syncProbeDb() {
		transferRunning = true;
		LOGGER.info("EOL data sent to the probes");
		transferRunning = false;
	}

	public boolean isDumpDataTransferRunning() {
		return transferRunning;
	}
}
