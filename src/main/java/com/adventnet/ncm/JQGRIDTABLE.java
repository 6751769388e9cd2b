/*
 * Names the JQGridTable table and its five columns, each with a position counted from 1. TABLE_ID
 * is first here, at position 1, while JQGRIDTABLECOLUMN and JQGRIDCOLUMNGROUP put the same column
 * name at position 2.
 */
package com.adventnet.ncm;

public final class JQGRIDTABLE
  {
    private JQGRIDTABLE(){}

    public static final String TABLE = "JQGridTable";
    public static final String TABLE_ID = "TABLE_ID";
    public static final int TABLE_ID_IDX =1;
    public static final String TABLENAME = "TABLENAME";
    public static final int TABLENAME_IDX =2;
    public static final String APIURL = "APIURL";
    public static final int APIURL_IDX =3;
    public static final String REMOTE = "REMOTE";
    public static final int REMOTE_IDX =4;
    public static final String ONSELECTFUNCTION = "ONSELECTFUNCTION";
    public static final int ONSELECTFUNCTION_IDX =5;
  }
