/*
 * Contract for a checker's control surface: dropping cached results, rechecking one, all or a
 * delayed resource, and reacting to new reference data.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.checker;

/**
 * Entry points of a checker: what to recheck and when its cached results are dropped.
 */
public abstract class NCMFirmCheckManager {

	/** Nothing turns checking off. */
	public boolean isCheckerEnabled() {
		return true;
	}

	public abstract void clearCache();

	public abstract void clearCacheAndPerformCheck();

	/** Called when the data checked against has changed. */
	public abstract void notifyChangeInDump();

	/**
	 * Rechecks one resource, named by its id.
	 */
	public abstract void updateCheckResults(Long rsId);

	public abstract void updateCheckResultsWithDelay(Long rsId, Long delay);

	public abstract void updateCheckResultsForAllResources();
}
