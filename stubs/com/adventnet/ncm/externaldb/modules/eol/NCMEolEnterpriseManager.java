package com.adventnet.ncm.externaldb.modules.eol;

import java.util.logging.Logger;

/**
 * Stand-in for the transfer of the EOL data from a central server to its probes (other
 * installations of the server): each transfer is logged, and nothing kept.
 */
public class NCMEolEnterpriseManager {

	private static final Logger LOGGER = Logger.getLogger(NCMEolEnterpriseManager.class.getName());
	private static final NCMEolEnterpriseManager INSTANCE = new NCMEolEnterpriseManager();

	public static NCMEolEnterpriseManager getInstance() {
		return INSTANCE;
	}

	public void syncProbeDb() {
		LOGGER.info("EOL data sent to the probes");
	}

	/** A transfer is only logged, so none is ever running. */
	public boolean isDumpDataTransferRunning() {
		return false;
	}
}
