/*
 * Holds one device filter in memory and converts it to and from JSON. Which fields matter depends
 * on the type: ids for chosen devices or groups, and criteriaList with criteriaExpression for
 * criteria filters. The JSON constructor and toJSON use the same keys.
 */
package com.adventnet.ncm.model;

import com.adventnet.ncm.enums.NCMResourceFilterType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A device filter: chosen devices or device groups (ids), or inventory criteria (criteriaList rows of
 * column_id, condition, comparator and value, joined by criteriaExpression). filterId is set once the
 * filter is stored. JSON keys: resourceFilterType, filterId, ids, criteriaList, criteriaExpression.
 */
public class NCMAdvancedResourceFilter {

    /**
     * Fixed at construction; every constructor passes through the one that sets it.
     */
    private final NCMResourceFilterType resourceFilterType;
    private Long filterId;
    private Long[] ids;
    private JSONArray criteriaList;
    private String criteriaExpression;

    public NCMAdvancedResourceFilter(NCMResourceFilterType resourceFilterType) {
        this.resourceFilterType = resourceFilterType;
    }

    public NCMAdvancedResourceFilter(NCMResourceFilterType resourceFilterType, Long[] ids) {
        this(resourceFilterType);
        this.ids = ids;
    }

    public NCMAdvancedResourceFilter(NCMResourceFilterType resourceFilterType, JSONArray criteriaList, String criteriaExpression) {
        this(resourceFilterType);
        this.criteriaList = criteriaList;
        this.criteriaExpression = criteriaExpression;
    }

    /** Throws IllegalArgumentException when "resourceFilterType" is missing or unknown. */
    public NCMAdvancedResourceFilter(JSONObject json) {
        this(NCMResourceFilterType.valueOf(json.getString("resourceFilterType")));
        // Uses has rather than opt, so an absent key gives null rather than 0.
        this.filterId = json.has("filterId") ? json.getLong("filterId") : null;
        // A missing or non-array ids value leaves ids null. An element that is not a number
        // throws.
        JSONArray idArr = json.optJSONArray("ids");
        if (idArr != null) {
            this.ids = new Long[idArr.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = idArr.getLong(i);
            }
        }
        this.criteriaList = json.optJSONArray("criteriaList");
        // optString with a null default keeps a missing expression null instead of empty.
        this.criteriaExpression = json.optString("criteriaExpression", null);
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put("resourceFilterType", resourceFilterType);
        // org.json drops a key that is put with a null value. So unset fields are left out and
        // read back as absent.
        result.put("filterId", filterId);
        result.put("ids", ids == null ? null : new JSONArray(ids));
        result.put("criteriaList", criteriaList);
        result.put("criteriaExpression", criteriaExpression);
        return result;
    }

    public NCMResourceFilterType getResourceFilterType() {
        return resourceFilterType;
    }

    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

    public Long[] getIds() {
        return ids;
    }

    public JSONArray getCriteriaList() {
        return criteriaList;
    }

    public String getCriteriaExpression() {
        return criteriaExpression;
    }
}
