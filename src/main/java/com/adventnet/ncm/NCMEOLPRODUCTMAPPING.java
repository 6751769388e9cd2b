/*
 * Gives the table name and two column names, ProductId at position 1 and EOLID at position 2.
 */
package com.adventnet.ncm;

public final class NCMEOLPRODUCTMAPPING
{
    private NCMEOLPRODUCTMAPPING() {}
    public static final String TABLE = "NCMEolProductMapping";

    public static final String PRODUCTID = "ProductId";
    public static final int PRODUCTID_IDX = 1;

    public static final String EOLID = "EOLID";
    public static final int EOLID_IDX = 2;
}
