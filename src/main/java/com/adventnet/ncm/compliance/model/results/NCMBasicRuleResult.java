/*
 * Extends the common rule result with the list of failed criteria. Evaluation code fills the live
 * list returned by getFailedCriteria, and toJSON writes it under failedCriteria after the base
 * keys.
 */
package com.adventnet.ncm.compliance.model.results;

import com.adventnet.ncm.compliance.util.NCMComplianceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The outcome of a SIMPLE, ADVANCED or ADVANCEDBLOCKCRITERIA rule, with the criteria that failed.
 */
public class NCMBasicRuleResult extends NCMComplianceRuleResult {

    /**
     * Final and created here, so it is never null; callers add to the returned list directly.
     */
    private final ArrayList<NCMRuleCriteriaResultDetails> failedCriteria = new ArrayList<>();

    @Override
    public JSONObject toJSON() {
        JSONObject result = super.toJSON();
        result.put("failedCriteria", NCMComplianceUtil.getAsJsonArr(failedCriteria));
        return result;
    }

    public ArrayList<NCMRuleCriteriaResultDetails> getFailedCriteria() {
        return failedCriteria;
    }
}
