/*
 * Models a basic compliance rule of type ADVANCED with a single criteria object. toJSON writes
 * that object under "criteria" on top of the parent's output.
 */
package com.adventnet.ncm.compliance.model.rule;

import com.adventnet.ncm.compliance.enums.NCMComplianceRuleType;
import com.adventnet.ncm.compliance.model.NCMRuleCriteria;
import com.adventnet.ncm.util.NCMCommonUtil;

import org.json.JSONObject;

public class NCMComplianceAdvancedRule extends NCMComplianceBasicRule {

    /**
     * Stays null until setCriteria is called, since no constructor assigns it.
     */
    NCMRuleCriteria criteria;

    public NCMComplianceAdvancedRule(Long ruleId){
        super(ruleId, null, null, false, false, false, false);
    }

    public NCMComplianceAdvancedRule(Long ruleId, String ruleName, String ruleDesc){
        this(ruleId, ruleName,  ruleDesc, false,false, false, false);
    }

    public NCMComplianceAdvancedRule(Long ruleId, String ruleName, String ruleDesc, boolean isStandard, boolean isDisabled, boolean isDistributed, boolean isRestricted){
        super(ruleId, ruleName,  ruleDesc, isStandard, isDisabled, isDistributed, isRestricted);
    }
    public NCMRuleCriteria getCriteria() {
        return criteria;
    }

    public void setCriteria(NCMRuleCriteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public NCMComplianceRuleType getRuleType() {
        return NCMComplianceRuleType.ADVANCED;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = super.toJSON();
        // A null or empty criteria leaves the key out instead of writing an empty value.
        if(NCMCommonUtil.isNotNullOrEmpty(criteria)) {
            result.put("criteria", criteria.toJSON());
        }
        return result;
    }
}
