/*
 * Names the NCMCompliancePolicy table and its fifteen columns, each given as a string whose value
 * equals its identifier and an int position. Positions run 1 to 15 in declaration order without
 * gaps, so LOGIN_ID_IDX, the last, is 15.
 */
package com.adventnet.ncm;

public final class NCMCOMPLIANCEPOLICY
  {
    private NCMCOMPLIANCEPOLICY(){}

    public static final String TABLE = "NCMCompliancePolicy";
    public static final String COMPPOLICY_ID = "COMPPOLICY_ID";
    public static final int COMPPOLICY_ID_IDX =1;
    public static final String COMPPOLICY_NAME = "COMPPOLICY_NAME";
    public static final int COMPPOLICY_NAME_IDX =2;
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX =3;
    public static final String CONFIG_TYPE = "CONFIG_TYPE";
    public static final int CONFIG_TYPE_IDX =4;
    public static final String COMPLIANCE_CRITERIA = "COMPLIANCE_CRITERIA";
    public static final int COMPLIANCE_CRITERIA_IDX =5;
    public static final String CREATED_BY = "CREATED_BY";
    public static final int CREATED_BY_IDX =6;
    public static final String LAST_MODIFIED_BY = "LAST_MODIFIED_BY";
    public static final int LAST_MODIFIED_BY_IDX =7;
    /**
     * IS_STANDARD is at 8 here, at 13 in NCMCOMPLIANCERULE and at 6 in NCMCOMPRULEGROUP; the same
     * column name needs the position from its own table's class.
     */
    public static final String IS_STANDARD = "IS_STANDARD";
    public static final int IS_STANDARD_IDX =8;
    public static final String IS_DISABLED = "IS_DISABLED";
    public static final int IS_DISABLED_IDX =9;
    public static final String IS_RESTRICTED = "IS_RESTRICTED";
    public static final int IS_RESTRICTED_IDX =10;
    public static final String POLICY_STANDARD = "POLICY_STANDARD";
    public static final int POLICY_STANDARD_IDX =11;
    /**
     * IS_DIST comes after IS_RESTRICTED here, at 12, though in NCMCOMPLIANCERULE it sits before
     * it, at 17.
     */
    public static final String IS_DIST = "IS_DIST";
    public static final int IS_DIST_IDX =12;
    public static final String IS_FAVOURITE = "IS_FAVOURITE";
    public static final int IS_FAVOURITE_IDX =13;
    public static final String AUTO_REMEDIATE = "AUTO_REMEDIATE";
    public static final int AUTO_REMEDIATE_IDX =14;
    public static final String LOGIN_ID = "LOGIN_ID";
    public static final int LOGIN_ID_IDX =15;
  }
