/*
 * Gives the table name and two column names, DATEID at position 1 and DATE at position 2.
 */
package com.adventnet.ncm;

public final class NCMEOLDATEDETAILS
{
    private NCMEOLDATEDETAILS() {}
    public static final String TABLE = "NCMEolDateDetails";

    public static final String DATEID = "DATEID";
    public static final int DATEID_IDX = 1;

    public static final String DATE = "DATE";
    public static final int DATE_IDX = 2;
}
