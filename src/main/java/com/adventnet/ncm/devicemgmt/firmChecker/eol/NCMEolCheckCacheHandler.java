/*
 * Singleton EOL lookup for a device model that pairs the database lookup with the shared EOL
 * cache.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.eol;

import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmEolInfo;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmModelInfo;
import com.adventnet.ncm.devicemgmt.firmChecker.checker.NCMFirmCheckCacheHandler;

/**
 * The EOL lookup of a device model, answered from NCMFirmEolCacheData when it holds the model.
 */
public class NCMEolCheckCacheHandler extends NCMFirmCheckCacheHandler<NCMFirmModelInfo, NCMFirmEolInfo> {
	private static final NCMEolCheckCacheHandler INSTANCE = new NCMEolCheckCacheHandler();

	private NCMEolCheckCacheHandler() {
		// Both parts are fixed here; the cache is the NCMFirmEolCacheData singleton, so every user
		// of this handler shares one cache.
		super(new NCMEolCheckImpl(), NCMFirmEolCacheData.getInstance());
	}

	public static NCMEolCheckCacheHandler getInstance() {
		return INSTANCE;
	}
}
