/*
 * Gives the table name and two column names, CATEGORYID at position 1 and CATEGORY at position 2.
 */
package com.adventnet.ncm;

public final class NCMDEVICECATEGORY
{
    private NCMDEVICECATEGORY() {}
    public static final String TABLE = "NCMDeviceCategory";

    public static final String CATEGORYID = "CATEGORYID";
    public static final int CATEGORYID_IDX = 1;

    public static final String CATEGORY = "CATEGORY";
    public static final int CATEGORY_IDX = 2;

}
