/*
 * Read-through cache: get returns the cached value when present; otherwise it loads the value from
 * checkImpl, stores it with cacheData.update and returns it. Any exception, from the cache or the
 * loader, is logged and turned into null, so callers cannot tell an error from a miss.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.checker;

import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class NCMFirmCheckCacheHandler<KEY, DATA> implements NCMFirmCheck<KEY, DATA> {

	private static final Logger LOGGER = Logger.getLogger(NCMFirmCheckCacheHandler.class.getName());
	protected NCMFirmCheckImpl<KEY, DATA> checkImpl;
	protected NCMFirmCacheData<KEY, DATA> cacheData;

	protected NCMFirmCheckCacheHandler(final NCMFirmCheckImpl<KEY, DATA> checkImpl,
	final NCMFirmCacheData<KEY, DATA> cacheData) {

		this.checkImpl = checkImpl;
		this.cacheData = cacheData;
	}
	
	
	@Override
	public DATA get(final KEY key) {

		try {
			DATA dataFromCache = cacheData.get(key);
			if (!NCMCommonUtil.isNullOrEmpty(dataFromCache)) {
				return dataFromCache;
			}
			DATA dataFromImpl = checkImpl.get(key);
			// Empty results are not cached, so such keys reach checkImpl on every call.
			if(NCMCommonUtil.isNullOrEmpty(dataFromImpl)){
				return null;
			}
			cacheData.update(key, dataFromImpl);
			return dataFromImpl;
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, "Error occured in getting data from  NCMFirmCheckCacheHandler. Error = "+ e);
			return null;
		}
	}		
}
