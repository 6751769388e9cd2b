/*
 * Gives the table name and three column names with 1-based positions.
 */
package com.adventnet.ncm;

public final class NCMEOLDATA
{
    private NCMEOLDATA() {}
    public static final String TABLE = "NCMEoldata";

    public static final String EOLID = "EOLID";
    public static final int EOLID_IDX = 1;

    /**
     * These name strings are mixed case, so the exact spelling comes from the value, not the
     * identifier.
     */
    public static final String ENDOFSALEDATEID = "EndOfSaleDateId";
    public static final int ENDOFSALEDATEID_IDX = 2;

    public static final String LASTDATEOFSUPPORTID = "LastDateOfSupportId";
    public static final int LASTDATEOFSUPPORTID_IDX = 3;
}
