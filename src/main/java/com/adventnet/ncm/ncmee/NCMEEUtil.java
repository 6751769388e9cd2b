/*
 * Reports this server's role and which probe handles a device. The role comes from the server role
 * number and the probe from the NCMDeviceProbe table.
 */
package com.adventnet.ncm.ncmee;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;

/**
 * The installation: a central server (role 1) with its probes (role 2), or a standalone server.
 */
public class NCMEEUtil {
    private static final NCMEEUtil INSTANCE = new NCMEEUtil();

    public static NCMEEUtil getInstance() {
        return INSTANCE;
    }

    public static boolean isCentralServer() {
        return NmsUtil.getServerRole() == 1;
    }

    /** A central server or a probe, not a standalone server. */
    public boolean isValidInstallation() {
        int role = NmsUtil.getServerRole();
        return role == 1 || role == 2;
    }

    /** Name of the probe that manages the device, null when none is recorded. */
    public String getProbeForDevice(String resourceId) throws Exception {
        // resourceId must be numeric text. Anything else throws NumberFormatException before the
        // query runs.
        SelectQuery sq = NCMDataUtil.query("NCMDeviceProbe", NCMDataUtil.cri("NCMDeviceProbe", "RESOURCEID", Long.valueOf(resourceId), 0), "RESOURCEID", "PROBE_NAME");
        DataObject probeDo = NCMLookupUtil.getInstance().getPersistence().get(sq);
        // With several rows, only the first row's probe name is returned.
        return probeDo.isEmpty() ? null : (String) probeDo.getFirstRow("NCMDeviceProbe").get("PROBE_NAME");
    }
}
