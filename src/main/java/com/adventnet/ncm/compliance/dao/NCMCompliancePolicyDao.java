/*
 * Reads compliance policies into NCMCompliancePolicy objects and looks up the device filters,
 * auto-remediation filters, creators and tags tied to them. get builds each policy from its row,
 * loading its rules once through NCMComplianceRuleDao and splitting them into direct and enabled
 * lists, with rule groups from NCMComplianceRuleGroupDao. The filter lookups share one helper over
 * the two filter map tables. The DAO keeps no state besides its constants.
 */
package com.adventnet.ncm.compliance.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.compliance.model.NCMCompliancePolicy;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceRule;
import com.adventnet.ncm.compliance.util.NCMPolicyMapping;
import com.adventnet.ncm.enums.NCMConfigType;
import com.adventnet.ncm.enums.NCMResourceFilterType;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMResourceFilter;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Compliance policies (NCMCompliancePolicy), the device filters that give their devices
 * (NCMCompPolicyUserFilterMap) and the devices they may remediate (NCMCompPolicyUserAutoRemFilterMap),
 * and their tags (NCMTagCompliancePolicy).
 */
public class NCMCompliancePolicyDao {
    private static final NCMCompliancePolicyDao INSTANCE = new NCMCompliancePolicyDao();
    private static final String TABLE = "NCMCompliancePolicy";
    private static final String FILTER_MAP = "NCMCompPolicyUserFilterMap";
    private static final String AUTO_REM_FILTER_MAP = "NCMCompPolicyUserAutoRemFilterMap";
    /**
     * One list serves as both the selected columns and the columns read back from each row, so a
     * new column is added here once.
     */
    private static final String[] POLICY_COLUMNS = {"COMPPOLICY_ID", "COMPPOLICY_NAME", "DESCRIPTION", "CONFIG_TYPE", "COMPLIANCE_CRITERIA", "IS_STANDARD",
            "IS_DISABLED", "AUTO_REMEDIATE", "IS_DIST", "IS_RESTRICTED"};

    public static NCMCompliancePolicyDao getInstance() {
        return INSTANCE;
    }

    /** The existing policies among the ids, with their rule groups and rules. */
    public ArrayList<NCMCompliancePolicy> get(Long[] policyIds) throws Exception {
        ArrayList<NCMCompliancePolicy> policies = new ArrayList<>();
        // Ids with no policy row are simply left out of the result, so the list may be shorter
        // than the ids.
        for (HashMap<String, Object> row : NCMDataUtil.getRows(NCMDataUtil.query(TABLE, NCMDataUtil.cri(TABLE, "COMPPOLICY_ID", policyIds, 8), POLICY_COLUMNS), POLICY_COLUMNS)) {
            Long policyId = (Long) row.get("COMPPOLICY_ID");
            // Direct rule ids decide which loaded rules go into directRules; the rules themselves
            // come from all associated rules.
            ArrayList<Long> directRuleIds = NCMPolicyMapping.getInstance().getDirectAssociatedRulesForPolicy(policyId);
            ArrayList<NCMComplianceRule> directRules = new ArrayList<>();
            ArrayList<NCMComplianceRule> enabledRules = new ArrayList<>();
            // All associated rules are loaded in one call; a rule can land in both lists, and
            // disabled rules are kept in directRules.
            for (NCMComplianceRule rule : NCMComplianceRuleDao.getInstance().get(NCMCommonUtil.getAsLongArr(NCMPolicyMapping.getInstance().getAllAssociatedRulesForPolicy(policyId)))) {
                if (directRuleIds.contains(rule.getRuleId())) {
                    directRules.add(rule);
                }
                if (!rule.isDisabled()) {
                    enabledRules.add(rule);
                }
            }
            // A null type stays null, while a stored name unknown to NCMConfigType makes valueOf
            // throw IllegalArgumentException.
            String configType = (String) row.get("CONFIG_TYPE");
            policies.add(new NCMCompliancePolicy(policyId, (String) row.get("COMPPOLICY_NAME"), (String) row.get("DESCRIPTION"),
                    configType == null ? null : NCMConfigType.valueOf(configType), (String) row.get("COMPLIANCE_CRITERIA"), isSet(row, "IS_STANDARD"),
                    isSet(row, "IS_DISABLED"), isSet(row, "AUTO_REMEDIATE"), isSet(row, "IS_DIST"), isSet(row, "IS_RESTRICTED"),
                    NCMComplianceRuleGroupDao.getInstance().getRuleGroups(NCMPolicyMapping.getInstance().getDirectAssociatedRGsForPolicy(policyId)),
                    directRules, enabledRules));
        }
        return policies;
    }

    /**
     * Both a null and a false column read as false.
     */
    private static boolean isSet(HashMap<String, Object> row, String column) {
        return Boolean.TRUE.equals(row.get(column));
    }

    /** The policies whose creator may see the device; a policy without a recorded creator counts as everyone's. */
    public Collection<Long> getPolicyIdsForResourceAccessCheckedForCreatedLogin(Long resourceId) {
        ArrayList<Long> policyIds = new ArrayList<>();
        HashMap<Long, Boolean> loginAccess = new HashMap<>();
        // Every policy is read, with no criteria, and filtered in memory by its creator's access.
        for (HashMap<String, Object> row : NCMDataUtil.getRows(NCMDataUtil.query(TABLE, null, "COMPPOLICY_ID", "LOGIN_ID"), "COMPPOLICY_ID", "LOGIN_ID")) {
            Long loginId = (Long) row.get("LOGIN_ID");
            // Each creator's device list is fetched once and cached by login, so 10 policies by 2
            // creators cost 2 lookups.
            if (loginId == null || loginAccess.computeIfAbsent(loginId, id -> NCMResourceFilter.getInstance().getResourcesForLoginId(id).contains(resourceId))) {
                policyIds.add((Long) row.get("COMPPOLICY_ID"));
            }
        }
        return policyIds;
    }

    public HashMap<NCMResourceFilterType, Long> getPolicyFilterTypeFilterIdMap(Long policyId) {
        return getFilterTypeFilterIdMap(FILTER_MAP, policyId);
    }

    public HashMap<NCMResourceFilterType, Long> getPolicyAutoRemFilterTypeFilterIdMap(Long policyId) {
        return getFilterTypeFilterIdMap(AUTO_REM_FILTER_MAP, policyId);
    }

    private HashMap<NCMResourceFilterType, Long> getFilterTypeFilterIdMap(String mapTable, Long policyId) {
        SelectQuery sq = NCMDataUtil.query(mapTable, NCMDataUtil.cri(mapTable, "COMPPOLICY_ID", policyId, 0), "FILTER_ID");
        sq.addSelectColumn(new Column("NCMDeviceFilters", "FILTER_TYPE"));
        // The join adds FILTER_TYPE from NCMDeviceFilters for each mapped filter id.
        sq.addJoin(new Join(mapTable, "NCMDeviceFilters", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2));
        HashMap<NCMResourceFilterType, Long> filterIds = new HashMap<>();
        for (HashMap<String, Object> row : NCMDataUtil.getRows(sq, "FILTER_ID", "FILTER_TYPE")) {
            // The map keeps one id per filter type; if a policy has two filters of one type, the
            // last row read wins.
            filterIds.put(NCMResourceFilterType.get((String) row.get("FILTER_TYPE")), (Long) row.get("FILTER_ID"));
        }
        return filterIds;
    }

    public DataObject getFilterMapDO(Long[] policyIds) throws Exception {
        return NCMLookupUtil.getInstance().getPersistence().get(NCMDataUtil.query(FILTER_MAP, NCMDataUtil.cri(FILTER_MAP, "COMPPOLICY_ID", policyIds, 8), "*"));
    }

    public DataObject getAutoRemediationFilterMapDO(Long[] policyIds) throws Exception {
        return NCMLookupUtil.getInstance().getPersistence().get(NCMDataUtil.query(AUTO_REM_FILTER_MAP, NCMDataUtil.cri(AUTO_REM_FILTER_MAP, "COMPPOLICY_ID", policyIds, 8), "*"));
    }

    /** Policy id to its auto-remediation filter ids, for the policies that have some. */
    public HashMap<Long, ArrayList<Long>> getPolicyIdAutoRemFilterIdMap(Long[] policyIds) {
        HashMap<Long, ArrayList<Long>> filterIds = new HashMap<>();
        for (HashMap<String, Object> row : NCMDataUtil.getRows(NCMDataUtil.query(AUTO_REM_FILTER_MAP,
                NCMDataUtil.cri(AUTO_REM_FILTER_MAP, "COMPPOLICY_ID", policyIds, 8), "COMPPOLICY_ID", "FILTER_ID"), "COMPPOLICY_ID", "FILTER_ID")) {
            // Rows are grouped by policy, so policies with no auto-remediation filter get no key
            // at all.
            filterIds.computeIfAbsent((Long) row.get("COMPPOLICY_ID"), id -> new ArrayList<>()).add((Long) row.get("FILTER_ID"));
        }
        return filterIds;
    }

    /** The policies of the tag. */
    public Collection<Long> getPolicyIdsForTagUser(Long tagId) {
        // Delegates to the shared tag helper with the policy table, its id column and the tag map
        // table.
        return NCMComplianceRuleDao.getIdsForTag(TABLE, "COMPPOLICY_ID", "NCMTagCompliancePolicy", tagId);
    }
}
