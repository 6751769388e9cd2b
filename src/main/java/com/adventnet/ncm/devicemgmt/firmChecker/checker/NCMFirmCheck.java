/*
 * Single-method lookup from a key to its check data, which may throw.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.checker;

/**
 * A lookup of the check data for a key; null means nothing was found.
 */
public interface NCMFirmCheck<KEY, DATA> {

	DATA get(KEY key) throws Exception;
}
