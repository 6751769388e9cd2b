package com.adventnet.ncm.compliance.enums;

/**
 * The result of a rule on a resource. toString stays name(): results are stored and compared as text.
 */
public enum NCMComplianceResult {
    COMPLIANT, VIOLATION, ATTENTION, NOT_REQUIRED, APPLICABLE, NOT_APPLICABLE;

    /** null for null or unknown text. */
    public static NCMComplianceResult get(String result) {
        for (NCMComplianceResult value : values()) {
            if (value.name().equals(result)) {
                return value;
            }
        }
        return null;
    }
}
