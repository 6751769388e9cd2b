/*
 * Names the NCMCompRuleGroup table and its ten columns, each a string equal to its identifier and
 * a position from 1 to 10 following declaration order.
 */
package com.adventnet.ncm;

public final class NCMCOMPRULEGROUP
  {
    private NCMCOMPRULEGROUP(){}

    public static final String TABLE = "NCMCompRuleGroup";
    public static final String COMPRULEGROUP_ID = "COMPRULEGROUP_ID";
    public static final int COMPRULEGROUP_ID_IDX =1;
    public static final String COMPRULEGROUP_NAME = "COMPRULEGROUP_NAME";
    public static final int COMPRULEGROUP_NAME_IDX =2;
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX =3;
    /**
     * CREATED_BY and LAST_MODIFIED_BY sit at 4 and 5 here, at 6 and 7 in NCMCOMPLIANCEPOLICY, and
     * at 8 and 9 in NCMCOMPLIANCERULE.
     */
    public static final String CREATED_BY = "CREATED_BY";
    public static final int CREATED_BY_IDX =4;
    public static final String LAST_MODIFIED_BY = "LAST_MODIFIED_BY";
    public static final int LAST_MODIFIED_BY_IDX =5;
    public static final String IS_STANDARD = "IS_STANDARD";
    public static final int IS_STANDARD_IDX =6;
    public static final String IS_DISABLED = "IS_DISABLED";
    public static final int IS_DISABLED_IDX =7;
    public static final String LOGIN_ID = "LOGIN_ID";
    public static final int LOGIN_ID_IDX =8;
    /**
     * IS_DIST precedes IS_RESTRICTED, at 9 and 10, as in NCMCOMPLIANCERULE and unlike
     * NCMCOMPLIANCEPOLICY, where IS_RESTRICTED comes first.
     */
    public static final String IS_DIST = "IS_DIST";
    public static final int IS_DIST_IDX =9;
    public static final String IS_RESTRICTED = "IS_RESTRICTED";
    public static final int IS_RESTRICTED_IDX =10;
  }
