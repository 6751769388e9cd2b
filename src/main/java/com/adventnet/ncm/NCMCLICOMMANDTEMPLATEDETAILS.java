/*
 * Names the NCMCliCommandTemplateDetails table and its four columns, each as a string equal to its
 * identifier and a position from 1 to 4.
 */
package com.adventnet.ncm;

public final class NCMCLICOMMANDTEMPLATEDETAILS
  {
    private NCMCLICOMMANDTEMPLATEDETAILS(){}

    public static final String TABLE = "NCMCliCommandTemplateDetails";
    public static final String CLIDETAILSID = "CLIDETAILSID";
    public static final int CLIDETAILSID_IDX =1;
    /**
     * COMMANDTEMPLATEID is at position 2 here but at 1 in NCMCOMMANDTEMPLATES, so each index must
     * come from the class of the table being read.
     */
    public static final String COMMANDTEMPLATEID = "COMMANDTEMPLATEID";
    public static final int COMMANDTEMPLATEID_IDX =2;
    public static final String EXECUTIONGROUPID = "EXECUTIONGROUPID";
    public static final int EXECUTIONGROUPID_IDX =3;
    public static final String PARSE_RECORD = "PARSE_RECORD";
    public static final int PARSE_RECORD_IDX =4;
  }
