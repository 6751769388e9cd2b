/*
 * Carries the user name from an API request to the flow executor, which logs it with each
 * remediation.
 */
package com.adventnet.ncm.compliance.model;

import com.adventnet.ncm.api.ApiRequestParams;

/**
 * Who started a compliance check, handed on to remediation and to the commands run on devices for their
 * audit.
 */
public class NCMComplianceAuditParams {

    private String userName;

    /** The audit context of an API request: its user. */
    public static NCMComplianceAuditParams populate(ApiRequestParams params) {
        NCMComplianceAuditParams auditParams = new NCMComplianceAuditParams();
        // params must not be null; its userName is copied as it is, null included.
        auditParams.setUserName(params.userName);
        return auditParams;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
