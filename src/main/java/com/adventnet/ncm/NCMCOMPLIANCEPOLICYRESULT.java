/*
 * Names the NCMCompliancePolicyResult table and its eleven columns with positions 1 to 11 in
 * declaration order. Its POLICY_ID and RULE_ID names differ from the COMPPOLICY_ID and COMPRULE_ID
 * names that the policy and rule classes use, so a lookup by name must use these exact strings.
 */
package com.adventnet.ncm;

public final class NCMCOMPLIANCEPOLICYRESULT
  {
    private NCMCOMPLIANCEPOLICYRESULT(){}

    public static final String TABLE = "NCMCompliancePolicyResult";
    public static final String RESULT_ID = "RESULT_ID";
    public static final int RESULT_ID_IDX =1;
    public static final String POLICY_ID = "POLICY_ID";
    public static final int POLICY_ID_IDX =2;
    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX =3;
    public static final String RULE_ID = "RULE_ID";
    public static final int RULE_ID_IDX =4;
    public static final String VARIABLES_USED = "VARIABLES_USED";
    public static final int VARIABLES_USED_IDX =5;
    public static final String RESULT = "RESULT";
    public static final int RESULT_IDX =6;
    public static final String CONSOLIDATE_RESULT = "CONSOLIDATE_RESULT";
    public static final int CONSOLIDATE_RESULT_IDX =7;
    public static final String LAST_CHECKED_TIME = "LAST_CHECKED_TIME";
    public static final int LAST_CHECKED_TIME_IDX =8;
    public static final String IS_REMEDIATION_EXECUTED = "IS_REMEDIATION_EXECUTED";
    public static final int IS_REMEDIATION_EXECUTED_IDX =9;
    public static final String IS_REMEDIATION_PENDING = "IS_REMEDIATION_PENDING";
    public static final int IS_REMEDIATION_PENDING_IDX =10;
    /**
     * VIOLATION_SEVERITY reuses the name from NCMCOMPLIANCERULE, but there it is at position 5 and
     * here at 11.
     */
    public static final String VIOLATION_SEVERITY = "VIOLATION_SEVERITY";
    public static final int VIOLATION_SEVERITY_IDX =11;
  }
