/*
 * Names the JQGridSubTableView table and its three columns, PARENT_TABLE_ID, CHILD_TABLE_ID and
 * SUBGRIDFUNCTION, at positions 1, 2 and 3.
 */
package com.adventnet.ncm;

public final class JQGRIDSUBTABLEVIEW
  {
    private JQGRIDSUBTABLEVIEW(){}

    public static final String TABLE = "JQGridSubTableView";
    public static final String PARENT_TABLE_ID = "PARENT_TABLE_ID";
    public static final int PARENT_TABLE_ID_IDX =1;
    public static final String CHILD_TABLE_ID = "CHILD_TABLE_ID";
    public static final int CHILD_TABLE_ID_IDX =2;
    public static final String SUBGRIDFUNCTION = "SUBGRIDFUNCTION";
    public static final int SUBGRIDFUNCTION_IDX =3;
  }
