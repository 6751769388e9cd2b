/*
 * Collects a flow rule's outcome. The constructor sets the final result to ATTENTION, addViolation
 * appends violations and keeps the result's severity at the most severe seen, and toJSON adds the
 * info map and the violations' JSON to the base keys. Callers record any other outcome by calling
 * setFinalResult after construction.
 */
package com.adventnet.ncm.compliance.model.results;

import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.model.NCMRuleViolationDetails;
import com.adventnet.ncm.compliance.util.NCMComplianceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The outcome of a flow rule: the violations its items recorded and an info message map ("message"
 * for the user). A result made only of a message (an error, a manual review) stays ATTENTION.
 */
public class NCMComplianceFlowResult extends NCMComplianceRuleResult {

    private final HashMap<String, String> infoMsg;
    private final ArrayList<NCMRuleViolationDetails> violations = new ArrayList<>();

    public NCMComplianceFlowResult(HashMap<String, String> infoMsg) {
        this.infoMsg = infoMsg;
        setFinalResult(NCMComplianceResult.ATTENTION);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = super.toJSON();
        // org.json's put(String, Map) stores a new JSONObject built from the map's entries.
        result.put("infoMsg", infoMsg);
        result.put("violations", NCMComplianceUtil.getAsJsonArr(violations));
        return result;
    }

    /** The result's severity is the most severe of the violations. */
    public void addViolation(NCMRuleViolationDetails violation) {
        violations.add(violation);
        // A lower enum order counts as more severe here, so a violation replaces the current
        // severity only when its own compares less. A null current severity is always replaced,
        // even by null, while a null new severity never replaces one that is set.
        if (getViolationSeverity() == null || (violation.getSeverity() != null && violation.getSeverity().compareTo(getViolationSeverity()) < 0)) {
            setViolationSeverity(violation.getSeverity());
        }
    }

    public HashMap<String, String> getInfoMsg() {
        return infoMsg;
    }

    public ArrayList<NCMRuleViolationDetails> getViolations() {
        return violations;
    }
}
