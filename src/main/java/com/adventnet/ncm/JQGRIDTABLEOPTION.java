/*
 * Names the JQGridTableOption table and its three columns, TABLE_ID, NAME and VALUE, at positions
 * 1, 2 and 3.
 */
package com.adventnet.ncm;

public final class JQGRIDTABLEOPTION
  {
    private JQGRIDTABLEOPTION(){}

    public static final String TABLE = "JQGridTableOption";
    public static final String TABLE_ID = "TABLE_ID";
    public static final int TABLE_ID_IDX =1;
    public static final String NAME = "NAME";
    public static final int NAME_IDX =2;
    public static final String VALUE = "VALUE";
    public static final int VALUE_IDX =3;
  }
