/*
 * Base of every rule result, holding the final result, the violation severity and two remediation
 * flags, all set by whoever evaluates the rule. toJSON writes these four keys, and subclasses call
 * super.toJSON before adding their own. A key added here therefore appears in every result's JSON.
 */
package com.adventnet.ncm.compliance.model.results;

import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.enums.NCMComplianceViolationSeverity;
import com.adventnet.ncm.compliance.model.NCMModelIntf;

import org.json.JSONObject;

/**
 * The outcome of one rule on one resource: basic rules give a NCMBasicRuleResult, flow rules a
 * NCMComplianceFlowResult. Subclasses extend toJSON by adding to super's result.
 */
public abstract class NCMComplianceRuleResult implements NCMModelIntf {

    /**
     * Null until set. NCMComplianceFlowResult sets ATTENTION in its constructor; for
     * NCMBasicRuleResult it is left to the caller.
     */
    private NCMComplianceResult finalResult;
    private NCMComplianceViolationSeverity violationSeverity;
    /**
     * The flags start false and change only through their setters. They always appear in the JSON,
     * whereas finalResult and violationSeverity drop out while null, because org.json's put
     * removes a key given a null value.
     */
    private boolean isRemediationExecuted = false;
    private boolean isRemediationPending = false;

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put("finalResult", finalResult);
        result.put("violationSeverity", violationSeverity);
        result.put("isRemediationExecuted", isRemediationExecuted);
        result.put("isRemediationPending", isRemediationPending);
        return result;
    }

    public NCMComplianceResult getFinalResult() {
        return finalResult;
    }

    public void setFinalResult(NCMComplianceResult finalResult) {
        this.finalResult = finalResult;
    }

    public NCMComplianceViolationSeverity getViolationSeverity() {
        return violationSeverity;
    }

    public void setViolationSeverity(NCMComplianceViolationSeverity violationSeverity) {
        this.violationSeverity = violationSeverity;
    }

    public boolean isRemediationExecuted() {
        return isRemediationExecuted;
    }

    public void setRemediationExecuted(boolean remediationExecuted) {
        isRemediationExecuted = remediationExecuted;
    }

    public boolean isRemediationPending() {
        return isRemediationPending;
    }

    public void setRemediationPending(boolean remediationPending) {
        isRemediationPending = remediationPending;
    }
}
