/*
 * Names the NCMComplianceVariable table and its seven columns as identifier-valued strings, each
 * paired with a position from 1 to 7 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMCOMPLIANCEVARIABLE
  {
    private NCMCOMPLIANCEVARIABLE(){}

    public static final String TABLE = "NCMComplianceVariable";
    public static final String VARIABLE_ID = "VARIABLE_ID";
    public static final int VARIABLE_ID_IDX =1;
    /**
     * NAME is a bare string shared with JQGRIDCOLUMN and JQGRIDTABLEOPTION, where it is also at
     * position 2; only TABLE says which table is meant.
     */
    public static final String NAME = "NAME";
    public static final int NAME_IDX =2;
    public static final String VARIABLE_TYPE = "VARIABLE_TYPE";
    public static final int VARIABLE_TYPE_IDX =3;
    public static final String DISPLAYNAME = "DISPLAYNAME";
    public static final int DISPLAYNAME_IDX =4;
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX =5;
    public static final String DEFAULT_VALUE = "DEFAULT_VALUE";
    public static final int DEFAULT_VALUE_IDX =6;
    public static final String IS_GLOBAL = "IS_GLOBAL";
    public static final int IS_GLOBAL_IDX =7;
  }
