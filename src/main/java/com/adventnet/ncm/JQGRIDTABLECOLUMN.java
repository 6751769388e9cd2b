/*
 * Names the JQGridTableColumn table and its three columns with positions 1 to 3; TABLE_ID and
 * COLUMN_ID reuse the column names found in JQGRIDTABLE and JQGRIDCOLUMN.
 */
package com.adventnet.ncm;

public final class JQGRIDTABLECOLUMN
  {
    private JQGRIDTABLECOLUMN(){}

    public static final String TABLE = "JQGridTableColumn";
    public static final String TAB_TO_COL_ID = "TAB_TO_COL_ID";
    public static final int TAB_TO_COL_ID_IDX =1;
    public static final String TABLE_ID = "TABLE_ID";
    public static final int TABLE_ID_IDX =2;
    public static final String COLUMN_ID = "COLUMN_ID";
    public static final int COLUMN_ID_IDX =3;
  }
