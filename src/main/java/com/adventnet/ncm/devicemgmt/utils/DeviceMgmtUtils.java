/*
 * Singleton that records a device's current operation status as a FINE log entry per device, built
 * as "<operation> <status> by <user>".
 */
package com.adventnet.ncm.devicemgmt.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Which operation each device is running (for example "ComplianceCheck") and how the last one
 * ended, logged.
 */
public class DeviceMgmtUtils {
    private static final Logger LOGGER = Logger.getLogger(DeviceMgmtUtils.class.getName());
    private static final DeviceMgmtUtils INSTANCE = new DeviceMgmtUtils();

    public static DeviceMgmtUtils getInstance() {
        return INSTANCE;
    }

    public void setInprogressStatusForOperation(Long[] resourceIds, String userName, String operation) {
        // Example: ("ComplianceCheck", user "admin") logs "ComplianceCheck INPROGRESS by admin"
        // for each id.
        setStatus(resourceIds, operation + " INPROGRESS by " + userName);
    }

    public void setInprogressStatus(Long[] resourceIds, String operation, String status, String userName, long timeoutMs) {
        // timeoutMs takes no part in the text that is logged.
        setStatus(resourceIds, operation + " " + status + " by " + userName);
    }

    private void setStatus(Long[] resourceIds, String status) {
        // A null array throws NullPointerException; an empty one logs nothing.
        for (Long resourceId : resourceIds) {
            LOGGER.log(Level.FINE, "Device {0}: {1}", new Object[]{resourceId, status});
        }
    }
}
