/*
 * Gives the table name and four column names with 1-based positions.
 */
package com.adventnet.ncm;

public final class NCMCONTROLLERCREDENTIALS
{
    private NCMCONTROLLERCREDENTIALS() {}
    public static final String TABLE = "NCMControllerCredentials";

    public static final String CREDENTIAL_ID = "CREDENTIAL_ID";
    public static final int CREDENTIAL_ID_IDX = 1;

    /**
     * Uses the same string as the first column of NCMCONTROLLERS, where it sits at position 1
     * rather than 2.
     */
    public static final String CONTROLLER_ID = "CONTROLLER_ID";
    public static final int CONTROLLER_ID_IDX = 2;

    public static final String CREDENTIAL_NAME = "CREDENTIAL_NAME";
    public static final int CREDENTIAL_NAME_IDX = 3;

    public static final String CREDENTIAL_VALUE = "CREDENTIAL_VALUE";
    public static final int CREDENTIAL_VALUE_IDX = 4;
}
