package com.adventnet.ncm.compliance.model;

import com.adventnet.ncm.api.ApiRequestParams;

/**
 * Who started a compliance check and from where, handed on to remediation and to the commands run on
 * devices for their audit.
 */
public class NCMComplianceAuditParams {

    private String userName;
    private String source;

    /** The audit context of an API request: its user and the address it came from. */
    public static NCMComplianceAuditParams populate(ApiRequestParams params) {
        NCMComplianceAuditParams auditParams = new NCMComplianceAuditParams();
        auditParams.setUserName(params.userName);
        auditParams.setSource(params.request.getRemoteAddr());
        return auditParams;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
