/*
 * Lists the outcomes a rule check can record for a resource. get turns stored text back into a
 * value, and a renamed constant would no longer match results stored under its old name.
 */
package com.adventnet.ncm.compliance.enums;

import com.adventnet.ncm.util.NCMCommonUtil;

/**
 * The result of a rule on a resource. toString stays name(): results are stored and compared as text.
 */
public enum NCMComplianceResult {
    COMPLIANT, VIOLATION, ATTENTION, NOT_REQUIRED, APPLICABLE, NOT_APPLICABLE;

    /** null for null or unknown text. */
    public static NCMComplianceResult get(String result) {
        // Unknown text gives null rather than an exception, so callers must check for null.
        return NCMCommonUtil.getEnum(NCMComplianceResult.class, result);
    }
}
