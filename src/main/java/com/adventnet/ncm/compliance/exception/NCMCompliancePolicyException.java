/*
 * A checked exception for a policy that can't be checked. It keeps an error code, and its message
 * is built from that code and the policy id.
 */
package com.adventnet.ncm.compliance.exception;

/**
 * A policy that cannot be checked: error code 1 when no resource is associated with it, 2 when it
 * has no rule.
 */
public class NCMCompliancePolicyException extends Exception {
    private final int errorCode;

    public NCMCompliancePolicyException(int errorCode, Long policyId) {
        // Any code other than 1 gets the no-rules text. Example: code 2 for policy 5 gives "No
        // rules associated with policy 5".
        super((errorCode == 1 ? "No resources associated with policy " : "No rules associated with policy ") + policyId);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
