/*
 * Carries a basic rule's violation severity, its message and its remediation (a configlet id and a
 * procedure text). The values are loaded from a row or set through setters, and are written out as
 * flat JSON keys.
 */
package com.adventnet.ncm.compliance.model;

import com.adventnet.ncm.compliance.enums.NCMComplianceViolationSeverity;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.persistence.Row;

import org.json.JSONObject;

/**
 * What a basic rule reports when it is violated and how it is remediated: a NCMComplianceRuleViolationInfo
 * row.
 */
public class NCMRuleViolationDetails implements NCMModelIntf {

    private NCMComplianceViolationSeverity severity;
    private String violationMessage;
    private Long remediationConfiglet;
    private String remediationProcedure;

    /**
     * Empty details to be filled through the setters; every field starts null.
     */
    public NCMRuleViolationDetails() {
    }

    /** A null row (a rule without violation info) gives empty details. */
    public NCMRuleViolationDetails(Row violationRow) {
        if (violationRow != null) {
            // The stored SEVERITY text is mapped to NCMComplianceViolationSeverity by
            // NCMCommonUtil.getEnum; the other columns are copied as read.
            this.severity = NCMCommonUtil.getEnum(NCMComplianceViolationSeverity.class, violationRow.getString("SEVERITY"));
            this.violationMessage = violationRow.getString("VIOLATION_MESSAGE");
            this.remediationConfiglet = violationRow.getLong("REMEDIATION_CONFIGLET_ID");
            this.remediationProcedure = violationRow.getString("REMEDIATION_STEP");
        }
    }

    /** Keys merged into the top level of the rule's JSON; unset values are left out. */
    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put("violationSeverity", severity);
        result.put("violationMessage", violationMessage);
        result.put("remediationConfiglet", remediationConfiglet);
        result.put("remediationProcedure", remediationProcedure);
        return result;
    }

    public void clearRemediationConfigletReferences() {
        // Only the configlet id is cleared. Severity, message and procedure stay, so the violation
        // is still reported but no longer points to a configlet.
        this.remediationConfiglet = null;
    }

    public NCMComplianceViolationSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(NCMComplianceViolationSeverity severity) {
        this.severity = severity;
    }

    public String getViolationMessage() {
        return violationMessage;
    }

    public void setViolationMessage(String violationMessage) {
        this.violationMessage = violationMessage;
    }

    public Long getRemediationConfiglet() {
        return remediationConfiglet;
    }

    public void setRemediationConfiglet(Long remediationConfiglet) {
        this.remediationConfiglet = remediationConfiglet;
    }

    public String getRemediationProcedure() {
        return remediationProcedure;
    }

    public void setRemediationProcedure(String remediationProcedure) {
        this.remediationProcedure = remediationProcedure;
    }
}
