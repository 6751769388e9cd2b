/*
 * Abstract base for the criteria-based rule kinds that adds violation details (severity,
 * remediation procedure and remediation configlet) to the common rule fields. The severity and
 * remediation accessors all forward to one NCMRuleViolationDetails object. Replacing it through
 * setViolationDetails therefore changes what they read and write. createModel picks the concrete
 * subclass for a rule type.
 */
package com.adventnet.ncm.compliance.model.rule;

import com.adventnet.ncm.compliance.enums.NCMComplianceRuleType;
import com.adventnet.ncm.compliance.enums.NCMComplianceViolationSeverity;
import com.adventnet.ncm.compliance.model.NCMRuleViolationDetails;
import com.adventnet.ncm.compliance.util.NCMComplianceUtil;

import org.json.JSONObject;

public abstract class NCMComplianceBasicRule extends NCMComplianceRule {

    /**
     * Starts as a non-null default. If null is stored through setViolationDetails, every
     * forwarding accessor and toJSON throw NullPointerException.
     */
    private NCMRuleViolationDetails violationDetails = new NCMRuleViolationDetails();

    public NCMComplianceBasicRule(Long ruleId, String ruleName, String ruleDesc, boolean isStandard, boolean isDisabled, boolean isDistributed, boolean isRestricted) {
        super(ruleId, ruleName, ruleDesc, isStandard, isDisabled, isDistributed, isRestricted);
    }

    public NCMComplianceViolationSeverity getViolationSeverity() {
        return violationDetails.getSeverity();
    }

    public void setViolationSeverity(NCMComplianceViolationSeverity violationSeverity) {
        this.violationDetails.setSeverity(violationSeverity);
    }

    public String getRemediationProcedure() {
        return violationDetails.getRemediationProcedure();
    }

    public void setRemediationProcedure(String remediationProcedure) {
        this.violationDetails.setRemediationProcedure(remediationProcedure);
    }

    public Long getRemediationConfiglet() {
        return violationDetails.getRemediationConfiglet();
    }

    public void setRemediationConfiglet(Long remediationConfiglet) {
        this.violationDetails.setRemediationConfiglet(remediationConfiglet);
    }

    public void setViolationDetails(NCMRuleViolationDetails violationDetails) {
        this.violationDetails = violationDetails;
    }

    public NCMRuleViolationDetails getViolationDetails() {
        return violationDetails;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = super.toJSON();
        // Violation details are merged into the same flat object via NCMComplianceUtil.copyJson,
        // not nested under their own key.
        NCMComplianceUtil.copyJson(result, this.violationDetails.toJSON());
        // Written after the merge, so it replaces any criteriaType key the merge may have added.
        // The value is the enum itself, not its string.
        result.put("criteriaType", this.getRuleType());
        return result;
    }


    /**
     * ADVANCED and ADVANCEDBLOCKCRITERIA get their own classes, and every other type, FLOW
     * included, yields an NCMComplianceSimpleRule. A null ruleType throws NullPointerException at
     * the switch.
     */
    public static NCMComplianceBasicRule createModel(NCMComplianceRuleType ruleType, Long ruleId, String ruleName, String ruleDesc, boolean isStandard, boolean isDisabled, boolean isDistributed, boolean isRestricted) {
        switch(ruleType) {
            case ADVANCED:
                return new NCMComplianceAdvancedRule(ruleId, ruleName, ruleDesc, isStandard, isDisabled, isDistributed, isRestricted);
            case ADVANCEDBLOCKCRITERIA:
                return new NCMComplianceAdvancedCustomRule(ruleId, ruleName, ruleDesc,isStandard, isDisabled, isDistributed, isRestricted);
            default:
                return new NCMComplianceSimpleRule(ruleId, ruleName, ruleDesc,isStandard, isDisabled, isDistributed, isRestricted);
        }
    }



    public void clearRemediateConfigletReferences() {
        violationDetails.clearRemediationConfigletReferences();
    }
}
