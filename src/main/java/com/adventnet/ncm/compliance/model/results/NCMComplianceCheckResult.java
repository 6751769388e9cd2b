/*
 * Immutable holder pairing one resource and one rule with the variables and the rule result of one
 * check. Callers read it through getters; NCMComplianceUtil.isViolation, for example, scans a list
 * of them.
 */
package com.adventnet.ncm.compliance.model.results;

import org.json.JSONObject;

/**
 * The result of one rule on one resource as it is kept: the variables the rule used and the rule's result
 * (null when the check failed before giving one). A stored result gets its id from the table; the id -1
 * given to a failed check is not kept.
 */
public class NCMComplianceCheckResult {

    private final Long resourceId;
    private final Long ruleId;
    /**
     * The reference is kept as given, not copied, so later changes by the caller show through
     * getVariablesUsed.
     */
    private final JSONObject variablesUsed;
    /**
     * Readers such as NCMComplianceUtil.isViolation check this for null before reading the final
     * result.
     */
    private final NCMComplianceRuleResult ruleResult;

    public NCMComplianceCheckResult(Long resourceId, Long ruleId, JSONObject variablesUsed, NCMComplianceRuleResult ruleResult) {
        this.resourceId = resourceId;
        this.ruleId = ruleId;
        this.variablesUsed = variablesUsed;
        this.ruleResult = ruleResult;
    }

    public NCMComplianceCheckResult(Long resultId, Long resourceId, Long ruleId, JSONObject variablesUsed, NCMComplianceRuleResult ruleResult) {
        this(resourceId, ruleId, variablesUsed, ruleResult);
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
