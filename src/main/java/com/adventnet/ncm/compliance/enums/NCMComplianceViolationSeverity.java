/*
 * Lists the severity levels a violated rule can report.
 */
package com.adventnet.ncm.compliance.enums;

public enum NCMComplianceViolationSeverity {
    CRITICAL, MAJOR, WARNING
}
