/*
 * Hands end-of-life checks for resources to the checker's background queue and clears the EOL
 * cache in NCMFirmEolCacheData when fix data changes or a full recheck is asked for. Each resource
 * id is added to the queue by a task on NCMEolUtil's scheduled executor after a delay. A full
 * recheck clears the cache first and then schedules every resource, and does nothing on a central
 * server.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.eol;

import com.adventnet.ncm.devicemgmt.eol.NCMEolUtil;
import com.adventnet.ncm.devicemgmt.firmChecker.checker.NCMFirmCheckManager;
import com.adventnet.ncm.devicemgmt.firmChecker.checker.NCMFirmCheckerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;

import java.util.concurrent.TimeUnit;

public class NCMFirmEolCheckManager extends NCMFirmCheckManager{
	private static volatile NCMFirmEolCheckManager instance = null;

	private  NCMFirmEolCheckManager() {

	}

	/**
	 * Double-checked lazy singleton: the volatile field plus the second null test inside the class
	 * lock make sure only one manager is built even under concurrent first calls.
	 */
	public static NCMFirmEolCheckManager getInstance() {
		if (instance == null) {
			synchronized (NCMFirmEolCheckManager.class) {
				instance = (instance == null) ? new NCMFirmEolCheckManager() : instance;
			}
		}
		return instance;
	}

	@Override
	public void clearCache() {
		NCMFirmEolCacheData.getInstance().clear();
	}

	@Override
	public void clearCacheAndPerformCheck() {
		clearCache();
		updateCheckResultsForAllResources();
	}

	@Override
	public void notifyChangeInDump() {
		clearCache();
	}

	@Override
	public void updateCheckResults(Long rsId) {
		// Default delay is 5000 ms before the id reaches the checker's queue.
		updateCheckResultsWithDelay(rsId, 5000L);
	}

	@Override
	public void updateCheckResultsWithDelay(Long rsId, Long delay) {
		// The enabled flag is read when the task is scheduled; the checker thread reads it again
		// when it takes the id.
		if(isCheckerEnabled()) {
			NCMEolUtil.getScheduledExecutor().schedule(() -> {
				// The executor task only enqueues the id; the EOL lookup and database write run on
				// the checker's own thread, which the first getInstance call starts.
				NCMFirmEolChecker.getInstance().addResource(rsId);
			}, delay, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void updateCheckResultsForAllResources() {
		if(NCMUserMgmtUtil.isCentralServer()) {
			return;
		}

		// Every resource gets its own 5000 ms task, so all ids land in the queue at about the same
		// time, one after another.
		Long[] rsids = NCMFirmCheckerUtil.getInstance().getAllResources();
		for (Long rsid : rsids) {
			updateCheckResults(rsid);
		}
	}
}
