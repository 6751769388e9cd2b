/*
 * Names the JQGridColumnGroupingView table and its six columns, each as a string equal to the
 * constant's identifier plus a position from 1 to 6.
 */
package com.adventnet.ncm;

public final class JQGRIDCOLUMNGROUPINGVIEW
  {
    private JQGRIDCOLUMNGROUPINGVIEW(){}

    public static final String TABLE = "JQGridColumnGroupingView";
    /**
     * GROUP_ID and TABLE_ID repeat the names and the positions 1 and 2 used in JQGRIDCOLUMNGROUP;
     * only the TABLE string tells the two apart.
     */
    public static final String GROUP_ID = "GROUP_ID";
    public static final int GROUP_ID_IDX =1;
    public static final String TABLE_ID = "TABLE_ID";
    public static final int TABLE_ID_IDX =2;
    public static final String GROUPFIELD = "GROUPFIELD";
    public static final int GROUPFIELD_IDX =3;
    public static final String GROUPCOLUMNSHOW = "GROUPCOLUMNSHOW";
    public static final int GROUPCOLUMNSHOW_IDX =4;
    public static final String GROUPTEXT = "GROUPTEXT";
    public static final int GROUPTEXT_IDX =5;
    public static final String GROUPCOLLAPS = "GROUPCOLLAPS";
    public static final int GROUPCOLLAPS_IDX =6;
  }
