package com.adventnet.ncm.compliance.enums;

public enum NCMComplianceViolationSeverity {
    CRITICAL, MAJOR, WARNING;

    /** null for null or unknown text. */
    public static NCMComplianceViolationSeverity get(String severity) {
        for (NCMComplianceViolationSeverity value : values()) {
            if (value.name().equals(severity)) {
                return value;
            }
        }
        return null;
    }
}
