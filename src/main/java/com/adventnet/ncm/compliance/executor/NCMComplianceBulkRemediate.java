package com.adventnet.ncm.compliance.executor;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds back bulk remediation while compliance checks run. Pauses nest: remediation goes on only
 * when every check that paused it has resumed it.
 */
public class NCMComplianceBulkRemediate
{
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceBulkRemediate.class.getName());
    private static final NCMComplianceBulkRemediate INSTANCE = new NCMComplianceBulkRemediate();

    private final AtomicInteger pauseCount = new AtomicInteger();

    public static NCMComplianceBulkRemediate getInstance()
    {
        return INSTANCE;
    }

    public void pauseRemediation()
    {
        LOGGER.log(Level.FINE, "Bulk remediation paused, pauses: {0}", pauseCount.incrementAndGet());
    }

    public void resumeRemediation()
    {
        LOGGER.log(Level.FINE, "Bulk remediation resumed, pauses left: {0}", pauseCount.updateAndGet(count -> Math.max(0, count - 1)));
    }
}
