package com.adventnet.ncm.devicemgmt.firmChecker.checker;

/**
 * The uncached lookup behind an NCMFirmCheckCacheHandler: it reads the data itself.
 */
public interface NCMFirmCheckImpl<KEY, DATA> extends NCMFirmCheck<KEY, DATA> {
}
