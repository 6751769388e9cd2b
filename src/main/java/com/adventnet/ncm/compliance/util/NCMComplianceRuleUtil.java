package com.adventnet.ncm.compliance.util;

import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Logger;

public class NCMComplianceRuleUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceRuleUtil.class.getName());

    /**
     * One {colName, parent} column per rule, in the given order, skipping rules already added under
     * another parent. Once some rule has a result passing the grid filter, rules without one are left
     * out too.
     */
    public static Collection<HashMap<String, String>> getColumnHierarchy(Long[] ruleIds, String parentName, HashMap<Long, String> ruleIdNameMap,
                                                                         HashSet<Long> addedRuleIds, HashMap<Long, NCMComplianceResult> ruleResultMap)
    {
        ArrayList<HashMap<String, String>> columns = new ArrayList<>();
        for (Long ruleId : ruleIds) {
            if (!addedRuleIds.contains(ruleId) && (NCMCommonUtil.isNullOrEmpty(ruleResultMap) || ruleResultMap.containsKey(ruleId))) {
                addedRuleIds.add(ruleId);
                columns.add(NCMCompliancePolicyUtil.createColumnMap(ruleIdNameMap.get(ruleId), parentName));
            }
        }
        return columns;
    }
}
