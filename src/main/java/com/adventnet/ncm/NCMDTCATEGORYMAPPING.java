/*
 * Gives the table name and two column names; CATEGORYID has the same string as in
 * NCMDEVICECATEGORY but sits at 2, not 1.
 */
package com.adventnet.ncm;

public final class NCMDTCATEGORYMAPPING
{
    private NCMDTCATEGORYMAPPING() {}
    public static final String TABLE = "NCMDTCategoryMapping";

    public static final String DEVICETEMPLATEID = "DEVICETEMPLATEID";
    public static final int DEVICETEMPLATEID_IDX = 1;

    public static final String CATEGORYID = "CATEGORYID";
    public static final int CATEGORYID_IDX = 2;

}
