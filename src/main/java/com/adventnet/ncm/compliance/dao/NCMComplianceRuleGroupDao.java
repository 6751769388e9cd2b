/*
 * Reads compliance rule groups by id and by tag. The name and tag lookups reuse the package
 * helpers of NCMComplianceRuleDao with the rule-group table and NCMTagCompRuleGroup, so groups are
 * filtered the same way as rules. getRuleGroups builds small NCMComplianceRuleGroup models from
 * three columns.
 */
package com.adventnet.ncm.compliance.dao;

import com.adventnet.ncm.compliance.model.NCMComplianceRuleGroup;
import com.adventnet.ncm.util.NCMDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rule groups (NCMCompRuleGroup) and the tags they are given (NCMTagCompRuleGroup).
 */
public class NCMComplianceRuleGroupDao {
    private static final NCMComplianceRuleGroupDao INSTANCE = new NCMComplianceRuleGroupDao();
    private static final String TABLE = "NCMCompRuleGroup";

    public static NCMComplianceRuleGroupDao getInstance() {
        return INSTANCE;
    }

    public HashMap<Long, String> getRuleGroupNames(ArrayList<Long> ruleGroupIds, Long userId) {
        // Only ids that have a group row appear in the map.
        return NCMDataUtil.getNames(TABLE, "COMPRULEGROUP_ID", "COMPRULEGROUP_NAME", NCMDataUtil.cri(TABLE, "COMPRULEGROUP_ID", ruleGroupIds.toArray(), 8));
    }

    /** Id (as text) to name of the rule groups the user may associate; see NCMComplianceRuleDao.getAllRuleNames. */
    public HashMap<String, String> getAllRuleGroupsWithName(boolean onlyEnabled, boolean withRestricted, Long loginId) {
        // Keys are turned into text with String.valueOf, so id 42 becomes "42". The helper's
        // LinkedHashMap order is lost in this HashMap.
        HashMap<String, String> ruleGroups = new HashMap<>();
        NCMComplianceRuleDao.getAllNames(TABLE, "COMPRULEGROUP_ID", "COMPRULEGROUP_NAME", "NCMTagCompRuleGroup", onlyEnabled, withRestricted, loginId)
                .forEach((id, name) -> ruleGroups.put(String.valueOf(id), name));
        return ruleGroups;
    }

    /** The rule groups of the tag; every rule group when there is no tag. */
    public ArrayList<Long> getRuleGroupIdsForTagUser(Long tagId) {
        return NCMComplianceRuleDao.getIdsForTag(TABLE, "COMPRULEGROUP_ID", "NCMTagCompRuleGroup", tagId);
    }

    public ArrayList<NCMComplianceRuleGroup> getRuleGroups(ArrayList<Long> ruleGroupIds) {
        ArrayList<NCMComplianceRuleGroup> ruleGroups = new ArrayList<>();
        String[] columns = {"COMPRULEGROUP_ID", "COMPRULEGROUP_NAME", "IS_DISABLED"};
        for (HashMap<String, Object> row : NCMDataUtil.getRows(NCMDataUtil.query(TABLE, NCMDataUtil.cri(TABLE, "COMPRULEGROUP_ID", ruleGroupIds.toArray(), 8), columns), columns)) {
            // A null IS_DISABLED reads as enabled, because only Boolean.TRUE counts as disabled.
            ruleGroups.add(new NCMComplianceRuleGroup((Long) row.get("COMPRULEGROUP_ID"), (String) row.get("COMPRULEGROUP_NAME"), Boolean.TRUE.equals(row.get("IS_DISABLED"))));
        }
        return ruleGroups;
    }
}
