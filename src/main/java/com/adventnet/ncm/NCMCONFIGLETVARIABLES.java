/*
 * Gives the table name and nine column names with consecutive 1-based positions; the constructor
 * is private, so only the static constants are used.
 */
package com.adventnet.ncm;

public final class NCMCONFIGLETVARIABLES
{
    private NCMCONFIGLETVARIABLES() {}
    public static final String TABLE = "NCMConfigletVariables";

    /**
     * A column placed between existing ones would force renumbering every later _IDX value, while
     * a column appended after TYPE simply takes position 10.
     */
    public static final String VARIABLE_ID = "VARIABLE_ID";
    public static final int VARIABLE_ID_IDX = 1;

    public static final String CONFIGLETID = "CONFIGLETID";
    public static final int CONFIGLETID_IDX = 2;

    public static final String NAME = "NAME";
    public static final int NAME_IDX = 3;

    public static final String DISPLAYNAME = "DISPLAYNAME";
    public static final int DISPLAYNAME_IDX = 4;

    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX = 5;

    public static final String IS_HIDDEN = "IS_HIDDEN";
    public static final int IS_HIDDEN_IDX = 6;

    public static final String DEFAULT_VALUE = "DEFAULT_VALUE";
    public static final int DEFAULT_VALUE_IDX = 7;

    public static final String VALUE_DATA_TYPE = "VALUE_DATA_TYPE";
    public static final int VALUE_DATA_TYPE_IDX = 8;

    public static final String TYPE = "TYPE";
    public static final int TYPE_IDX = 9;
}
