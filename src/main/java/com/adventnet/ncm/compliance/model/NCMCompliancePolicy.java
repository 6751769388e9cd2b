/*
 * An immutable holder of one policy row and its associations. It reads nothing itself, so whoever
 * builds it decides what all three lists contain.
 */
package com.adventnet.ncm.compliance.model;

import com.adventnet.ncm.compliance.model.rule.NCMComplianceRule;
import com.adventnet.ncm.enums.NCMConfigType;

import java.util.ArrayList;

/**
 * A compliance policy (table NCMCompliancePolicy) with the rule groups and rules associated with
 * it directly, and every enabled rule it checks (direct or through its rule groups).
 */
public class NCMCompliancePolicy {
    private final Long policyId;
    private final String policyName;
    private final String policyDesc;
    private final NCMConfigType configType;
    /**
     * Kept as the raw string; no value is checked here.
     */
    private final String complianceCriteria;
    private final boolean isStandard;
    private final boolean isDisabled;
    private final boolean isAutoRemediate;
    private final boolean isDistributed;
    private final boolean isRestricted;
    /**
     * The lists are kept and returned as passed, not copied, so changes made by the caller or
     * through a getter show through the policy.
     */
    private final ArrayList<NCMComplianceRuleGroup> associatedRuleGroups;
    private final ArrayList<NCMComplianceRule> associatedRules;
    /**
     * Filled by the builder; nothing here derives it from the two lists above or checks it against
     * them.
     */
    private final ArrayList<NCMComplianceRule> allAssociatedEnabledRules;

    /**
     * Thirteen positional arguments, five of them booleans in a row, so a swap still compiles:
     * keep the order isStandard, isDisabled, isAutoRemediate, isDistributed, isRestricted.
     */
    public NCMCompliancePolicy(Long policyId, String policyName, String policyDesc, NCMConfigType configType, String complianceCriteria,
                               boolean isStandard, boolean isDisabled, boolean isAutoRemediate, boolean isDistributed, boolean isRestricted,
                               ArrayList<NCMComplianceRuleGroup> associatedRuleGroups, ArrayList<NCMComplianceRule> associatedRules,
                               ArrayList<NCMComplianceRule> allAssociatedEnabledRules) {
        this.policyId = policyId;
        this.policyName = policyName;
        this.policyDesc = policyDesc;
        this.configType = configType;
        this.complianceCriteria = complianceCriteria;
        this.isStandard = isStandard;
        this.isDisabled = isDisabled;
        this.isAutoRemediate = isAutoRemediate;
        this.isDistributed = isDistributed;
        this.isRestricted = isRestricted;
        this.associatedRuleGroups = associatedRuleGroups;
        this.associatedRules = associatedRules;
        this.allAssociatedEnabledRules = allAssociatedEnabledRules;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public String getPolicyDesc() {
        return policyDesc;
    }

    public NCMConfigType getConfigType() {
        return configType;
    }

    /** ANY_FAILURE or CRITICAL_MAJOR_FAILURE: which violations make a device violate the policy. */
    public String getComplianceCriteria() {
        return complianceCriteria;
    }

    public boolean isStandard() {
        return isStandard;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public boolean isAutoRemediate() {
        return isAutoRemediate;
    }

    public boolean isDistributed() {
        return isDistributed;
    }

    public boolean isRestricted() {
        return isRestricted;
    }

    public ArrayList<NCMComplianceRuleGroup> getAssociatedRuleGroups() {
        return associatedRuleGroups;
    }

    public ArrayList<NCMComplianceRule> getAssociatedRules() {
        return associatedRules;
    }

    public ArrayList<NCMComplianceRule> getAllAssociatedEnabledRules() {
        return allAssociatedEnabledRules;
    }
}
