package com.adventnet.ncm.compliance.enums;

/**
 * The CRITERIA_TYPE of a compliance rule. toString stays name(): the text is stored and exported.
 */
public enum NCMComplianceRuleType {
    SIMPLE, ADVANCED, ADVANCEDBLOCKCRITERIA, FLOW;

    /** null for null or unknown text. */
    public static NCMComplianceRuleType get(String type) {
        for (NCMComplianceRuleType value : values()) {
            if (value.name().equals(type)) {
                return value;
            }
        }
        return null;
    }
}
