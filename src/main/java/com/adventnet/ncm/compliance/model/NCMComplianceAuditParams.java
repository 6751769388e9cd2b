package com.adventnet.ncm.compliance.model;

/**
 * Who started a compliance check and from where, handed on to remediation and to the commands run on
 * devices for their audit.
 */
public class NCMComplianceAuditParams {

    private String userName;
    private String source;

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
