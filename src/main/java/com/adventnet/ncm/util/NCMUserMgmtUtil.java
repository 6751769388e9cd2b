package com.adventnet.ncm.util;

import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public class NCMUserMgmtUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMUserMgmtUtil.class.getName());
    private static final NCMUserMgmtUtil INSTANCE = new NCMUserMgmtUtil();

    public static NCMUserMgmtUtil getInstance()
    {
        return INSTANCE;
    }

    /** Device group id -> name of the groups the user may see: every group for the super admin, else the groups assigned to the user. */
    public HashMap<String, String> getAvailableDGInfoForUser(Long userId, boolean b1)
    {
        SelectQuery sq = NCMDataUtil.query("NCMDeviceGroup", null, "DG_ID", "DG_NAME");
        if (!ITOMAAAUtil.isSuperAdmin(userId)) {
            sq.addJoin(new Join("NCMDeviceGroup", "NCMUserDeviceGroup", new String[]{"DG_ID"}, new String[]{"DG_ID"}, 2));
            sq.setCriteria(NCMDataUtil.cri("NCMUserDeviceGroup", "USER_ID", userId, 0));
        }
        HashMap<String, String> groups = new HashMap<>();
        for (HashMap<String, Object> row : NCMDataUtil.getRows(sq, "DG_ID", "DG_NAME")) {
            groups.put(String.valueOf(row.get("DG_ID")), (String) row.get("DG_NAME"));
        }
        return groups;
    }

    public HashMap<String, String> getAvailableDGInfoForUser(Long userId, boolean b1, boolean b2, boolean b3)
    {
        return getAvailableDGInfoForUser(userId, b1);
    }

    /** Users working on the admin (central) server may remediate without the device-management permission. */
    public boolean isAdminServer(Long loginId)
    {
        return NCMEEUtil.isCentralServer();
    }
}
