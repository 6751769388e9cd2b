/*
 * Answers mapping questions in both directions, policy to rules and rule to policies, through one
 * private helper that reads one column of a mapping table filtered on another. A policy's rules
 * come directly from NCMCompPolicyRuleMap, and indirectly through NCMCompPolicyRuleGroupMap and
 * then NCMCompRuleGroupRuleMap. The reverse lookup walks the same tables backwards.
 */
package com.adventnet.ncm.compliance.util;

import com.adventnet.ncm.util.NCMDataUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Which rule groups and rules a policy checks, read from the mapping tables NCMCompPolicyRuleGroupMap,
 * NCMCompPolicyRuleMap and NCMCompRuleGroupRuleMap. Every call reads afresh and returns a new list,
 * since callers sort and narrow what they get.
 */
public class NCMPolicyMapping {
    private static final NCMPolicyMapping INSTANCE = new NCMPolicyMapping();

    public static NCMPolicyMapping getInstance() {
        return INSTANCE;
    }

    private static ArrayList<Long> getMapped(String table, String keyColumn, Object key, String valueColumn) {
        // An array key (a list of ids) is queried with a different comparator than a single value,
        // so callers pass toArray() to look up many keys in one query.
        return NCMDataUtil.getIds(table, NCMDataUtil.cri(table, keyColumn, key, key instanceof Object[] ? 8 : 0), valueColumn);
    }

    public ArrayList<Long> getDirectAssociatedRGsForPolicy(Long policyId) {
        return getMapped("NCMCompPolicyRuleGroupMap", "COMPPOLICY_ID", policyId, "COMPRULEGROUP_ID");
    }

    /** Rule groups do not nest, so these are the directly associated ones. */
    public ArrayList<Long> getAllAssociatedRGsForPolicy(Long policyId) {
        return getDirectAssociatedRGsForPolicy(policyId);
    }

    public ArrayList<Long> getDirectAssociatedRulesForPolicy(Long policyId) {
        return getMapped("NCMCompPolicyRuleMap", "COMPPOLICY_ID", policyId, "COMPRULE_ID");
    }

    public ArrayList<Long> getAllAssociatedRulesForRG(Long ruleGroupId) {
        return getMapped("NCMCompRuleGroupRuleMap", "COMPRULEGROUP_ID", ruleGroupId, "COMPRULE_ID");
    }

    /** The direct rules and the rules of the policy's rule groups, each once. */
    public ArrayList<Long> getAllAssociatedRulesForPolicy(Long policyId) {
        // LinkedHashSet puts the direct rules first and the rule-group rules after them, in
        // first-seen order, and drops duplicates. Direct rules [3,4] and group rules [4,5] give
        // [3,4,5].
        LinkedHashSet<Long> ruleIds = new LinkedHashSet<>(getDirectAssociatedRulesForPolicy(policyId));
        ruleIds.addAll(getMapped("NCMCompRuleGroupRuleMap", "COMPRULEGROUP_ID", getDirectAssociatedRGsForPolicy(policyId).toArray(), "COMPRULE_ID"));
        return new ArrayList<>(ruleIds);
    }

    /** The policies that check the rule directly or through one of their rule groups. */
    public Collection<Long> getAllAssociatedPoliciesForRule(Long ruleId) {
        // Policies that map the rule directly come first, then those reached through the rule's
        // groups; a policy that has the rule both ways appears once.
        LinkedHashSet<Long> policyIds = new LinkedHashSet<>(getMapped("NCMCompPolicyRuleMap", "COMPRULE_ID", ruleId, "COMPPOLICY_ID"));
        ArrayList<Long> ruleGroupIds = getMapped("NCMCompRuleGroupRuleMap", "COMPRULE_ID", ruleId, "COMPRULEGROUP_ID");
        policyIds.addAll(getMapped("NCMCompPolicyRuleGroupMap", "COMPRULEGROUP_ID", ruleGroupIds.toArray(), "COMPPOLICY_ID"));
        return new ArrayList<>(policyIds);
    }

    public Collection<Long> getRestrictedPolicyIds() {
        // Reads the policy table itself rather than a mapping table, keeping the policies whose
        // IS_RESTRICTED is true.
        return getMapped("NCMCompliancePolicy", "IS_RESTRICTED", true, "COMPPOLICY_ID");
    }
}
