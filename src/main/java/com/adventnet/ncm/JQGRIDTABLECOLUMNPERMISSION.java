/*
 * Names the JQGridTableColumnPermission table and its three columns at positions 1 to 3;
 * TAB_TO_COL_ID keeps position 1, as it has in JQGRIDTABLECOLUMN, where the same name also
 * appears.
 */
package com.adventnet.ncm;

public final class JQGRIDTABLECOLUMNPERMISSION
  {
    private JQGRIDTABLECOLUMNPERMISSION(){}

    public static final String TABLE = "JQGridTableColumnPermission";
    public static final String TAB_TO_COL_ID = "TAB_TO_COL_ID";
    public static final int TAB_TO_COL_ID_IDX =1;
    public static final String PERMISSION_ID = "PERMISSION_ID";
    public static final int PERMISSION_ID_IDX =2;
    public static final String NEGATE = "NEGATE";
    public static final int NEGATE_IDX =3;
  }
