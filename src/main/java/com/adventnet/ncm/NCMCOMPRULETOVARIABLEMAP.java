/*
 * Names a two-column table and gives each column's string name with its 1-based position, RULE_ID
 * first and VARIABLE_ID second.
 */
package com.adventnet.ncm;

public final class NCMCOMPRULETOVARIABLEMAP
{
    private NCMCOMPRULETOVARIABLEMAP() {}
    public static final String TABLE = "NCMCompRuleToVariableMap";

    public static final String RULE_ID = "RULE_ID";
    public static final int RULE_ID_IDX = 1;

    public static final String VARIABLE_ID = "VARIABLE_ID";
    public static final int VARIABLE_ID_IDX = 2;
}
