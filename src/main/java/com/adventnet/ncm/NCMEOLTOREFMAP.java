/*
 * Gives the table name and two column names, EOLID at position 1 and URLID at position 2.
 */
package com.adventnet.ncm;

public final class NCMEOLTOREFMAP
{
    private NCMEOLTOREFMAP() {}
    public static final String TABLE = "NCMEolToRefMap";

    public static final String EOLID = "EOLID";
    public static final int EOLID_IDX = 1;

    public static final String URLID = "URLID";
    public static final int URLID_IDX = 2;
}
