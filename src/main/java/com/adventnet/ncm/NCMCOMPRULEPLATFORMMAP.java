/*
 * Holds the table name and its two column names with 1-based positions; the private constructor
 * keeps the class from being instantiated.
 */
package com.adventnet.ncm;

public final class NCMCOMPRULEPLATFORMMAP
{
    private NCMCOMPRULEPLATFORMMAP() {}
    public static final String TABLE = "NCMCompRulePlatformMap";

    public static final String RULE_ID = "RULE_ID";
    public static final int RULE_ID_IDX = 1;

    public static final String FILTER_ID = "FILTER_ID";
    public static final int FILTER_ID_IDX = 2;
}
