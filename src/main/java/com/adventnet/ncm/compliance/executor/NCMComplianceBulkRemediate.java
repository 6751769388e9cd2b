/*
 * Keeps a shared pause counter for bulk remediation in a singleton. Each pause raises the count,
 * each resume lowers it, and both log the new value at FINE. Calls are meant to come in pause and
 * resume pairs around a compliance run.
 */
package com.adventnet.ncm.compliance.executor;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts and logs the pauses of bulk remediation that compliance checks ask for while they run;
 * pauses nest. No bulk remediation runs in this part of the server, so nothing is held back.
 */
public class NCMComplianceBulkRemediate {
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceBulkRemediate.class.getName());
    private static final NCMComplianceBulkRemediate INSTANCE = new NCMComplianceBulkRemediate();

    /**
     * Atomic, so checks running at the same time can pause and resume without a lock.
     */
    private final AtomicInteger pauseCount = new AtomicInteger();

    public static NCMComplianceBulkRemediate getInstance() {
        return INSTANCE;
    }

    public void pauseRemediation() {
        LOGGER.log(Level.FINE, "Bulk remediation paused, pauses: {0}", pauseCount.incrementAndGet());
    }

    public void resumeRemediation() {
        // The count never drops below zero, so a resume with no matching pause leaves it at 0
        // rather than -1.
        LOGGER.log(Level.FINE, "Bulk remediation resumed, pauses left: {0}", pauseCount.updateAndGet(count -> Math.max(0, count - 1)));
    }
}
