/*
 * Reads single values about devices for other parts of the server: stored configurations, one
 * inventory field, and id-to-name or id-to-address maps. Every read goes through
 * NCMDataUtil.getRows, so a failing query gives null, an empty text or an empty map rather than an
 * exception.
 */
package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.devicemgmt.eol.NCMEolUtil;
import com.adventnet.ncm.reporting.utils.NCMInventoryColumnMgr;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every caller shares the eager INSTANCE, which holds no state of its own.
 */
public class NCMResourceUtil {
    private static final NCMResourceUtil INSTANCE = new NCMResourceUtil();

    public static NCMResourceUtil getInstance() {
        return INSTANCE;
    }

    /** The latest stored running configuration of the device; empty when none is stored. */
    public String getLatestRunningConfig(Long resourceId) {
        return getLatestConfig(resourceId, "RUNNING");
    }

    /** The latest stored startup configuration of the device; empty when none is stored. */
    public String getLatestStartupConfig(Long resourceId) {
        return getLatestConfig(resourceId, "STARTUP");
    }

    private String getLatestConfig(Long resourceId, String configType) {
        SelectQuery sq = NCMDataUtil.query("NCMDeviceConfiguration", NCMDataUtil.cri("NCMDeviceConfiguration", "RESOURCEID", resourceId, 0)
                .and(NCMDataUtil.cri("NCMDeviceConfiguration", "CONFIG_TYPE", configType, 0)), "CONTENT");
        // Sorting by CONFIG_ID in descending order and keeping a range of one row gives the row
        // with the highest CONFIG_ID.
        sq.addSortColumn(new SortColumn("NCMDeviceConfiguration", "CONFIG_ID", false));
        sq.setRange(new Range(0, 1));
        String config = getFirstValue(sq, "CONTENT");
        // Returns an empty text rather than null, so callers can use the result directly.
        return config == null ? "" : config;
    }

    /**
     * An inventory field of the device as text: a column of NCMResource, of its vendor and template, or of
     * the EOL tables joined to it (aliases ENDOFSALE and LASTDATEOFSUPPORT for the dates); null when not set.
     */
    public String getResourceField(Long resourceId, String tableAlias, String column) {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        // These joins bring in the vendor, template and EOL tables that tableAlias may name; an
        // alias they don't add makes the query fail, which gives null.
        NCMInventoryColumnMgr.addInventoryJoins(sq);
        NCMEolUtil.getInstance().addEolJoin(sq);
        // The column is selected under the alias FIELD, the label that getFirstValue then reads.
        sq.addSelectColumn(new Column(tableAlias, column, "FIELD"));
        sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, 0));
        return getFirstValue(sq, "FIELD");
    }

    /** The label's value in the first row as text; null when there is none or the query fails. */
    private static String getFirstValue(SelectQuery sq, String label) {
        ArrayList<HashMap<String, Object>> rows = NCMDataUtil.getRows(sq, label);
        // Any value type becomes text through String.valueOf, so a Long 42 gives "42".
        return rows.isEmpty() || rows.get(0).get(label) == null ? null : String.valueOf(rows.get(0).get(label));
    }

    /** Device id to device name (NCMResource.RESOURCENAME). */
    public HashMap<Long, String> getResNameFromResId(ArrayList<Long> resourceIds) {
        // Ids that have no NCMResource row are absent from the returned map.
        return NCMDataUtil.getNames("NCMResource", "RESOURCEID", "RESOURCENAME", NCMDataUtil.cri("NCMResource", "RESOURCEID", resourceIds.toArray(), 8));
    }

    /** Device id to IP address (NCMResource.ADDRESS). */
    public HashMap<Long, String> getIpFromResId(ArrayList<Long> resourceIds) {
        return NCMDataUtil.getNames("NCMResource", "RESOURCEID", "ADDRESS", NCMDataUtil.cri("NCMResource", "RESOURCEID", resourceIds.toArray(), 8));
    }
}
