/*
 * Turns device filters and report filters into database criteria over the inventory tables, and
 * stores device filters. A report filter map becomes an AND of per-column criteria through
 * getCriteriaFromColumnIds. A device filter is stored as a row in NCMDeviceFilters plus a saved
 * select query linked in NCMDeviceQueryFilters. getResourcesForFilter reruns that query to find
 * the current devices. getFilterDetailsForUI reads the stored row, plus the saved query's own
 * criterion for chosen devices or groups, to rebuild the form. Criteria filters on vendor or
 * template need addInventoryJoins, because those columns live outside NCMResource.
 */
package com.adventnet.ncm.reporting.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;
import com.adventnet.ncm.enums.NCMResourceFilterType;
import com.adventnet.ncm.model.NCMAdvancedResourceFilter;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.ncm.util.NCMResourceFilter;
import com.adventnet.ncm.util.NCMUserMgmtUtil;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMInventoryColumnMgr {
    private static final Logger LOGGER = Logger.getLogger(NCMInventoryColumnMgr.class.getName());
    private static final NCMInventoryColumnMgr INSTANCE = new NCMInventoryColumnMgr();

    /** Report filter id -> the table (or join alias) and column it filters on. */
    private static final Map<String, String[]> FILTER_COLUMNS = Map.of(
            NCMEolConstants.VENDOR_LIST_PARAM, new String[]{"NCMVendor", "DISPLAYNAME"},
            NCMEolConstants.DEVICE_TEMPLATE_NAME_LIST_PARAM, new String[]{"NCMDeviceTemplate", "DISPLAYNAME"},
            NCMEolConstants.SERIES_LIST_PARAM, new String[]{"NCMResource", "SERIES"},
            NCMEolConstants.MODEL_LIST_PARAM, new String[]{"NCMResource", "MODEL"},
            NCMEolConstants.END_OF_SALE_PARAM, new String[]{NCMEolConstants.ENDOFSALETABLE, "DATE"},
            NCMEolConstants.LAST_DATE_OF_SUPPORT_PARAM, new String[]{NCMEolConstants.LASTDATEOFSUPPORTTABLE, "DATE"});

    /** Device filter criteria: column_id to the inventory table and column it compares. */
    private static final Map<String, String[]> DEVICE_FILTER_COLUMNS = Map.of(
            "resourcename", new String[]{"NCMResource", "RESOURCENAME"}, "ipaddress", new String[]{"NCMResource", "ADDRESS"},
            "series", new String[]{"NCMResource", "SERIES"}, "model", new String[]{"NCMResource", "MODEL"},
            "os_type", new String[]{"NCMResource", "OSTYPE"}, "os_version", new String[]{"NCMResource", "OSVERSION"},
            "vendor_name", new String[]{"NCMVendor", "DISPLAYNAME"}, "device_type", new String[]{"NCMDeviceTemplate", "DISPLAYNAME"});

    public static NCMInventoryColumnMgr getInstance() {
        return INSTANCE;
    }

    /** The inventory table (or join alias) and column of a device field id, null for a field not kept there. */
    public static String[] getTableColumn(String fieldId) {
        // Device filter ids are looked up first, so an id present in both maps resolves to its
        // DEVICE_FILTER_COLUMNS entry.
        return DEVICE_FILTER_COLUMNS.getOrDefault(fieldId, FILTER_COLUMNS.get(fieldId));
    }

    /**
     * AND of one criterion per filter: the chosen values for a list filter, a date range for the time filters eo_sale
     * and eo_support. Filters of other ids are not column filters here and are left out. Null when none applies.
     */
    public Criteria getCriteriaFromColumnIds(HashMap<String, List<Object>> filterMap) {
        Criteria criteria = null;
        for (Map.Entry<String, List<Object>> filter : filterMap.entrySet()) {
            String[] tableColumn = FILTER_COLUMNS.get(filter.getKey());
            // An empty value list adds no criterion, rather than one that matches nothing.
            if (tableColumn == null || filter.getValue().isEmpty()) {
                continue;
            }
            Column column = new Column(tableColumn[0], tableColumn[1]);
            // The two date tables are recognised by their DATE column. Every other filter gets one
            // criterion over all of its chosen values.
            Criteria filterCri = "DATE".equals(tableColumn[1]) ? getDateRangeCri(column, filter.getValue())
                    : new Criteria(column, filter.getValue().toArray(), 8);
            // HashMap iteration decides the order of the parts, which does not change the result
            // of an AND.
            criteria = RESTApiQueryUtil.getCriteria(criteria, filterCri);
        }
        return criteria;
    }

    /**
     * The range of a time filter: TODAY, YESTERDAY, LAST_n_DAYS (n days back to today), NEXT_n_DAYS (today and the n
     * days after), or CUSTOM_RANGE followed by the start and end in epoch milliseconds.
     */
    private Criteria getDateRangeCri(Column column, List<Object> values) {
        // The first value is the range code. For CUSTOM_RANGE, the next two values are parsed as
        // numbers and throw if they are not numbers.
        String code = String.valueOf(values.get(0));
        LocalDate today = LocalDate.now();
        Timestamp from;
        Timestamp to;
        if ("CUSTOM_RANGE".equals(code)) {
            from = new Timestamp(Long.parseLong(String.valueOf(values.get(1))));
            to = new Timestamp(Long.parseLong(String.valueOf(values.get(2))));
        } else {
            // Both ends start at today, so TODAY and any unknown code give today alone.
            LocalDate start = today;
            LocalDate end = today;
            if ("YESTERDAY".equals(code)) {
                start = end = today.minusDays(1);
            } else if (code.startsWith("LAST_")) {
                // The digits of the code give n. For example, LAST_7_DAYS on the 10th starts on
                // the 3rd and ends today.
                start = today.minusDays(Long.parseLong(code.replaceAll("\\D", "")));
            } else if (code.startsWith("NEXT_")) {
                // For example, NEXT_3_DAYS on the 10th ends on the 13th.
                end = today.plusDays(Long.parseLong(code.replaceAll("\\D", "")));
            }
            from = Timestamp.valueOf(start.atStartOfDay());
            // The end is one millisecond before the next midnight, so the last day counts in full
            // up to 23:59:59.999.
            to = new Timestamp(Timestamp.valueOf(end.plusDays(1).atStartOfDay()).getTime() - 1);
        }
        return new Criteria(column, from, 4).and(new Criteria(column, to, 6));
    }

    /**
     * Stores the device filter (NCMDeviceFilters) and its saved query of the selected devices
     * (NCMDeviceQueryFilters), or replaces them when the filter has an id. Gives the filter id.
     */
    public Long addDeviceFilter(Long userId, NCMAdvancedResourceFilter filter) throws Exception {
        // Each call saves a new query, and the link row below is then pointed at the newest one.
        Long queryId = QueryUtil.saveSelectQuery(getFilterQuery(filter));
        JSONArray criteriaList = filter.getCriteriaList();
        // The FILTER_ID read back from the returned row is the one used for the link, so it covers
        // both a new filter and a replaced one.
        Long filterId = (Long) NCMDataUtil.addOrUpdate("NCMDeviceFilters", NCMDataUtil.cri("NCMDeviceFilters", "FILTER_ID", filter.getFilterId(), 0),
                "FILTER_TYPE", filter.getResourceFilterType().toString(), "CRITERIA_EXPRESSION", filter.getCriteriaExpression(),
                "CRITERIA_LIST", criteriaList == null ? null : criteriaList.toString()).get("FILTER_ID");
        // The link is matched on FILTER_ID, so a replaced filter's row is pointed at the newly
        // saved query.
        NCMDataUtil.addOrUpdate("NCMDeviceQueryFilters", NCMDataUtil.cri("NCMDeviceQueryFilters", "FILTER_ID", filterId, 0), "FILTER_ID", filterId, "QUERYID", queryId);
        return filterId;
    }

    /** The query selecting the RESOURCEID of the filter's devices. */
    private SelectQuery getFilterQuery(NCMAdvancedResourceFilter filter) {
        switch (filter.getResourceFilterType()) {
            case DEVICE:
                // DEVICE and DEVICE_GROUP filters select by the stored ids. getFilterDetailsForUI
                // later reads those ids back from this criterion, so its value must stay the
                // Long[] of ids.
                return NCMDataUtil.query("NCMResource", NCMDataUtil.cri("NCMResource", "RESOURCEID", filter.getIds(), 8), "RESOURCEID");
            case DEVICE_GROUP:
                return NCMDataUtil.query("NCMDeviceGroupMember", NCMDataUtil.cri("NCMDeviceGroupMember", "DG_ID", filter.getIds(), 8), "RESOURCEID");
            default:
                // Criteria filters need the joins because vendor_name and device_type compare
                // columns of NCMVendor and NCMDeviceTemplate.
                SelectQuery sq = NCMDataUtil.query("NCMResource", getCriteria(filter.getCriteriaList(), filter.getCriteriaExpression()), "RESOURCEID");
                addInventoryJoins(sq);
                return sq;
        }
    }

    /** Joins NCMResource to the device's vendor (NCMVendor) and template (NCMDeviceTemplate), kept for devices without them. */
    public static void addInventoryJoins(SelectQuery sq) {
        // NCMResourcesInfo links each device to its template id, and both the vendor and the
        // template are reached from that id.
        sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
        sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 1));
        sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 1));
        sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 1));
    }

    /**
     * The criteria rows combined by the expression over their positions ("(1 and 2) or 3", "and"
     * before "or").
     */
    private Criteria getCriteria(JSONArray criteriaList, String expression) {
        ArrayList<Criteria> parts = new ArrayList<>();
        for (int i = 0; i < criteriaList.length(); i++) {
            parts.add(getCriterion(criteriaList.getJSONObject(i)));
        }
        // Tokens are 1-based, so token 1 takes parts.get(0). A position past the last row throws
        // IndexOutOfBoundsException.
        return NCMCommonUtil.evaluateExpression(expression, token -> parts.get(Integer.parseInt(token) - 1), Criteria::and, Criteria::or);
    }

    /** One criteria row {column_id, condition, value}; the match ignores case. */
    private Criteria getCriterion(JSONObject row) {
        // An unknown column_id fails the whole filter rather than being dropped.
        String[] tableColumn = DEVICE_FILTER_COLUMNS.get(row.getString("column_id"));
        if (tableColumn == null) {
            throw new IllegalArgumentException("Unknown device filter column " + row.getString("column_id"));
        }
        Column column = new Column(tableColumn[0], tableColumn[1]);
        String value = row.getString("value");
        // A missing or unlisted condition falls to the default case and uses the plain value.
        switch (row.optString("condition")) {
            case "NOT_EQUAL":
                return new Criteria(column, value, 1, false);
            case "LIKE":
                // LIKE wraps the value in * on both sides, so core becomes *core*. STARTS_WITH and
                // ENDS_WITH put the * on one side only.
                return new Criteria(column, "*" + value + "*", 2, false);
            case "NOT_LIKE":
                return new Criteria(column, "*" + value + "*", 3, false);
            case "STARTS_WITH":
                return new Criteria(column, value + "*", 2, false);
            case "ENDS_WITH":
                return new Criteria(column, "*" + value, 2, false);
            default:
                return new Criteria(column, value, 0, false);
        }
    }

    /** The devices the filter selects, among those the user may see (all devices for a null user). */
    public Long[] getResourcesForFilter(Long filterId, Long loginId) {
        try {
            // The saved query is run again on every call, so the result follows the current
            // inventory and group membership.
            ArrayList<Long> resourceIds = NCMDataUtil.getIds(QueryUtil.getSelectQuery(getQueryId(filterId)), "RESOURCEID");
            if (loginId != null) {
                resourceIds.retainAll(NCMResourceFilter.getInstance().getResourcesForLoginId(loginId));
            }
            return resourceIds.toArray(new Long[0]);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to read the devices of filter " + filterId, e);
            // Any failure, including a filter with no saved query, gives an empty array.
            return new Long[0];
        }
    }

    private Long getQueryId(Long filterId) {
        // Returns the first QUERYID linked to the filter; with none linked, get(0) throws.
        return NCMDataUtil.getIds("NCMDeviceQueryFilters", NCMDataUtil.cri("NCMDeviceQueryFilters", "FILTER_ID", filterId, 0), "QUERYID").get(0);
    }

    public Map<String, Object> getFilterDetailsForUI(Long filterId, Long loginId, boolean b1, boolean b2) {
        return getFilterDetailsForUI(filterId, loginId);
    }

    /**
     * The filter as the policy form shows it: selected_devices and selected_device_groups (lists of
     * {id, name} that the user may see), criteria_expression and criteria_list.
     */
    public Map<String, Object> getFilterDetailsForUI(Long filterId, Long userId) {
        HashMap<String, Object> details = new HashMap<>();
        // Defaults are put in first, so a failed read still returns empty lists.
        details.put("selected_devices", new ArrayList<>());
        details.put("selected_device_groups", new ArrayList<>());
        details.put("criteria_list", new ArrayList<>());
        String[] columns = {"FILTER_TYPE", "CRITERIA_EXPRESSION", "CRITERIA_LIST"};
        try {
            HashMap<String, Object> filter = NCMDataUtil.getRows(NCMDataUtil.query("NCMDeviceFilters", NCMDataUtil.cri("NCMDeviceFilters", "FILTER_ID", filterId, 0), columns), columns).get(0);
            NCMResourceFilterType type = NCMResourceFilterType.get((String) filter.get("FILTER_TYPE"));
            if (type == NCMResourceFilterType.CRITERIA) {
                details.put("criteria_expression", filter.get("CRITERIA_EXPRESSION"));
                // Criteria filters return only the stored list and expression; no device names are
                // looked up.
                details.put("criteria_list", new JSONArray((String) filter.get("CRITERIA_LIST")).toList());
                return details;
            }
            boolean isDevice = type == NCMResourceFilterType.DEVICE;
            // Names come keyed by id text, covering the devices or groups this user may see.
            HashMap<String, String> names = isDevice ? NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(userId)
                    : NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(userId, true);
            List<HashMap<String, Object>> selected = new ArrayList<>();
            // The chosen ids are read back from the saved query's criterion value, not from a
            // column of their own.
            for (Long id : (Long[]) QueryUtil.getSelectQuery(getQueryId(filterId)).getCriteria().getValue()) {
                if (names.containsKey(String.valueOf(id))) {
                    HashMap<String, Object> item = new HashMap<>();
                    item.put("id", id);
                    item.put("name", names.get(String.valueOf(id)));
                    selected.add(item);
                }
            }
            details.put(isDevice ? "selected_devices" : "selected_device_groups", selected);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to read device filter " + filterId, e);
        }
        return details;
    }
}
