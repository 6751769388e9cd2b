/*
 * Gives the table name and five column names with 1-based positions.
 */
package com.adventnet.ncm;

public final class NCMEOLDETAILS
{
    private NCMEOLDETAILS() {}
    public static final String TABLE = "NCMEolDetails";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String SCHEMA_VERSION = "SCHEMA_VERSION";
    public static final int SCHEMA_VERSION_IDX = 2;

    public static final String FILE_VERSION = "FILE_VERSION";
    public static final int FILE_VERSION_IDX = 3;

    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 4;

    /**
     * Unlike the four upper-case names above it, this name string is mixed case,
     * "LastUpdatedTime", so its spelling comes from the value rather than the identifier.
     */
    public static final String LASTUPDATEDTIME = "LastUpdatedTime";
    public static final int LASTUPDATEDTIME_IDX = 5;
}
