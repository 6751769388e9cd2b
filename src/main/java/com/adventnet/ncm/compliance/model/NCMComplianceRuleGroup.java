/*
 * An immutable value for one association between a policy and a rule group; it holds none of the
 * group's rules.
 */
package com.adventnet.ncm.compliance.model;

/**
 * A rule group as a policy is associated with it (table NCMCompRuleGroup).
 */
public class NCMComplianceRuleGroup {
    private final Long ruleGroupId;
    private final String ruleGroupName;
    /**
     * The group's own flag, kept beside the policy's; nothing here combines the two.
     */
    private final boolean isDisabled;

    public NCMComplianceRuleGroup(Long ruleGroupId, String ruleGroupName, boolean isDisabled) {
        this.ruleGroupId = ruleGroupId;
        this.ruleGroupName = ruleGroupName;
        this.isDisabled = isDisabled;
    }

    public Long getRuleGroupId() {
        return ruleGroupId;
    }

    public String getRuleGroupName() {
        return ruleGroupName;
    }

    public boolean isDisabled() {
        return isDisabled;
    }
}
