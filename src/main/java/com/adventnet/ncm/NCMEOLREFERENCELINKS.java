/*
 * Gives the table name and two upper-case column names, URLID at position 1 and REFERENCEURL at
 * position 2.
 */
package com.adventnet.ncm;

public final class NCMEOLREFERENCELINKS
{
    private NCMEOLREFERENCELINKS() {}
    public static final String TABLE = "NCMEolReferenceLinks";

    public static final String URLID = "URLID";
    public static final int URLID_IDX = 1;

    public static final String REFERENCEURL = "REFERENCEURL";
    public static final int REFERENCEURL_IDX = 2;
}
