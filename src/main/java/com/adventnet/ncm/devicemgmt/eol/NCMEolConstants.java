/*
 * Holds the string keys, file paths, report names and status groupings used by the EOL feature.
 * Every field in an interface is implicitly public, static and final, so each one is a shared
 * constant for any class that references or implements it. The path constants are built by string
 * concatenation when the interface is initialised. The status arrays group NCMDeviceEolStatus
 * names into sets that other code can test against.
 */
package com.adventnet.ncm.devicemgmt.eol;

import com.adventnet.ncm.devicemgmt.eol.model.NCMDeviceEolStatus;
import com.adventnet.ncm.externaldb.externalDbSync.constants.NCMExternalDbSyncConstants;
import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface NCMEolConstants {
	
	/**
	 * Same file name appears in the sync temp path below.
	 */
	public final String DAT_FILE_NAME = "EOLDATA.dat";
	/**
	 * Built from the shared sync temp folder; for example, a folder of T gives T/eol, then
	 * T/eol/eol_dump, and finally T/eol/eol_dump/EOLDATA.dat for SYNC_DAT_PATH_TEMP.
	 */
	public final String SYNC_TEMP_LOC = NCMExternalDbSyncConstants.SYNC_TEMP_FOLDER_LOC+File.separator+"eol";
	public final String EOL_SYNC_TEMP_LOC = SYNC_TEMP_LOC+File.separator+"eol_dump";
	public final String SYNC_DAT_PATH_TEMP = EOL_SYNC_TEMP_LOC+File.separator+DAT_FILE_NAME;
	/**
	 * Sits in the same eol_dump temp folder as the dat file.
	 */
	public final String SYNC_SIGN_PATH_TEMP = EOL_SYNC_TEMP_LOC+File.separator+"digitalSign.enc";
	
	/**
	 * Resolves to SERVER_HOME/conf/ncm/eol; the dump, fix and checksum file paths below all sit in
	 * this folder.
	 */
	public final String EOL_FILES_LOC = NCMServerUtil.SERVER_HOME + File.separator + "conf" + File.separator + "ncm" + File.separator + "eol";
	public final String DUMP_DAT_PATH = EOL_FILES_LOC + File.separator + "eol_dump.dat";
	public final String FIX_DATA_PATH = EOL_FILES_LOC + File.separator + "fix.dat";
	/**
	 * A fixed literal for the bundled dump, kept beside OFFLINE_DUMP_CHECKSUM_LOC, which names a
	 * checksum file path instead.
	 */
	public final String BUNDLED_DUMP_CHECKSUM_VALUE = "X+Gnif4bOen0CMiEebeTqxtV7wPLmfjUojpUYMYIRc7EsicahMwNmjVXhjcDbYEf";
	public final String OFFLINE_DUMP_CHECKSUM_LOC = EOL_FILES_LOC + File.separator + "checksum.txt";
	
	public final String VENDOR = "vendor";
	public final String MODEL = "model";
	public final String DAYS_UNTIL_EOL = "daysUntilEol";
	public final String CATEGORY = "category";
	public final String TOTAL_DEVICES = "totalDevices";
	/**
	 * Unlike the camel-case keys around it, these count keys are upper case; code that reads them
	 * must use these exact strings.
	 */
	public final String REPLACEMENT_AVAIL_COUNT = "REPLACEMENT_AVAIL_COUNT";
	public final String REPLACEMENT_NOT_AVAIL_COUNT = "REPLACEMENT_NOT_AVAIL_COUNT";
	public final String NOT_ACTIVE_DEVICES_COUNT = "NOTACTIVE";
        public final String VERIFIED_DEVICES_COUNT = "VERIFIED";
	public final String LAST_DATE_OF_SUPPORT = "lastDateOfSupport";	
	public final String UPCOMING_EOL_DEVICES = "upcomingEolDevices";
	/**
	 * Two short source markers, "dump" and "db", kept as plain strings.
	 */
	public final String DUMP = "dump";
	public final String DB = "db";
	
	/**
	 * A SimpleDateFormat-style pattern; for example, a date renders as 05-Mar-2024 with a day, an
	 * abbreviated month and a four-digit year.
	 */
	public final String EOL_DATE_FORMAT = "dd-MMM-yyyy";
	
	public final String DG_ID = "DG_ID";
	public final String EOL_STATUS_PARAM = "eolStatus";
	public final String VENDOR_LIST_PARAM = "vendor_name";
	public final String DEVICE_TEMPLATE_NAME_LIST_PARAM = "dt_name";
	public final String SERIES_LIST_PARAM = "series";
	/**
	 * Holds the same string, "model", as MODEL, so either constant matches the same key.
	 */
	public final String MODEL_LIST_PARAM = "model";
	public final String END_OF_SALE_PARAM = "eo_sale";
	public final String LAST_DATE_OF_SUPPORT_PARAM = "eo_support";
	public final String REPLACEMENT_PRODUCT_LIST_PARAM = "replacement_product";
	
	/**
	 * Keys with a capitalised first letter, such as HostName and IpAddress, differ from the
	 * camel-case list keys further down; the two sets are not interchangeable.
	 */
	public final String ID_KEY = "id";
	public final String EOL_ID_KEY = "eolid";
	public final String HOSTNAME_KEY = "HostName";
	public final String IP_ADDRESS_KEY = "IpAddress";
	public final String MODEL_KEY = "Model"; 
	public final String SERIES_KEY = "Series";
	public final String DEVICE_TEMPLATE_KEY = "DeviceTemplate";
	public final String VENDOR_KEY = "Vendor";
	public final String END_OF_SALE_KEY = "EndOfSale";
	public final String LAST_DATE_OF_SUPPORT_KEY = "LastDateOfSupport";
	public final String REPLACEMENT_PRODUCT_KEY = "ReplacementProduct";
	public final String PROBE_NAME_KEY = "ProbeName";
	
	public final String ROWS_KEY = "rows";
	public final String HOSTNAME_LIST = "hostNameList";
	public final String IP_ADDRESS_LIST = "ipAddressList";
	public final String VENDOR_LIST = "vendorList";
	public final String DEVICE_TEMPLATE_LIST = "deviceTemplateList";
	public final String SERIES_LIST = "seriesList";
	public final String MODEL_LIST = "modelList";
        public final String REPLACEMENT_PRODUCT_LIST = "replacementProductList";
	public final String DATA_KEY = "data";
	public final String IS_SUCCESS_KEY = "isSuccess";
	
	public final String MULTI_SELECT_FILTER = "multiSelect";
	public final String RADIO_FILTER = "radio";
	public final String NAME_KEY = "name";
	public final String VALUE_KEY = "value";
	public final String FILTER_TYPE_KEY = "filterType";
	public final String OPTIONS_KEY = "options";
	public final String IS_TIME_FILTER = "isTimeFilter";
	
	public final String NA = "NA";
	
	public final String API_PARAM = "apiParam";
	public final String EOL_FILTERS = "eolFilters";
	
	public final String DEVICE_TEMPLATE = "deviceTemplate";
	public final String DEVICE_COUNT = "deviceCount";
        public final String EXPIRED_KEY = "expired";
        public final String SALE_DISCONTINUED_KEY = "sale_discontinued";
        public final String ANNOUNCED_KEY = "announced";
        public final String UNVERIFIED_KEY = "unverified";
        public final String ACTIVE_KEY = "active";
        /**
         * Display names are dotted resource keys rather than finished text; each one pairs with
         * the lower-case status key of the same name above.
         */
        public final String EXPIRED_DISPLAY_NAME = "ncm.eol.expired";
        public final String ANNOUNCED_DISPLAY_NAME = "ncm.eol.announced";
        public final String SALE_DISCONTINUED_DISPLAY_NAME = "ncm.eol.sale.discontinued";
        public final String ACTIVE_DISPLAY_NAME = "ncm.eol.active";
        public final String UNVERIFIED_DISPLAY_NAME = "ncm.eol.unverified";
        
        /**
         * Each period key here pairs with the dotted resource key of the same period in the next
         * group.
         */
        public final String BEFORE_CURRENT_DATE_KEY = "before_current_date";
        public final String WITHIN_3_MONTHS_KEY = "within_3_months";
        public final String WITHIN_3_TO_6_MONTHS_KEY = "within_3_to_6_months";
        public final String WITHIN_6_TO_9_MONTHS_KEY = "within_6_to_9_months";
        public final String WITHIN_9_TO_12_MONTHS_KEY = "within_9_to_12_months";
        public final String BEYOND_1_YEAR_KEY = "beyond_1_year";
        
        public final String BEFORE_CURRENT_DATE = "ncm.eol.period.before.current.date";
        public final String WITHIN_3_MONTHS = "ncm.eol.period.within.3.months";
        public final String WITHIN_3_TO_6_MONTHS = "ncm.eol.period.within.3.to.6.months";
        public final String WITHIN_6_TO_9_MONTHS = "ncm.eol.period.within.6.to.9.months";
        public final String WITHIN_9_TO_12_MONTHS = "ncm.eol.period.within.9.to.12.months";
        public final String BEYOND_1_YEAR = "ncm.eol.period.beyond.1.year";
        
        public final String MIGRATION_IS_NULL_COUNT = "MigrationIsNullCount";
        
        public final String MIGRATION_IS_NULL = "MigrationIsNull";
        /**
         * Column name in Table__Column form, naming the MigrationProductName column of
         * NCMEolMigrationProduct.
         */
        public final String REPLACEMENT_PRODUCT_COLUMN = "NCMEolMigrationProduct__MigrationProductName";
        public final String HAS_INCOMPLETE_MIGRATION = "HasIncompleteMigration";
        public final String SUM = "SUM";
        
        public final String DATANOTSENT = "DATANOTSENT";
        public final String DISPLAY_NAME = "displayName";
        
        public final String COUNT = "count";
       
	public final String SORT_ORDER = "sortOrder";	
	public final String EXPIRED_DEVICES_REPORT_NAME = "ncm.report.EOLExpiredDevices";
        public final String SALE_DISCONTINUED_DEVICES_REPORT_NAME = "ncm.report.EOLSaleDiscontinuedDevices";
        public final String ANNOUNCED_DEVICES_REPORT_NAME = "ncm.report.EOLAnnouncedDevices";
        public final String UNVERIFIED_DEVICES_REPORT_NAME = "ncm.report.EOLUnverifiedDevices";
        public final String ACTIVE_DEVICES_REPORT_NAME = "ncm.report.EOLActiveDevices";
        public final String ENDOFSALETABLE = "ENDOFSALE";
        public final String LASTDATEOFSUPPORTTABLE = "LASTDATEOFSUPPORT";
        public final String ENDOFSALEDATE = "ENDOFSALEDATE";
        /**
         * Holds the same string as LASTDATEOFSUPPORTTABLE, so the table name and the date column
         * name are written the same way.
         */
        public final String LASTDATEOFSUPPORT = "LASTDATEOFSUPPORT";
        public final String ENDOFSALETABLEID = "ENDOFSALEID";
        public final String LASTDATEOFSUPPORTTABLEID = "LASTDATEOFSUPPORTID";
        public final String MAX_DATEID = "MAX_DATEID";
        
	/**
	 * Known statuses are EXPIRED, SALE_DISCONTINUED and ANNOUNCED; unknown statuses are UNVERIFIED
	 * and ACTIVE. The two arrays share no name.
	 */
	public final String[] EOL_KNOWN_STATUS = new String[]{NCMDeviceEolStatus.EXPIRED.name(), NCMDeviceEolStatus.SALE_DISCONTINUED.name(), NCMDeviceEolStatus.ANNOUNCED.name()};
	public final String[] EOL_UNKNOWN_STATUS = new String[]{NCMDeviceEolStatus.UNVERIFIED.name(), NCMDeviceEolStatus.ACTIVE.name()};
	/**
	 * Overlaps the upcoming group on SALE_DISCONTINUED, so a SALE_DISCONTINUED status belongs to
	 * both the data-available and upcoming sets.
	 */
	public final String[] EOL_DATA_AVAILABLE_STATUS = new String[]{NCMDeviceEolStatus.EXPIRED.name(), NCMDeviceEolStatus.SALE_DISCONTINUED.name()};
	public final String[] EOL_ANNOUNCED_STATUS = new String[]{NCMDeviceEolStatus.ANNOUNCED.name()};
	public final String[] EOL_UPCOMING_STATUS = new String[]{NCMDeviceEolStatus.ANNOUNCED.name(), NCMDeviceEolStatus.SALE_DISCONTINUED.name()};	
	/**
	 * Fixes the filter order as vendor, template, series, model, end of sale, support date and
	 * then replacement product.
	 */
	public final String[] EOL_FILTER_PARAM_ORDER = new String[]{VENDOR_LIST_PARAM, DEVICE_TEMPLATE_NAME_LIST_PARAM, SERIES_LIST_PARAM, MODEL_LIST_PARAM, END_OF_SALE_PARAM, LAST_DATE_OF_SUPPORT_PARAM, REPLACEMENT_PRODUCT_LIST_PARAM};
	/**
	 * Only the two date parameters, eo_sale and eo_support, are listed as advanced report columns.
	 */
	public final List<String> EOL_ADV_REPORT_COLUMNS = new ArrayList<String>(Arrays.asList(END_OF_SALE_PARAM, LAST_DATE_OF_SUPPORT_PARAM));
	/**
	 * Names four text-match conditions, ENDS_WITH, NOT_LIKE, STARTS_WITH and LIKE, by their string
	 * keys.
	 */
	public final List<String> EOL_ADV_REPORT_INVALID_COND_KEYS = new ArrayList<String>(Arrays.asList("ENDS_WITH", "NOT_LIKE", "STARTS_WITH", "LIKE"));
	
	/**
	 * Declared without final, yet as an interface field it is still static and final.
	 */
	public String LOAD_DUMP_DATA = "loadEolDumpData";
	
}
