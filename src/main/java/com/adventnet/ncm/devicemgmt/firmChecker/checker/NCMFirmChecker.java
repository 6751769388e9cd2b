/*
 * Producer side of a resource check queue: callers add resource ids and a worker thread elsewhere
 * takes them off in order.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.checker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the queue of resource ids waiting to be checked; the subclass's worker thread drains it.
 */
public class NCMFirmChecker {

	protected final BlockingQueue<Long> resourcesToBeProcessed = new LinkedBlockingQueue<>();

	public void addResource(Long rsId) {
		// The queue is unbounded, so offer always succeeds; a null id throws NullPointerException.
		resourcesToBeProcessed.offer(rsId);
	}
}
