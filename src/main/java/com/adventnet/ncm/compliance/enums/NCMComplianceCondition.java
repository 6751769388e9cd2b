/*
 * Names the tests a rule criterion can apply to a text. getConditionFromStr turns stored text back
 * into a value and returns null when no constant matches.
 */
package com.adventnet.ncm.compliance.enums;

import com.adventnet.ncm.util.NCMCommonUtil;

/**
 * How a criterion's pattern is tested on a text (see NCMRuleCriteriaDetails.isMet).
 */
public enum NCMComplianceCondition {
    SHOULD_CONTAIN, SHOULD_NOT_CONTAIN, SHOULD_CONTAIN_EXACT_SET, SHOULD_CONTAIN_ALL_LINES, SHOULD_NOT_CONTAIN_ANY,
    SHOULD_NOT_CONTAIN_EXACT_SET, SHOULD_MATCH, SHOULD_NOT_MATCH, EQUALS, NOT_EQUALS;

    /** null for null, empty or unknown text. */
    public static NCMComplianceCondition getConditionFromStr(String condition) {
        // The conversion is done by NCMCommonUtil.getEnum, which the other compliance enums use as
        // well.
        return NCMCommonUtil.getEnum(NCMComplianceCondition.class, condition);
    }
}
