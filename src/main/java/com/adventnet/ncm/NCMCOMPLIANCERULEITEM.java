/*
 * Names the NCMComplianceRuleItem table and its six columns, each paired with a position from 1 to
 * 6 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMCOMPLIANCERULEITEM
  {
    private NCMCOMPLIANCERULEITEM(){}

    public static final String TABLE = "NCMComplianceRuleItem";
    public static final String ITEM_ID = "ITEM_ID";
    public static final int ITEM_ID_IDX =1;
    /**
     * RULE_ID is at 2 here, after ITEM_ID, not at 1 as in NCMCOMPLIANCERULEBLOCKDETAILS.
     */
    public static final String RULE_ID = "RULE_ID";
    public static final int RULE_ID_IDX =2;
    public static final String SCOPE_ID = "SCOPE_ID";
    public static final int SCOPE_ID_IDX =3;
    public static final String OPERATION_ID = "OPERATION_ID";
    public static final int OPERATION_ID_IDX =4;
    public static final String TRUE_ITEM = "TRUE_ITEM";
    public static final int TRUE_ITEM_IDX =5;
    public static final String FALSE_ITEM = "FALSE_ITEM";
    public static final int FALSE_ITEM_IDX =6;
  }
