/*
 * Gives the table name and five column names, EXECUTIONID through IS_HIDDEN, at positions 1 to 5.
 */
package com.adventnet.ncm;

public final class NCMCONFIGLETVARIABLEAUDIT
{
    private NCMCONFIGLETVARIABLEAUDIT() {}
    public static final String TABLE = "NCMConfigletVariableAudit";

    public static final String EXECUTIONID = "EXECUTIONID";
    public static final int EXECUTIONID_IDX = 1;

    public static final String NAME = "NAME";
    public static final int NAME_IDX = 2;

    /**
     * NAME, TYPE and IS_HIDDEN also appear in NCMCONFIGLETVARIABLES, but at positions 3, 9 and 6
     * there instead of 2, 3 and 5.
     */
    public static final String TYPE = "TYPE";
    public static final int TYPE_IDX = 3;

    public static final String VALUE = "VALUE";
    public static final int VALUE_IDX = 4;

    public static final String IS_HIDDEN = "IS_HIDDEN";
    public static final int IS_HIDDEN_IDX = 5;
}
