/*
 * Lists the criteria kinds a compliance rule can have, as held in its CRITERIA_TYPE column. get
 * reads the stored text back, and null means the text matched no constant.
 */
package com.adventnet.ncm.compliance.enums;

import com.adventnet.ncm.util.NCMCommonUtil;

/**
 * The CRITERIA_TYPE of a compliance rule. toString stays name(): the text is stored and exported.
 */
public enum NCMComplianceRuleType {
    SIMPLE, ADVANCED, ADVANCEDBLOCKCRITERIA, FLOW;

    /** null for null or unknown text. */
    public static NCMComplianceRuleType get(String type) {
        // Renaming a constant would make rules stored or exported under the old text unreadable
        // here.
        return NCMCommonUtil.getEnum(NCMComplianceRuleType.class, type);
    }
}
