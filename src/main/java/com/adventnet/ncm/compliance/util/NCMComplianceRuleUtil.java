/*
 * Static helpers for rule handling: turning flow item lists and variable maps into lookup maps,
 * collecting rule ids, and building the result grid's rule columns under a parent.
 * getColumnHierarchy shares the addedRuleIds set across calls, so a rule listed under several
 * parents gets only one column, under the first parent processed.
 */
package com.adventnet.ncm.compliance.util;

import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.model.NCMComplianceVariable;
import com.adventnet.ncm.compliance.model.NCMFlowItem;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceRule;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class NCMComplianceRuleUtil {
    /** A new map of the items by id; a later item replaces an earlier one with the same id. */
    public static HashMap<Long, NCMFlowItem> getAsMap(ArrayList<NCMFlowItem> items) {
        HashMap<Long, NCMFlowItem> map = new HashMap<>();
        for (NCMFlowItem item : items) {
            map.put(item.getItemId(), item);
        }
        return map;
    }

    /** Variable name to value; empty for null. */
    public static HashMap<String, String> getKeyValue(HashMap<Long, NCMComplianceVariable> variables) {
        HashMap<String, String> keyValue = new HashMap<>();
        if (variables != null) {
            for (NCMComplianceVariable variable : variables.values()) {
                // When two variables share a name, the one iterated later wins, and the iteration
                // order of HashMap values is not fixed.
                keyValue.put(variable.getName(), variable.getValue());
            }
        }
        return keyValue;
    }

    public static ArrayList<Long> getRuleIds(Collection<? extends NCMComplianceRule> rules) {
        ArrayList<Long> ruleIds = new ArrayList<>();
        for (NCMComplianceRule rule : rules) {
            // Keeps the collection's iteration order and any duplicates.
            ruleIds.add(rule.getRuleId());
        }
        return ruleIds;
    }

    /** As NCMCommonUtil.isNullOrEmpty. */
    public static boolean isEmpty(Object value) {
        return NCMCommonUtil.isNullOrEmpty(value);
    }

    /**
     * One {colName, parent} column per rule, in the given order, skipping rules already added under
     * another parent. Once some rule has a result passing the grid filter, rules without one are left
     * out too.
     */
    public static Collection<HashMap<String, String>> getColumnHierarchy(Long[] ruleIds, String parentName, HashMap<Long, String> ruleIdNameMap,
                                                                         HashSet<Long> addedRuleIds, HashMap<Long, NCMComplianceResult> ruleResultMap) {
        ArrayList<HashMap<String, String>> columns = new ArrayList<>();
        for (Long ruleId : ruleIds) {
            // Example: with ruleIds [5,6,5] and ruleResultMap {6: ...}, 5 is skipped for having no
            // result, 6 gets a column, and the second 5 is skipped again. With a null or empty
            // ruleResultMap, 5 and 6 each get one column. addedRuleIds is updated in place for the
            // caller's next call.
            if (!addedRuleIds.contains(ruleId) && (NCMCommonUtil.isNullOrEmpty(ruleResultMap) || ruleResultMap.containsKey(ruleId))) {
                addedRuleIds.add(ruleId);
                // The column name comes from ruleIdNameMap, so a rule missing from it passes a
                // null name to createColumnMap.
                columns.add(NCMCompliancePolicyUtil.createColumnMap(ruleIdNameMap.get(ruleId), parentName));
            }
        }
        return columns;
    }
}
