/*
 * Gives the table name and eight column names with consecutive 1-based positions, REQUEST_ID
 * first.
 */
package com.adventnet.ncm;

public final class NCMCONFIGDOWNLOADRQ
{
    private NCMCONFIGDOWNLOADRQ() {}
    public static final String TABLE = "NCMConfigDownloadRQ";

    public static final String REQUEST_ID = "REQUEST_ID";
    public static final int REQUEST_ID_IDX = 1;

    public static final String CONFIG_CONTENTS = "CONFIG_CONTENTS";
    public static final int CONFIG_CONTENTS_IDX = 2;

    public static final String DOWNLOAD_AS = "DOWNLOAD_AS";
    public static final int DOWNLOAD_AS_IDX = 3;

    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
    public static final int TEMPLATE_NAME_IDX = 4;

    public static final String BACKUP_ENABLED = "BACKUP_ENABLED";
    public static final int BACKUP_ENABLED_IDX = 5;

    public static final String FILE_IMPORT = "FILE_IMPORT";
    public static final int FILE_IMPORT_IDX = 6;

    /**
     * From this column on, positions run one lower than the same-named columns in
     * NCMCONFIGDOWNLOADINPUT, e.g. BACKUP_AFTER_TEMPLATE is 8 here and 9 there, so an index must
     * come from the class of the table actually read.
     */
    public static final String BACKUP_BEFORE_TEMPLATE = "BACKUP_BEFORE_TEMPLATE";
    public static final int BACKUP_BEFORE_TEMPLATE_IDX = 7;

    public static final String BACKUP_AFTER_TEMPLATE = "BACKUP_AFTER_TEMPLATE";
    public static final int BACKUP_AFTER_TEMPLATE_IDX = 8;
}
