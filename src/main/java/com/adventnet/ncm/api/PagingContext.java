/*
 * Parses the raw grid request strings once, when the object is built, into the page number, page
 * size, an optional SortColumn and a map from field name to its search filters.
 * RESTApiQueryUtil.addPagingContextDetails later reads these fields to shape a query. The object
 * is not changed after construction by the code here.
 */
package com.adventnet.ncm.api;

import com.adventnet.ds.query.SortColumn;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The grid's page, page size, sort column and search filters. Grid fields are named Table__Column,
 * or by a column alias.
 */
public class PagingContext {
    private static final Logger LOGGER = Logger.getLogger(PagingContext.class.getName());

    public int page;
    public int rows;
    public Map<String, List<Filter>> filters = new HashMap<>();
    private SortColumn sortColumn;

    public PagingContext(String page, String rows, String sidx, String sord, String filtersJson) {
        // A missing page means page 1; Integer.parseInt throws NumberFormatException on any other
        // non-numeric text.
        this.page = NCMCommonUtil.isNullOrEmpty(page) ? 1 : Integer.parseInt(page);
        // A missing rows gives 0, which addPagingContextDetails takes as no paging: the whole
        // result and a total of 1 page.
        this.rows = NCMCommonUtil.isNullOrEmpty(rows) ? 0 : Integer.parseInt(rows);
        if (NCMCommonUtil.isNotNullOrEmpty(sidx)) {
            // Anything other than "desc", in any case, including a missing sord, sorts ascending.
            boolean ascending = !"desc".equalsIgnoreCase(sord);
            // Splits at the first "__": "Device__NAME" gives table Device and column NAME, while
            // "NAME" gives a SortColumn with a null table.
            int split = sidx.indexOf("__");
            sortColumn = split < 0 ? new SortColumn(null, sidx, ascending)
                    : new SortColumn(sidx.substring(0, split), sidx.substring(split + 2), ascending);
        }
        if (NCMCommonUtil.isNotNullOrEmpty(filtersJson)) {
            // The filters are a JSON object with a "rules" array; with no such array nothing is
            // added, and each rule must have a "field" or getString throws.
            JSONArray rules = new JSONObject(filtersJson).optJSONArray("rules");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                // Several rules on the same field are all kept, in order; a rule without "data"
                // searches with the empty string returned by optString.
                filters.computeIfAbsent(rule.getString("field"), k -> new ArrayList<>())
                        .add(new Filter(rule.optString("data")));
            }
            LOGGER.fine("Grid filters: " + filters.keySet());
        }
    }

    /** The requested sort, or null when the grid asks for none. */
    public SortColumn getSortColumn() {
        return sortColumn;
    }

    /** One search of the grid on a field. */
    public static class Filter {
        private final String searchString;

        public Filter(String searchString) {
            this.searchString = searchString;
        }

        public String getSearchString() {
            return searchString;
        }
    }
}
