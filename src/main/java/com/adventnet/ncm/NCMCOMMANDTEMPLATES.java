/*
 * Names the NCMCommandTemplates table and its eight columns as string constants paired with int
 * positions that follow declaration order from 1 to 8, so the last constant, IS_TEMP_IDX, is 8.
 */
package com.adventnet.ncm;

public final class NCMCOMMANDTEMPLATES
  {
    /**
     * The private constructor keeps the class from being instantiated; it exists only to hold its
     * static fields.
     */
    private NCMCOMMANDTEMPLATES(){}

    public static final String TABLE = "NCMCommandTemplates";
    public static final String COMMANDTEMPLATEID = "COMMANDTEMPLATEID";
    public static final int COMMANDTEMPLATEID_IDX =1;
    public static final String OPERATIONID = "OPERATIONID";
    public static final int OPERATIONID_IDX =2;
    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
    public static final int TEMPLATE_NAME_IDX =3;
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX =4;
    public static final String IS_DIST = "IS_DIST";
    public static final int IS_DIST_IDX =5;
    public static final String LOGIN_ID = "LOGIN_ID";
    public static final int LOGIN_ID_IDX =6;
    public static final String IS_STANDARD = "IS_STANDARD";
    public static final int IS_STANDARD_IDX =7;
    public static final String IS_TEMP = "IS_TEMP";
    public static final int IS_TEMP_IDX =8;
  }
