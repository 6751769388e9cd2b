/*
 * Gives the table name and six column names with consecutive 1-based positions, CONTROLLER_ID
 * through CONTROLLER_TEMPLATE.
 */
package com.adventnet.ncm;

public final class NCMCONTROLLERS
{
    private NCMCONTROLLERS() {}
    public static final String TABLE = "NCMControllers";

    public static final String CONTROLLER_ID = "CONTROLLER_ID";
    public static final int CONTROLLER_ID_IDX = 1;

    /**
     * Static final String and int fields set from literals are compile-time constants, so classes
     * that use them hold copies of the values and must be recompiled when a name or position here
     * changes.
     */
    public static final String PROTOCOL = "PROTOCOL";
    public static final int PROTOCOL_IDX = 2;

    public static final String IP_ADDRESS = "IP_ADDRESS";
    public static final int IP_ADDRESS_IDX = 3;

    public static final String PORT = "PORT";
    public static final int PORT_IDX = 4;

    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX = 5;

    public static final String CONTROLLER_TEMPLATE = "CONTROLLER_TEMPLATE";
    public static final int CONTROLLER_TEMPLATE_IDX = 6;
}
