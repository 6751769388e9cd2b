package com.adventnet.ncm.compliance.model.results;

import org.json.JSONObject;

/**
 * The result of one rule on one resource as it is kept: the variables the rule used and the rule's result
 * (null when the check failed before giving one). The result id is null until stored, -1 for a failed
 * check.
 */
public class NCMComplianceCheckResult {

    private final Long resultId;
    private final Long resourceId;
    private final Long ruleId;
    private final JSONObject variablesUsed;
    private final NCMComplianceRuleResult ruleResult;

    public NCMComplianceCheckResult(Long resourceId, Long ruleId, JSONObject variablesUsed, NCMComplianceRuleResult ruleResult) {
        this(null, resourceId, ruleId, variablesUsed, ruleResult);
    }

    public NCMComplianceCheckResult(Long resultId, Long resourceId, Long ruleId, JSONObject variablesUsed, NCMComplianceRuleResult ruleResult) {
        this.resultId = resultId;
        this.resourceId = resourceId;
        this.ruleId = ruleId;
        this.variablesUsed = variablesUsed;
        this.ruleResult = ruleResult;
    }

    public Long getResultId() {
        return resultId;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public JSONObject getVariablesUsed() {
        return variablesUsed;
    }

    public NCMComplianceRuleResult getRuleResult() {
        return ruleResult;
    }
}
