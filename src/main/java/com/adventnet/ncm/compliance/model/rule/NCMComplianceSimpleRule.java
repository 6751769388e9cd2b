/*
 * Reuses everything of NCMComplianceAdvancedRule, passing the constructor arguments through
 * unchanged, and only reports SIMPLE as its type. A change to criteria handling in the parent
 * therefore applies to simple rules too.
 */
package com.adventnet.ncm.compliance.model.rule;

import com.adventnet.ncm.compliance.enums.NCMComplianceRuleType;

/**
 * Rule of type SIMPLE: the lines the configuration should or should not contain, held as criteria (one
 * criterion per line or set of lines) like an ADVANCED rule's and checked the same way.
 */
public class NCMComplianceSimpleRule extends NCMComplianceAdvancedRule {

    public NCMComplianceSimpleRule(Long ruleId, String ruleName, String ruleDesc, boolean isStandard, boolean isDisabled, boolean isDistributed, boolean isRestricted) {
        super(ruleId, ruleName, ruleDesc, isStandard, isDisabled, isDistributed, isRestricted);
    }

    @Override
    public NCMComplianceRuleType getRuleType() {
        // The type is the only difference from the parent, so only code that branches on
        // getRuleType treats the two differently.
        return NCMComplianceRuleType.SIMPLE;
    }
}
