/*
 * Lists the live states of a single policy, rule and resource check.
 */
package com.adventnet.ncm.compliance.enums;

/**
 * Live state of a (policy, rule, resource) check, pushed to the GUI by its name.
 */
public enum NCMComplianceRunningStatus {
    INPROGRESS, COMPLETE, FAILED
}
