/*
 * Gives the table name and nine column names with consecutive 1-based positions; every name string
 * equals its identifier.
 */
package com.adventnet.ncm;

public final class NCMCONFIGDOWNLOADINPUT
{
    private NCMCONFIGDOWNLOADINPUT() {}
    public static final String TABLE = "NCMConfigDownloadInput";

    public static final String INSTANCEID = "INSTANCEID";
    public static final int INSTANCEID_IDX = 1;

    public static final String CONFIG_CONTENTS = "CONFIG_CONTENTS";
    public static final int CONFIG_CONTENTS_IDX = 2;

    /**
     * Spelled DOWNLOADAS here, while NCMCONFIGDOWNLOADRQ spells the matching column DOWNLOAD_AS,
     * so the two constants are not interchangeable.
     */
    public static final String DOWNLOADAS = "DOWNLOADAS";
    public static final int DOWNLOADAS_IDX = 3;

    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
    public static final int TEMPLATE_NAME_IDX = 4;

    public static final String BACKUP_ENABLED = "BACKUP_ENABLED";
    public static final int BACKUP_ENABLED_IDX = 5;

    public static final String FILE_IMPORT = "FILE_IMPORT";
    public static final int FILE_IMPORT_IDX = 6;

    /**
     * FILENAME has no counterpart in NCMCONFIGDOWNLOADRQ, which is why the two backup-template
     * columns sit at 8 and 9 here but at 7 and 8 there.
     */
    public static final String FILENAME = "FILENAME";
    public static final int FILENAME_IDX = 7;

    public static final String BACKUP_BEFORE_TEMPLATE = "BACKUP_BEFORE_TEMPLATE";
    public static final int BACKUP_BEFORE_TEMPLATE_IDX = 8;

    public static final String BACKUP_AFTER_TEMPLATE = "BACKUP_AFTER_TEMPLATE";
    public static final int BACKUP_AFTER_TEMPLATE_IDX = 9;
}
