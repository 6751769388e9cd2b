/*
 * Gives the table name and fifteen column names with consecutive 1-based positions; EOLID is the
 * only all-upper-case name string.
 */
package com.adventnet.ncm;

public final class NCMEOLDATAADDITIONALINFO
{
    private NCMEOLDATAADDITIONALINFO() {}
    public static final String TABLE = "NCMEoldataAdditionalInfo";

    public static final String EOLID = "EOLID";
    public static final int EOLID_IDX = 1;

    /**
     * From here on each name string is mixed case while its identifier is all upper case, e.g.
     * ENDOFSVCATTACHDATEID holds "EndOfSvcAttachDateId", so code needing the exact spelling must
     * use the constant's value rather than rebuild it from the identifier.
     */
    public static final String EOXEXTERNALANNOUNCEMENTDATEID = "EOXExternalAnnouncementDateId";
    public static final int EOXEXTERNALANNOUNCEMENTDATEID_IDX = 2;

    public static final String ENDOFSWMAINTENANCERELEASESID = "EndOfSWMaintenanceReleasesId";
    public static final int ENDOFSWMAINTENANCERELEASESID_IDX = 3;

    public static final String ENDOFSECURITYVULSUPPORTDATEID = "EndOfSecurityVulSupportDateId";
    public static final int ENDOFSECURITYVULSUPPORTDATEID_IDX = 4;

    public static final String ENDOFROUTINEFAILUREANALYSISDATEID = "EndOfRoutineFailureAnalysisDateId";
    public static final int ENDOFROUTINEFAILUREANALYSISDATEID_IDX = 5;

    public static final String ENDOFSERVICECONTRACTRENEWALID = "EndOfServiceContractRenewalId";
    public static final int ENDOFSERVICECONTRACTRENEWALID_IDX = 6;

    public static final String ENDOFSVCATTACHDATEID = "EndOfSvcAttachDateId";
    public static final int ENDOFSVCATTACHDATEID_IDX = 7;

    public static final String LASTDATEFORSWBUGFIXESID = "LastDateForSWBugFixesId";
    public static final int LASTDATEFORSWBUGFIXESID_IDX = 8;

    /**
     * The identifier keeps the digits of the name string and upper-cases only the letters, so
     * "LastDateFor24x7TACSupportId" becomes LASTDATEFOR24X7TACSUPPORTID.
     */
    public static final String LASTDATEFOR24X7TACSUPPORTID = "LastDateFor24x7TACSupportId";
    public static final int LASTDATEFOR24X7TACSUPPORTID_IDX = 9;

    public static final String LASTDAYFORHWRMAREQUESTSID = "LastDayForHwRMARequestsId";
    public static final int LASTDAYFORHWRMAREQUESTSID_IDX = 10;

    public static final String ENDOFNEWFEATURESUPPORTID = "EndOfNewFeatureSupportId";
    public static final int ENDOFNEWFEATURESUPPORTID_IDX = 11;

    public static final String LASTDAYFORADDINGNEWCLOUDSERVICEID = "LastDayForAddingNewCloudServiceId";
    public static final int LASTDAYFORADDINGNEWCLOUDSERVICEID_IDX = 12;

    public static final String LASTDAYFORWARRANTYCONVERTID = "LastDayForWarrantyConvertId";
    public static final int LASTDAYFORWARRANTYCONVERTID_IDX = 13;

    public static final String SAMEDAYSUPPORTDISCONTINUEDID = "SameDaySupportDiscontinuedId";
    public static final int SAMEDAYSUPPORTDISCONTINUEDID_IDX = 14;

    /**
     * The last of the fifteen positions; an appended column would take 16, while one inserted
     * earlier would shift every later index by one.
     */
    public static final String NEXTDAYSUPPORTDISCONTINUEDID = "NextDaySupportDiscontinuedId";
    public static final int NEXTDAYSUPPORTDISCONTINUEDID_IDX = 15;
}
