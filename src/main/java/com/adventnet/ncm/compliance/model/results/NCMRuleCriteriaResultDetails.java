/*
 * Holds one rule criterion (id, condition, pattern, count, operator) for result data. It is built
 * either from an NCMRuleCriteriaDetails or from JSON, and written out either as full JSON or as a
 * reader-facing JSON that hides trivial counts.
 */
package com.adventnet.ncm.compliance.model.results;

import com.adventnet.ncm.compliance.enums.NCMComplianceCondition;
import com.adventnet.ncm.compliance.model.NCMModelIntf;
import com.adventnet.ncm.compliance.model.NCMReadableDataIntf;
import com.adventnet.ncm.compliance.model.NCMRuleCriteriaDetails;

import org.json.JSONObject;

public class NCMRuleCriteriaResultDetails implements NCMModelIntf, NCMReadableDataIntf {


    private String id;
    private NCMComplianceCondition condition;
    private String pattern;
    private int count;
    private String operator;

    /**
     * Copies the five values through the field-wise constructor, so criteria must be non-null.
     */
    public NCMRuleCriteriaResultDetails(NCMRuleCriteriaDetails criteria) {
        this(criteria.getId(), criteria.getCondition(), criteria.getPattern(), criteria.getCount(), criteria.getOperator());

    }

    public NCMRuleCriteriaResultDetails(String id, NCMComplianceCondition condition, String pattern, int count, String operator) {
        this.id = id;
        this.condition = condition;
        this.pattern = pattern;
        this.count = count;
        this.operator = operator;
    }

    /**
     * optString yields "" for any absent string key, and count falls back to -1 when absent or not
     * numeric. Turning the condition text into an enum is left to
     * NCMComplianceCondition.getConditionFromStr.
     */
    public static NCMRuleCriteriaResultDetails fromJson(JSONObject json) {
        String id = json.optString("id");
        String condition = json.optString("condition");
        String pattern = json.optString("pattern");
        String operator = json.optString("operator");
        return new NCMRuleCriteriaResultDetails(id, NCMComplianceCondition.getConditionFromStr(condition), pattern, json.optInt("count", -1), operator);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put("id", this.id);
        // condition must be non-null here or toString throws NullPointerException. A null id,
        // pattern or operator makes org.json's put drop that key rather than store it.
        result.put("condition", this.condition.toString());
        result.put("pattern", this.pattern);
        result.put("count", this.count);
        result.put("operator", this.operator);
        return result;
    }

    @Override
    public JSONObject toReadableData() {
        JSONObject result = new JSONObject();
        result.put("id", this.id);
        result.put("condition", this.condition.toString());
        result.put("pattern", this.pattern);
        if(count > 1) {
            result.put("count", this.count);
        }
        result.put("operator", this.operator);
        return result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public NCMComplianceCondition getCondition() {
        return condition;
    }

    public void setCondition(NCMComplianceCondition condition) {
        this.condition = condition;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
