/*
 * Answers what a user may see and do in the EOL features. Permission checks look the permission
 * name up in the user's permission set on every call. The device and device group maps come from
 * queries that join through the user's device group assignments, unless the user is the super
 * admin. Query results are copied into HashMaps, and the data set and connection are closed in
 * finally blocks through NCMServerUtil. The one shared instance, reached through getInstance,
 * holds no state.
 */
package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;

import java.sql.Connection;
import java.util.HashMap;

public class NCMUserMgmtUtil {
    /**
     * Holds no fields, so one eagerly created instance serves every caller.
     */
    private static final NCMUserMgmtUtil INSTANCE = new NCMUserMgmtUtil();

    /** Permission to see the EOL reports and import EOL data. */
    public static final String EOL_PERMISSION = "ncmEolView";
    /** Permission to start an EOL data sync. */
    public static final String EOL_EOS_REPORT_PERMISSION = "ncmEolEosReport";

    public static NCMUserMgmtUtil getInstance() {
        return INSTANCE;
    }

    public static boolean isCentralServer() {
        return NCMEEUtil.isCentralServer();
    }

    /**
     * Any exception from the permission lookup reaches the caller, and nothing is cached here.
     */
    public boolean isEolAllowed(long userId) throws Exception {
        return ITOMAAAUtil.getPermissionsForUser(userId).contains(EOL_PERMISSION);
    }

    public boolean isEolEosReportAllowed(long userId) throws Exception {
        return ITOMAAAUtil.getPermissionsForUser(userId).contains(EOL_EOS_REPORT_PERMISSION);
    }

    /** Resource id -> name of every device the user may see. */
    public HashMap<String, String> getAvailableResourcesInfoForUser(Long userId) throws Exception {
        return getResourcesInfoForUser(userId, null);
    }

    /**
     * Resource id -> name of the devices the user may see: every device for the super admin, else the devices of the
     * device groups assigned to the user. dgIds, when given, keeps only the devices of those groups.
     */
    public HashMap<String, String> getResourcesInfoForUser(Long userId, Long[] dgIds) throws Exception {
        // Being super admin decides whether the assignment filter applies at all.
        boolean isSuperAdmin = ITOMAAAUtil.isSuperAdmin(userId);
        SelectQuery sq = NCMDataUtil.query("NCMResource", null, "RESOURCEID", "RESOURCENAME");
        Criteria cri = null;
        // The member table is joined once whenever either the group filter or the user filter
        // needs its DG_ID. A super admin with no dgIds queries the resource table alone and gets
        // every device once.
        if (dgIds != null || !isSuperAdmin) {
            sq.addJoin(new Join("NCMResource", "NCMDeviceGroupMember", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        }
        if (dgIds != null) {
            // Keeps only member rows whose DG_ID is among dgIds.
            cri = new Criteria(new Column("NCMDeviceGroupMember", "DG_ID"), dgIds, 8);
        }
        if (!isSuperAdmin) {
            sq.addJoin(new Join("NCMDeviceGroupMember", "NCMUserDeviceGroup", new String[]{"DG_ID"}, new String[]{"DG_ID"}, 2));
            // getCriteria is handed the group criteria, which is null when no dgIds were given,
            // together with the user condition. For example, a non-admin with dgIds {1,2} is
            // limited to those groups and to groups assigned to the user.
            cri = RESTApiQueryUtil.getCriteria(cri, new Criteria(new Column("NCMUserDeviceGroup", "USER_ID"), userId, 0));
        }
        // cri is still null for a super admin without dgIds, which leaves the query unfiltered.
        sq.setCriteria(cri);

        HashMap<String, String> resources = new HashMap<>();
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relApi.getConnection();
            ds = relApi.executeQuery(sq, conn);
            while (ds.next()) {
                // Keys are ids as text. A device reached through several groups comes back in
                // several rows, but put keeps one entry per id.
                resources.put(ds.getAsString("RESOURCEID"), ds.getAsString("RESOURCENAME"));
            }
        } finally {
            // The data set is closed before its connection. Both closers take null, which covers
            // the case where getConnection or executeQuery threw before assigning.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return resources;
    }

    /** Device group id -> name of the groups the user may see: every group for the super admin, else the groups assigned to the user. */
    public HashMap<String, String> getAvailableDGInfoForUser(Long userId, boolean b1) {
        SelectQuery sq = NCMDataUtil.query("NCMDeviceGroup", null, "DG_ID", "DG_NAME");
        if (!ITOMAAAUtil.isSuperAdmin(userId)) {
            sq.addJoin(new Join("NCMDeviceGroup", "NCMUserDeviceGroup", new String[]{"DG_ID"}, new String[]{"DG_ID"}, 2));
            sq.setCriteria(NCMDataUtil.cri("NCMUserDeviceGroup", "USER_ID", userId, 0));
        }
        HashMap<String, String> groups = new HashMap<>();
        // Rows come back from NCMDataUtil.getRows as maps keyed by the column names passed in.
        for (HashMap<String, Object> row : NCMDataUtil.getRows(sq, "DG_ID", "DG_NAME")) {
            // DG_ID is turned to text with String.valueOf, so the keys match the string ids that
            // getResourcesInfoForUser returns.
            groups.put(String.valueOf(row.get("DG_ID")), (String) row.get("DG_NAME"));
        }
        return groups;
    }

    public HashMap<String, String> getAvailableDGInfoForUser(Long userId, boolean b1, boolean b2, boolean b3) {
        return getAvailableDGInfoForUser(userId, b1);
    }

    /** Users working on the admin (central) server may remediate without the device-management permission. */
    public boolean isAdminServer(Long loginId) {
        return NCMEEUtil.isCentralServer();
    }
}
