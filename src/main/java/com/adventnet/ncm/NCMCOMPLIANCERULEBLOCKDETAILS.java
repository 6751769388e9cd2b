/*
 * Names the NCMComplianceRuleBlockDetails table and its four columns at positions 1 to 4; RULE_ID
 * is first here, whereas NCMCOMPLIANCERULEITEM and NCMCOMPLIANCERULESAMPLES put it at position 2.
 */
package com.adventnet.ncm;

public final class NCMCOMPLIANCERULEBLOCKDETAILS
  {
    private NCMCOMPLIANCERULEBLOCKDETAILS(){}

    public static final String TABLE = "NCMComplianceRuleBlockDetails";
    public static final String RULE_ID = "RULE_ID";
    public static final int RULE_ID_IDX =1;
    public static final String BLOCK_START = "BLOCK_START";
    public static final int BLOCK_START_IDX =2;
    public static final String BLOCK_END = "BLOCK_END";
    public static final int BLOCK_END_IDX =3;
    public static final String IS_SINGLE_LINE = "IS_SINGLE_LINE";
    public static final int IS_SINGLE_LINE_IDX =4;
  }
