/*
 * Mixes static JSON helpers with compliance lookups. It converts models and maps to JSON, reads
 * the global switch that turns checks off, and scans check results for violations. Its database
 * queries find a policy's result rows that its rule and resource mappings no longer back, detect
 * restricted policies, and keep only device groups that exist. The instance methods are reached
 * through the singleton from getInstance.
 */
package com.adventnet.ncm.compliance.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.model.NCMModelIntf;
import com.adventnet.ncm.compliance.model.results.NCMComplianceCheckResult;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.ncm.util.NCMResourceFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMComplianceUtil {
    private static final NCMComplianceUtil INSTANCE = new NCMComplianceUtil();

    public static NCMComplianceUtil getInstance() {
        return INSTANCE;
    }

    /** Puts every key of source into target. */
    public static void copyJson(JSONObject target, JSONObject source) {
        for (String key : source.keySet()) {
            // A key present in both is overwritten by source's value; keys only in target stay.
            target.put(key, source.get(key));
        }
    }

    public static JSONObject getAsJsonObj(Map<String, String> keyValue) {
        return new JSONObject(keyValue);
    }

    /** The toJSON of each model, in order. */
    public static JSONArray getAsJsonArr(Collection<? extends NCMModelIntf> models) {
        JSONArray result = new JSONArray();
        for (NCMModelIntf model : models) {
            result.put(model.toJSON());
        }
        return result;
    }

    /** The switch that turns off the checks run after backups: system property ncm.compliance.check.disabled. */
    public static boolean isComplianceCheckDisabled() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; an unset
        // property or any other value leaves the checks on.
        return Boolean.getBoolean("ncm.compliance.check.disabled");
    }

    /**
     * Returns true on the first VIOLATION. Results without a rule result are skipped, and an empty
     * list gives false.
     */
    public static boolean isViolation(ArrayList<NCMComplianceCheckResult> results) {
        for (NCMComplianceCheckResult result : results) {
            if (result.getRuleResult() != null && result.getRuleResult().getFinalResult() == NCMComplianceResult.VIOLATION) {
                return true;
            }
        }
        return false;
    }

    /** The policy's result rows whose resource or rule is no longer mapped to the policy. */
    public static Criteria getUnmappedDataRemovalCriForPolicy(Long policyId) {
        ArrayList<Long> resourceIds = NCMResourceFilter.getInstance().getAssociatedResourcesForPolicy(policyId);
        ArrayList<Long> ruleIds = NCMPolicyMapping.getInstance().getAllAssociatedRulesForPolicy(policyId);
        ArrayList<Long> resultIds = new ArrayList<>();
        String table = "NCMCompliancePolicyResult";
        // Reads every result row of the policy and keeps the row's id when its resource or its
        // rule falls outside the current mappings. A row for rule 9, after rule 9 has left the
        // policy, is picked even if its resource is still mapped.
        for (HashMap<String, Object> row : NCMDataUtil.getRows(NCMDataUtil.query(table, NCMDataUtil.cri(table, "POLICY_ID", policyId, 0),
                "RESULT_ID", "RESOURCEID", "RULE_ID"), "RESULT_ID", "RESOURCEID", "RULE_ID")) {
            if (!resourceIds.contains(row.get("RESOURCEID")) || !ruleIds.contains(row.get("RULE_ID"))) {
                resultIds.add((Long) row.get("RESULT_ID"));
            }
        }
        return NCMDataUtil.cri(table, "RESULT_ID", resultIds.toArray(), 8);
    }

    /** The note on restricted items is shown once some policy is restricted. */
    public boolean showRestrictedNoteMsg() {
        return !NCMPolicyMapping.getInstance().getRestrictedPolicyIds().isEmpty();
    }

    /** The given device groups that exist; a policy cannot be associated with a group that is gone. */
    public Long[] filterComplianceAllowedDgs(Long[] dgIds) {
        // Ids not found in NCMDeviceGroup are dropped from the returned array.
        return NCMDataUtil.getIds("NCMDeviceGroup", NCMDataUtil.cri("NCMDeviceGroup", "DG_ID", dgIds, 8), "DG_ID").toArray(new Long[0]);
    }
}
