/*
 * Gives the two values by which the policy result grid can filter remediation.
 */
package com.adventnet.ncm.compliance.enums;

/**
 * Remediation filter of the policy result grid.
 */
public enum NCMComplianceRemediationState {
    PENDING, COMPLETE
}
