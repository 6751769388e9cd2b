/*
 * fromJson reads every field from one JSON object, with absent strings staying null, and builds
 * the criteria from that same object when it has a criteriaList. toJSON merges the criteria's keys
 * back in at the top level and adds the rest. The flow executor reads type to choose the step,
 * name as a command or variable name, the block fields for BLOCK items and the violation fields
 * when it records a violation.
 */
package com.adventnet.ncm.compliance.model;

import com.adventnet.ncm.compliance.enums.NCMComplianceViolationSeverity;
import com.adventnet.ncm.compliance.enums.NCMFlowItemOperationType;
import com.adventnet.ncm.compliance.util.NCMComplianceUtil;
import com.adventnet.ncm.util.NCMCommonUtil;

import org.json.JSONObject;

/**
 * What a flow item does with its scope's data: a CONDITION tests its criteria (criteriaExpression and
 * criteriaList sit at the top of the operation's JSON), a BLOCK cuts blocks from startBlock to endBlock
 * (parseType SINGLE or MULTI), and a VIOLATION reports its message, severity and remediation procedure.
 */
public class NCMFlowItemOperation implements NCMModelIntf {

    private NCMFlowItemOperationType type;
    private String name;
    private String parseType;
    private String startBlock;
    private String endBlock;
    private String violationMessage;
    private NCMComplianceViolationSeverity violationSeverity;
    private String remediationProcedure;
    private NCMRuleCriteria criteria;

    /** A null JSON (no operation) gives an operation without type. */
    public static NCMFlowItemOperation fromJson(JSONObject json) {
        NCMFlowItemOperation operation = new NCMFlowItemOperation();
        if (json != null) {
            // optString without a default gives "" for an absent type; NCMCommonUtil.getEnum
            // decides what that, or an unknown name, becomes.
            operation.type = NCMCommonUtil.getEnum(NCMFlowItemOperationType.class, json.optString("type"));
            operation.name = json.optString("name", null);
            operation.parseType = json.optString("parseType", null);
            operation.startBlock = json.optString("startBlock", null);
            operation.endBlock = json.optString("endBlock", null);
            operation.violationMessage = json.optString("violationMessage", null);
            operation.violationSeverity = NCMCommonUtil.getEnum(NCMComplianceViolationSeverity.class, json.optString("violationSeverity"));
            operation.remediationProcedure = json.optString("remediationProcedure", null);
            // Without a criteriaList there are no criteria at all, and the flow executor then
            // treats a CONDITION as met, whatever criteriaExpression says.
            if (json.has("criteriaList")) {
                operation.criteria = NCMRuleCriteria.fromJson(json);
            }
        }
        return operation;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        if (criteria != null) {
            // The criteria's keys go in first, then the operation's own keys, which would
            // overwrite any key of the same name.
            NCMComplianceUtil.copyJson(result, criteria.toJSON());
        }
        result.put("type", type == null ? false : type);
        result.put("name", name);
        result.put("parseType", parseType);
        result.put("startBlock", startBlock);
        result.put("endBlock", endBlock);
        result.put("violationMessage", violationMessage);
        result.put("violationSeverity", violationSeverity);
        result.put("remediationProcedure", remediationProcedure);
        return result;
    }

    public NCMFlowItemOperationType getType() {
        return type;
    }

    /**
     * The flow executor reads it as the command of a COMMAND_OUTPUT scope and as the variable a
     * PROCESS item sets.
     */
    public String getName() {
        return name;
    }

    public boolean isSingleLineBlock() {
        // Exact, case-sensitive match, so null, "MULTI" and "single" all count as multi-line.
        return "SINGLE".equals(parseType);
    }

    public String getStartBlock() {
        return startBlock;
    }

    public String getEndBlock() {
        return endBlock;
    }

    public String getViolationMessage() {
        return violationMessage;
    }

    public NCMComplianceViolationSeverity getViolationSeverity() {
        return violationSeverity;
    }

    /**
     * Lines of device commands; the flow executor treats null or empty as a violation with nothing
     * to remediate.
     */
    public String getRemediationProcedure() {
        return remediationProcedure;
    }

    public NCMRuleCriteria getCriteria() {
        return criteria;
    }
}
