/*
 * Gives the table name and thirteen column names with consecutive 1-based positions, COLLECTION_ID
 * first and ATTEMPT_COUNT last; every name string equals its identifier.
 */
package com.adventnet.ncm;

public final class NCMHWCOLLECTOROUTPUT
{
    private NCMHWCOLLECTOROUTPUT() {}
    public static final String TABLE = "NCMHwCollectorOutput";

    public static final String COLLECTION_ID = "COLLECTION_ID";
    public static final int COLLECTION_ID_IDX = 1;

    /**
     * RESOURCE_ID has an underscore here, while NCMDEVICEEOLSTATUS spells its column RESOURCEID,
     * so the two constants are not interchangeable.
     */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;

    public static final String VENDOR = "VENDOR";
    public static final int VENDOR_IDX = 3;

    public static final String TEMPLATE_ID = "TEMPLATE_ID";
    public static final int TEMPLATE_ID_IDX = 4;

    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
    public static final int TEMPLATE_NAME_IDX = 5;

    public static final String COMMAND = "COMMAND";
    public static final int COMMAND_IDX = 6;

    public static final String SEQUENCE_ID = "SEQUENCE_ID";
    public static final int SEQUENCE_ID_IDX = 7;

    public static final String RAW_OUTPUT = "RAW_OUTPUT";
    public static final int RAW_OUTPUT_IDX = 8;

    public static final String EXECUTION_STATUS = "EXECUTION_STATUS";
    public static final int EXECUTION_STATUS_IDX = 9;

    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
    public static final int ERROR_MESSAGE_IDX = 10;

    public static final String DURATION_MS = "DURATION_MS";
    public static final int DURATION_MS_IDX = 11;

    public static final String COLLECTED_AT = "COLLECTED_AT";
    public static final int COLLECTED_AT_IDX = 12;

    /**
     * ATTEMPT_COUNT holds the highest position, 13; an appended column would take 14, and one
     * inserted earlier would shift every later index by one.
     */
    public static final String ATTEMPT_COUNT = "ATTEMPT_COUNT";
    public static final int ATTEMPT_COUNT_IDX = 13;
}
