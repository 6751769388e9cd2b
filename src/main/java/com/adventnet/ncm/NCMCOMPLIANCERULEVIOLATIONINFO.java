/*
 * Names the NCMComplianceRuleViolationInfo table and its five columns at positions 1 to 5, with
 * RULE_ID first.
 */
package com.adventnet.ncm;

public final class NCMCOMPLIANCERULEVIOLATIONINFO
  {
    private NCMCOMPLIANCERULEVIOLATIONINFO(){}

    public static final String TABLE = "NCMComplianceRuleViolationInfo";
    public static final String RULE_ID = "RULE_ID";
    public static final int RULE_ID_IDX =1;
    /**
     * This table calls the column SEVERITY, while NCMCOMPLIANCERULE and NCMCOMPLIANCEPOLICYRESULT
     * use VIOLATION_SEVERITY, so the two names are not interchangeable in lookups.
     */
    public static final String SEVERITY = "SEVERITY";
    public static final int SEVERITY_IDX =2;
    public static final String VIOLATION_MESSAGE = "VIOLATION_MESSAGE";
    public static final int VIOLATION_MESSAGE_IDX =3;
    public static final String REMEDIATION_CONFIGLET_ID = "REMEDIATION_CONFIGLET_ID";
    public static final int REMEDIATION_CONFIGLET_ID_IDX =4;
    public static final String REMEDIATION_STEP = "REMEDIATION_STEP";
    public static final int REMEDIATION_STEP_IDX =5;
  }
