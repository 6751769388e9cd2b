package com.adventnet.ncm.compliance.util;

import com.adventnet.ncm.compliance.model.NCMComplianceVariable;
import com.adventnet.ncm.compliance.model.NCMFlowItem;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceRule;
import com.adventnet.ncm.model.NCMAdvancedResourceFilter;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Logger;

public class NCMComplianceRuleUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceRuleUtil.class.getName());

    /** A new map of the items by id; a later item replaces an earlier one with the same id. */
    public static HashMap<Long, NCMFlowItem> getAsMap(ArrayList<NCMFlowItem> items)
    {
        HashMap<Long, NCMFlowItem> map = new HashMap<>();
        for (NCMFlowItem item : items) {
            map.put(item.getItemId(), item);
        }
        return map;
    }

    /** Variable name to value; empty for null. */
    public static HashMap<String, String> getKeyValue(HashMap<Long, NCMComplianceVariable> variables)
    {
        HashMap<String, String> keyValue = new HashMap<>();
        if (variables != null) {
            for (NCMComplianceVariable variable : variables.values()) {
                keyValue.put(variable.getName(), variable.getValue());
            }
        }
        return keyValue;
    }

    public static ArrayList<Long> getRuleIds(Collection<? extends NCMComplianceRule> rules)
    {
        ArrayList<Long> ruleIds = new ArrayList<>();
        for (NCMComplianceRule rule : rules) {
            ruleIds.add(rule.getRuleId());
        }
        return ruleIds;
    }

    /** As NCMCommonUtil.isNullOrEmpty; a resource filter is empty when it has no filter id, ids or criteria. */
    public static boolean isEmpty(Object value)
    {
        if (value instanceof NCMAdvancedResourceFilter) {
            return ((NCMAdvancedResourceFilter) value).isEmpty();
        }
        return NCMCommonUtil.isNullOrEmpty(value);
    }
}
