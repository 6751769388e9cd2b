/*
 * Names the JQGridColumnGroup table and its five columns as string constants, each paired with a
 * position counting from 1 in declaration order.
 */
package com.adventnet.ncm;

public final class JQGRIDCOLUMNGROUP
  {
    private JQGRIDCOLUMNGROUP(){}

    public static final String TABLE = "JQGridColumnGroup";
    public static final String GROUP_ID = "GROUP_ID";
    public static final int GROUP_ID_IDX =1;
    /**
     * TABLE_ID sits at position 2 here but at 1 in JQGRIDTABLE, so a position is only valid
     * against its own table.
     */
    public static final String TABLE_ID = "TABLE_ID";
    public static final int TABLE_ID_IDX =2;
    public static final String STARTCOLUMNNAME = "STARTCOLUMNNAME";
    public static final int STARTCOLUMNNAME_IDX =3;
    public static final String NO_OFCOLUMNS = "NO_OFCOLUMNS";
    public static final int NO_OFCOLUMNS_IDX =4;
    public static final String TITLETEXT = "TITLETEXT";
    public static final int TITLETEXT_IDX =5;
  }
