/*
 * Gives the table name and three column names with 1-based positions.
 */
package com.adventnet.ncm;

public final class NCMDEVICEEOLSTATUS
{
    private NCMDEVICEEOLSTATUS() {}
    public static final String TABLE = "NCMDeviceEolStatus";

    public static final String RESOURCEID = "RESOURCEID";
    public static final int RESOURCEID_IDX = 1;

    /**
     * EOLID is second here but first in NCMEOLDATA.
     */
    public static final String EOLID = "EOLID";
    public static final int EOLID_IDX = 2;

    public static final String EOL_STATUS = "EOL_STATUS";
    public static final int EOL_STATUS_IDX = 3;
}
