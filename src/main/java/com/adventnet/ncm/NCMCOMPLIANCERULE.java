/*
 * Names the NCMComplianceRule table and its eighteen columns, each as an identifier-valued string
 * and a position from 1 to 18 in declaration order. Three of them, BLOCK_START, BLOCK_END and
 * IS_SINGLE_LINE, also appear in NCMCOMPLIANCERULEBLOCKDETAILS, at other positions.
 */
package com.adventnet.ncm;

public final class NCMCOMPLIANCERULE
  {
    private NCMCOMPLIANCERULE(){}

    public static final String TABLE = "NCMComplianceRule";
    public static final String COMPRULE_ID = "COMPRULE_ID";
    public static final int COMPRULE_ID_IDX =1;
    public static final String COMPRULE_NAME = "COMPRULE_NAME";
    public static final int COMPRULE_NAME_IDX =2;
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX =3;
    public static final String CRITERIA_TYPE = "CRITERIA_TYPE";
    public static final int CRITERIA_TYPE_IDX =4;
    public static final String VIOLATION_SEVERITY = "VIOLATION_SEVERITY";
    public static final int VIOLATION_SEVERITY_IDX =5;
    public static final String REMEDIATION_TEMPLATE_ID = "REMEDIATION_TEMPLATE_ID";
    public static final int REMEDIATION_TEMPLATE_ID_IDX =6;
    public static final String REMEDIATION_DESCR = "REMEDIATION_DESCR";
    public static final int REMEDIATION_DESCR_IDX =7;
    public static final String CREATED_BY = "CREATED_BY";
    public static final int CREATED_BY_IDX =8;
    public static final String LAST_MODIFIED_BY = "LAST_MODIFIED_BY";
    public static final int LAST_MODIFIED_BY_IDX =9;
    /**
     * BLOCK_START, BLOCK_END and IS_SINGLE_LINE sit at 10, 11 and 12 here but at 2, 3 and 4 in
     * NCMCOMPLIANCERULEBLOCKDETAILS, so each _IDX must come from the class of the table being
     * read.
     */
    public static final String BLOCK_START = "BLOCK_START";
    public static final int BLOCK_START_IDX =10;
    public static final String BLOCK_END = "BLOCK_END";
    public static final int BLOCK_END_IDX =11;
    public static final String IS_SINGLE_LINE = "IS_SINGLE_LINE";
    public static final int IS_SINGLE_LINE_IDX =12;
    public static final String IS_STANDARD = "IS_STANDARD";
    public static final int IS_STANDARD_IDX =13;
    public static final String LOGIN_ID = "LOGIN_ID";
    public static final int LOGIN_ID_IDX =14;
    public static final String MANUAL_REVIEW_REQUIRED = "MANUAL_REVIEW_REQUIRED";
    public static final int MANUAL_REVIEW_REQUIRED_IDX =15;
    public static final String IS_DISABLED = "IS_DISABLED";
    public static final int IS_DISABLED_IDX =16;
    /**
     * IS_DIST and IS_RESTRICTED close the list at 17 and 18; in NCMCOMPLIANCEPOLICY the same two
     * names are at 12 and 10.
     */
    public static final String IS_DIST = "IS_DIST";
    public static final int IS_DIST_IDX =17;
    public static final String IS_RESTRICTED = "IS_RESTRICTED";
    public static final int IS_RESTRICTED_IDX =18;
  }
