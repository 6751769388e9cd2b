/*
 * Gives the table name and four mixed-case column names with consecutive 1-based positions.
 */
package com.adventnet.ncm;

public final class NCMEOLPRODUCTDETAILS
{
    private NCMEOLPRODUCTDETAILS() {}
    public static final String TABLE = "NCMEolProductDetails";

    public static final String PRODUCTID = "ProductId";
    public static final int PRODUCTID_IDX = 1;

    /**
     * Vendor is mixed case here, while NCMHWCOLLECTOROUTPUT spells its column VENDOR.
     */
    public static final String VENDOR = "Vendor";
    public static final int VENDOR_IDX = 2;

    public static final String PRODUCT = "Product";
    public static final int PRODUCT_IDX = 3;

    public static final String PRODUCTDESC = "ProductDesc";
    public static final int PRODUCTDESC_IDX = 4;
}
