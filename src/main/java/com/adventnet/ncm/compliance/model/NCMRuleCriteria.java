/*
 * fromJson reads a criteriaExpression and a list of NCMRuleCriteriaDetails. evaluate runs each
 * criterion once on the text and keeps each outcome under the criterion's id and its position. It
 * then hands either the stored expression or one built from the operators to
 * NCMCommonUtil.evaluateExpression, which looks tokens up in that map.
 */
package com.adventnet.ncm.compliance.model;

import com.adventnet.ncm.compliance.model.results.NCMRuleCriteriaResultDetails;
import com.adventnet.ncm.compliance.util.NCMComplianceUtil;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A set of criteria combined by criteriaExpression over their ids, such as "(1 and 2) or 3", or, without an
 * expression, by each criterion's operator to the next ("and" binds closer than "or"). JSON:
 * {"criteriaExpression": ..., "criteriaList": [criterion, ...]}; stored as that text in
 * NCMComplianceRuleCriteria.
 */
public class NCMRuleCriteria implements NCMModelIntf {

    /**
     * Final and filled only by fromJson; its order gives the positions #0, #1 and so on used by
     * the operator-built expression.
     */
    private final ArrayList<NCMRuleCriteriaDetails> criteriaList = new ArrayList<>();
    private String criteriaExpression;

    public static NCMRuleCriteria fromJson(JSONObject json) {
        NCMRuleCriteria criteria = new NCMRuleCriteria();
        criteria.criteriaExpression = json.optString("criteriaExpression", null);
        JSONArray list = json.optJSONArray("criteriaList");
        // A missing criteriaList gives an empty set, which evaluate always meets.
        for (int i = 0; list != null && i < list.length(); i++) {
            criteria.criteriaList.add(NCMRuleCriteriaDetails.fromJson(list.getJSONObject(i)));
        }
        return criteria;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put("criteriaExpression", criteriaExpression);
        result.put("criteriaList", NCMComplianceUtil.getAsJsonArr(criteriaList));
        return result;
    }

    /**
     * Whether the text meets the criteria; an empty set is met. When it is not met, a snapshot of every
     * criterion that failed is added to failedCriteria (if not null). Basic rules check a configuration or
     * block with it, flow CONDITION items their scope's data.
     */
    public boolean evaluate(String text, List<NCMRuleCriteriaResultDetails> failedCriteria) {
        HashMap<String, Boolean> met = new HashMap<>();
        StringBuilder byOperators = new StringBuilder();
        for (int i = 0; i < criteriaList.size(); i++) {
            NCMRuleCriteriaDetails criterion = criteriaList.get(i);
            boolean isMet = criterion.isMet(text);
            // Each outcome goes under both the id and "#i", so a stored expression can refer to
            // ids while the built one refers to positions. When criteria share an id, that id
            // keeps the last outcome.
            met.put(criterion.getId(), isMet);
            met.put("#" + i, isMet);
            if (i > 0) {
                // The operator of the criterion before joins it to this one: "or" in any case
                // gives or, and anything else, null included, gives and. The last criterion's
                // operator is never read. Example: operators or, and, or build "#0 or #1 and #2".
                byOperators.append("or".equalsIgnoreCase(criteriaList.get(i - 1).getOperator()) ? " or " : " and ");
            }
            byOperators.append('#').append(i);
        }
        if (criteriaList.isEmpty()) {
            return true;
        }
        // Every criterion has already run, even ones the expression leaves out, and a token
        // missing from the map counts as not met.
        boolean result = NCMCommonUtil.evaluateExpression(NCMCommonUtil.isNullOrEmpty(criteriaExpression) ? byOperators.toString() : criteriaExpression,
                token -> Boolean.TRUE.equals(met.get(token)), Boolean::logicalAnd, Boolean::logicalOr);
        // Failures are collected only when the whole set fails, and then every unmet criterion is
        // listed, even one whose failure the expression did not need.
        for (int i = 0; !result && failedCriteria != null && i < criteriaList.size(); i++) {
            // The "#i" key is present for every position, so the unboxing never meets null.
            if (!met.get("#" + i)) {
                failedCriteria.add(new NCMRuleCriteriaResultDetails(criteriaList.get(i)));
            }
        }
        return result;
    }
}
