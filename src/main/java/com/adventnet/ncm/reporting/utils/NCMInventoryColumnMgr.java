package com.adventnet.ncm.reporting.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.RESTApiQueryUtil;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class NCMInventoryColumnMgr
{
    private static final Logger LOGGER = Logger.getLogger(NCMInventoryColumnMgr.class.getName());
    private static final NCMInventoryColumnMgr INSTANCE = new NCMInventoryColumnMgr();

    /** Report filter id -> the table (or join alias) and column it filters on. */
    private static final Map<String, String[]> FILTER_COLUMNS = Map.of(
            "vendor_name", new String[]{"NCMVendor", "DISPLAYNAME"},
            "dt_name", new String[]{"NCMDeviceTemplate", "DISPLAYNAME"},
            "series", new String[]{"NCMResource", "SERIES"},
            "model", new String[]{"NCMResource", "MODEL"},
            "eo_sale", new String[]{"ENDOFSALE", "DATE"},
            "eo_support", new String[]{"LASTDATEOFSUPPORT", "DATE"});

    public static NCMInventoryColumnMgr getInstance()
    {
        return INSTANCE;
    }

    /**
     * AND of one criterion per filter: the chosen values for a list filter, a date range for the time filters eo_sale
     * and eo_support. Filters of other ids are not column filters here and are left out. Null when none applies.
     */
    public Criteria getCriteriaFromColumnIds(HashMap<String, List<Object>> filterMap)
    {
        Criteria criteria = null;
        for (Map.Entry<String, List<Object>> filter : filterMap.entrySet()) {
            String[] tableColumn = FILTER_COLUMNS.get(filter.getKey());
            if (tableColumn == null || filter.getValue().isEmpty()) {
                continue;
            }
            Column column = new Column(tableColumn[0], tableColumn[1]);
            Criteria filterCri = "DATE".equals(tableColumn[1]) ? getDateRangeCri(column, filter.getValue())
                    : new Criteria(column, filter.getValue().toArray(), 8);
            criteria = RESTApiQueryUtil.getCriteria(criteria, filterCri);
        }
        return criteria;
    }

    /**
     * The range of a time filter: TODAY, YESTERDAY, LAST_n_DAYS (n days back to today), NEXT_n_DAYS (today and the n
     * days after), or CUSTOM_RANGE followed by the start and end in epoch milliseconds.
     */
    private Criteria getDateRangeCri(Column column, List<Object> values)
    {
        String code = String.valueOf(values.get(0));
        LocalDate today = LocalDate.now();
        Timestamp from;
        Timestamp to;
        if ("CUSTOM_RANGE".equals(code)) {
            from = new Timestamp(Long.parseLong(String.valueOf(values.get(1))));
            to = new Timestamp(Long.parseLong(String.valueOf(values.get(2))));
        } else {
            LocalDate start = today;
            LocalDate end = today;
            if ("YESTERDAY".equals(code)) {
                start = end = today.minusDays(1);
            } else if (code.startsWith("LAST_")) {
                start = today.minusDays(Long.parseLong(code.replaceAll("\\D", "")));
            } else if (code.startsWith("NEXT_")) {
                end = today.plusDays(Long.parseLong(code.replaceAll("\\D", "")));
            }
            from = Timestamp.valueOf(start.atStartOfDay());
            to = new Timestamp(Timestamp.valueOf(end.plusDays(1).atStartOfDay()).getTime() - 1);
        }
        return new Criteria(column, from, 4).and(new Criteria(column, to, 6));
    }
}
