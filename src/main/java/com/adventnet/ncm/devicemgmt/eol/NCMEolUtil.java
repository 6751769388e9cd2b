/*
 * Builds and runs the database queries behind device end-of-life (EOL) reports and dashboards, and
 * shapes their results for the UI. The query builders start from NCMResource and chain joins to
 * the EOL status table, the EOL data table, two aliased date-detail joins (end of sale and last
 * date of support), and the migration map, details and product tables. addMigrationJoin starts
 * from NCMEoldata, so the EOL joins must already be in the query. Count and lookup methods run
 * these queries through RelationalAPI or Persistence and close their data set and connection in
 * finally blocks. Other helpers build filter options, classify the time left until end of support,
 * and format filter labels for reports; instance methods go through a lazily created singleton.
 */
package com.adventnet.ncm.devicemgmt.eol;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.PagingContext;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.eol.model.NCMDeviceEolStatus;
import com.adventnet.ncm.devicemgmt.eol.model.NCMEolDevice;
import com.adventnet.ncm.devicemgmt.eol.model.NCMEolSummary;
import com.adventnet.ncm.devicemgmt.eol.model.NCMEolTimePeriod;
import com.adventnet.ncm.devicemgmt.eol.model.NCMEolTimePeriodCount;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmEolInfo;
import com.adventnet.ncm.devicemgmt.model.NCMFilterOption;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbSyncStatus;
import com.adventnet.ncm.externaldb.modules.eol.NCMEolSyncUtil;
import com.adventnet.ncm.reporting.utils.NCMInventoryColumnMgr;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMDateUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class NCMEolUtil {

    private static final Logger LOGGER = Logger.getLogger(NCMEolUtil.class.getName());

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * instance to threads that read the field without taking the lock.
     */
    private static volatile NCMEolUtil instance = null;

    /**
     * Checks once without the lock for the common case, then again inside the class lock, so two
     * threads racing on the first call still create only one instance.
     */
    public static NCMEolUtil getInstance() {
        if (instance == null) {
            synchronized (NCMEolUtil.class) {
                if (instance == null) {
                    instance = new NCMEolUtil();
                }
            }
        }
        return instance;
    }
    /**
     * Five core threads shared by the whole class. startupChangesWithDelay submits its one-shot
     * task here, and getScheduledExecutor hands the same pool to callers.
     */
    private static final ScheduledThreadPoolExecutor SCHEDULED_THREAD_POOL_EXECUTOR = new ScheduledThreadPoolExecutor(5);

    public static ScheduledThreadPoolExecutor getScheduledExecutor() {
        return SCHEDULED_THREAD_POOL_EXECUTOR;
    }

    public static void startupChangesWithDelay() {
        // Runs startupChanges once, 50 ms later on a pool thread, so the caller returns at once
        // instead of waiting on the file and sync-status work.
        getScheduledExecutor().schedule(() -> startupChanges(), 50, TimeUnit.MILLISECONDS);
    }

    /**
     * Clears EOL state left over from an earlier run. It removes the dump file at
     * NCMEolConstants.DUMP_DAT_PATH and, if the sync status still reads in progress, records it as
     * FAILURE so no sync appears to be running. Both steps share one try block, so an exception
     * while deleting the file skips the sync-status reset, and the exception is only logged.
     */
    public static void startupChanges() {
        try {
            File datFile = new File(NCMEolConstants.DUMP_DAT_PATH);
            if (datFile.exists()) {
                // The boolean result of delete is not checked, so a file that cannot be removed
                // leaves no trace in the log.
                datFile.delete();
            }

            if (NCMEolSyncUtil.getInstance().isSyncInProgress()) {
                NCMEolSyncUtil.getInstance().updateSyncStatus(NCMExternalDbSyncStatus.FAILURE);
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "######## Exception while deleting eol file folder",e);
        }
    }

    /**
     * Adds the migration joins and an aggregated MigrationProductName column to a query that must
     * already join NCMEoldata, because addMigrationJoin starts its first join there. The product
     * name is aggregated with minimum() and the GROUP BY covers the existing select columns, so a
     * device whose EOL record maps to several replacement products still yields one row, carrying
     * the smallest name. Example: products 'B' and 'A' for one device give a single row with 'A'.
     */
    public static void addEolReplacementQuery(SelectQuery sQuery, boolean isIncludeNullReplacement) {
        // The select list is read before the aggregate column is added, and this list is what the
        // GROUP BY at the end is built from.
        List<Column> selectColumns = sQuery.getSelectColumns();

        NCMEolUtil.getInstance().addMigrationJoin(sQuery);

        // When nulls are not wanted, a criterion comparing MigrationId with null is ANDed onto the
        // existing criteria instead of replacing them.
        if (!isIncludeNullReplacement) {
            Criteria replacementCri = new Criteria(new Column("NCMEolMigrationDetailsMap", "MigrationId"), null, 1);
            sQuery.setCriteria(RESTApiQueryUtil.getCriteria(sQuery.getCriteria(), replacementCri));
        }

        Column migrationProductName = new Column("NCMEolMigrationProduct", "MigrationProductName").minimum();
        migrationProductName.setColumnAlias("MigrationProductName");
        sQuery.addSelectColumn(migrationProductName);
        // Replaces any earlier GROUP BY on the query with one over the original select columns.
        sQuery.setGroupByClause(new GroupByClause(selectColumns));
    }

    /**
     * Builds the per-status device report query with device name, address, vendor, template,
     * series and model, plus the EOL id and both EOL dates unless the status is UNVERIFIED. A null
     * status skips the status criterion but still adds the EOL date joins, because
     * !UNVERIFIED.equals(null) is true.
     */
    public static SelectQuery getEolSelectQuery(NCMDeviceEolStatus eolStatus) {
        SelectQuery sQuery = new SelectQueryImpl(new Table("NCMResource"));
        sQuery.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
        sQuery.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        sQuery.addSelectColumn(new Column("NCMResource", "ADDRESS"));
        sQuery.addSelectColumn(new Column("NCMVendor", "DISPLAYNAME"));
        sQuery.addSelectColumn(new Column("NCMDeviceTemplate", "DISPLAYNAME", NCMEolConstants.DEVICE_TEMPLATE));
        sQuery.addSelectColumn(new Column("NCMResource", "SERIES"));
        sQuery.addSelectColumn(new Column("NCMResource", "MODEL"));

        sQuery.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        sQuery.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
        sQuery.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2));
        sQuery.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
        sQuery.addJoin(new Join("NCMResource", "NCMDeviceEolStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));

        // For UNVERIFIED, the EOL id, the date columns and their joins are left out, so those rows
        // carry only device columns.
        if (!NCMDeviceEolStatus.UNVERIFIED.equals(eolStatus)) {
            sQuery.addSelectColumn(new Column("NCMEoldata", "EOLID"));
            sQuery.addSelectColumn(new Column(NCMEolConstants.ENDOFSALETABLE, "DATE", NCMEolConstants.ENDOFSALEDATE));
            sQuery.addSelectColumn(new Column(NCMEolConstants.LASTDATEOFSUPPORTTABLE, "DATE", NCMEolConstants.LASTDATEOFSUPPORT));

            sQuery.addJoin(new Join("NCMDeviceEolStatus", "NCMEoldata", new String[]{"EOLID"}, new String[]{"EOLID"}, 2));
            // NCMEolDateDetails is joined twice under two aliases, once on EndOfSaleDateId and
            // once on LastDateOfSupportId, so both dates can be selected from the same table in
            // one row.
            sQuery.addJoin(new Join("NCMEoldata", "NCMEolDateDetails", new String[]{"EndOfSaleDateId"}, new String[]{"DATEID"}, "NCMEoldata", NCMEolConstants.ENDOFSALETABLE, 1));
            sQuery.addJoin(new Join("NCMEoldata", "NCMEolDateDetails", new String[]{"LastDateOfSupportId"}, new String[]{"DATEID"}, "NCMEoldata", NCMEolConstants.LASTDATEOFSUPPORTTABLE, 1));
        }
        if (eolStatus != null) {
            // The status is matched by its toString() form and ANDed with whatever criteria the
            // query already has.
            sQuery.setCriteria(RESTApiQueryUtil.getCriteria(sQuery.getCriteria(), new Criteria(new Column("NCMDeviceEolStatus", "EOL_STATUS"), eolStatus.toString(), 0, false)));
        }
        return sQuery;
    }

    /**
     * eolStatus must be non-null: equals is called on it, so null throws NullPointerException.
     * getFilterList depends on this check to decide which filters to show.
     */
    public static boolean isActiveOrUnVerifiedEolStatus(NCMDeviceEolStatus eolStatus) {
        return eolStatus.equals(NCMDeviceEolStatus.ACTIVE) || eolStatus.equals(NCMDeviceEolStatus.UNVERIFIED);
    }

    /**
     * Each of the seven lists is a TreeSet ordered by name, ignoring case, so option lists come
     * out alphabetical. The comparator also defines equality, so 'Cisco' and 'cisco' collapse into
     * whichever was added first.
     */
    public static HashMap<String, TreeSet<NCMFilterOption>> getDefaultEolFilterData() {
        HashMap<String, TreeSet<NCMFilterOption>> filterData = new HashMap<>();

        Comparator<NCMFilterOption> nameComparator = Comparator.comparing(
                NCMFilterOption::getName,
                String.CASE_INSENSITIVE_ORDER
        );

        filterData.put(NCMEolConstants.VENDOR_LIST, new TreeSet<>(nameComparator));
        filterData.put(NCMEolConstants.DEVICE_TEMPLATE_LIST, new TreeSet<>(nameComparator));
        filterData.put(NCMEolConstants.HOSTNAME_LIST, new TreeSet<>(nameComparator));
        filterData.put(NCMEolConstants.IP_ADDRESS_LIST, new TreeSet<>(nameComparator));
        filterData.put(NCMEolConstants.SERIES_LIST, new TreeSet<>(nameComparator));
        filterData.put(NCMEolConstants.MODEL_LIST, new TreeSet<>(nameComparator));
        filterData.put(NCMEolConstants.REPLACEMENT_PRODUCT_LIST, new TreeSet<>(nameComparator));

        return filterData;
    }

    /**
     * The name doubles as the option value. Names for which NCMCommonUtil.isNullOrEmptyNotNA
     * returns true are skipped.
     */
    public static void addFilterData(Set<NCMFilterOption> filterOptions, String name) {
        if (!NCMCommonUtil.isNullOrEmptyNotNA(name)) {
            filterOptions.add(new NCMFilterOption(name, name));
        }
    }

    /**
     * data must be non-null. Each string passes through the single-name overload, so the same
     * skipping and case-insensitive merging apply.
     */
    public static void addFilterData(Set<NCMFilterOption> filterOptions, HashSet<String> data) {
        for (String name : data) {
            addFilterData(filterOptions, name);
        }
    }

    /**
     * Produces the filter definitions for the report UI in display order. Vendor, template, series
     * and model are always present; end of sale, last date of support and replacement product are
     * added only for statuses other than ACTIVE and UNVERIFIED. A list missing from filterData
     * gives a filter with an empty options list.
     */
    public static ArrayList<HashMap> getFilterList(NCMDeviceEolStatus eolStatus, Map<String, TreeSet<NCMFilterOption>> filterData) {
        ArrayList<HashMap> filtersList = new ArrayList<>();

        filtersList.add(getFilterConfig(NCMEolConstants.VENDOR_KEY, NmsUtil.GetString("ncm.acd.Vendor"), NCMEolConstants.MULTI_SELECT_FILTER, NCMEolConstants.VENDOR_LIST_PARAM, filterData.get(NCMEolConstants.VENDOR_LIST)));
        filtersList.add(getFilterConfig(NCMEolConstants.DEVICE_TEMPLATE_KEY, NmsUtil.GetString("jsp.report.customreports.devicetemplate"), NCMEolConstants.MULTI_SELECT_FILTER, NCMEolConstants.DEVICE_TEMPLATE_NAME_LIST_PARAM, filterData.get(NCMEolConstants.DEVICE_TEMPLATE_LIST)));
        filtersList.add(getFilterConfig(NCMEolConstants.SERIES_KEY, NmsUtil.GetString("jsp.commonstr.Serie"), NCMEolConstants.MULTI_SELECT_FILTER, NCMEolConstants.SERIES_LIST_PARAM, filterData.get(NCMEolConstants.SERIES_LIST)));
        filtersList.add(getFilterConfig(NCMEolConstants.MODEL_KEY, NmsUtil.GetString("ncm.acd.Model"), NCMEolConstants.MULTI_SELECT_FILTER, NCMEolConstants.MODEL_LIST_PARAM, filterData.get(NCMEolConstants.MODEL_LIST)));

        if(!NCMEolUtil.isActiveOrUnVerifiedEolStatus(eolStatus)) {
            // The two date filters use the fixed relative ranges from timeFilterOptions rather
            // than values from data, and they are marked with the time-filter flag.
            filtersList.add(getFilterConfig(NCMEolConstants.END_OF_SALE_KEY, NmsUtil.GetString("ncm.report.EOSD"), NCMEolConstants.RADIO_FILTER, NCMEolConstants.END_OF_SALE_PARAM, timeFilterOptions(), true));
            filtersList.add(getFilterConfig(NCMEolConstants.LAST_DATE_OF_SUPPORT_KEY, NmsUtil.GetString("ncm.report.EOSUD"), NCMEolConstants.RADIO_FILTER, NCMEolConstants.LAST_DATE_OF_SUPPORT_PARAM, timeFilterOptions(), true));
            filtersList.add(getFilterConfig(NCMEolConstants.REPLACEMENT_PRODUCT_KEY, NmsUtil.GetString("webclient.label.replacementProduct"), NCMEolConstants.MULTI_SELECT_FILTER, NCMEolConstants.REPLACEMENT_PRODUCT_LIST_PARAM, filterData.get(NCMEolConstants.REPLACEMENT_PRODUCT_LIST)));
        }

        return filtersList;
    }

    /**
     * Converts each option to a name/value map, keeping the set's iteration order. A null options
     * set yields an empty list. The time-filter key is added only when true, so ordinary filters
     * lack the key rather than holding false.
     */
    private static HashMap getFilterConfig(String id, String name, String filterType, String apiParam, Set<NCMFilterOption> options, boolean isTimeFilter) {
        HashMap filter = new HashMap();
        ArrayList<HashMap> optionsList = new ArrayList<>();

        if (options != null) {
            for (NCMFilterOption option : options) {
                HashMap optionMap = new HashMap<>();
                optionMap.put(NCMEolConstants.NAME_KEY, option.getName());
                optionMap.put(NCMEolConstants.VALUE_KEY, option.getValue());
                optionsList.add(optionMap);
            }
        }

        filter.put(NCMEolConstants.ID_KEY, id);
        filter.put(NCMEolConstants.API_PARAM, apiParam);
        filter.put(NCMEolConstants.NAME_KEY, name);
        filter.put(NCMEolConstants.FILTER_TYPE_KEY, filterType);
        filter.put(NCMEolConstants.OPTIONS_KEY, optionsList);

        if(isTimeFilter) {
            filter.put(NCMEolConstants.IS_TIME_FILTER, true);
        }

        return filter;
    }

    private static HashMap getFilterConfig(String id, String name, String filterType, String apiParam, Set<NCMFilterOption> options) {
        return getFilterConfig(id, name, filterType, apiParam, options, false);
    }

    /**
     * LinkedHashSet keeps insertion order, so the radio list reads past ranges from today back to
     * 365 days, then future ranges out to 365 days, then a custom range. The second argument of
     * each option is the fixed value sent back as the chosen filter.
     */
    private static Set<NCMFilterOption> timeFilterOptions() {
        Set<NCMFilterOption> options = new LinkedHashSet<>();

        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.reports.timeframe.today"), "TODAY"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.reports.timeframe.yesterday"), "YESTERDAY"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.reports.timeframe.last7days"), "LAST_7_DAYS"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.reports.timeframe.last30days"), "LAST_30_DAYS"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.reports.timeframe.last60days"), "LAST_60_DAYS"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.reports.timeframe.last90days"), "LAST_90_DAYS"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.fault.alarmlist.filter.last365days"), "LAST_365_DAYS"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.opm.dashboard.forecasttrend.next7days"), "NEXT_7_DAYS"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.opm.dashboard.forecasttrend.next30days"), "NEXT_30_DAYS"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.opm.dashboard.forecasttrend.next60days"), "NEXT_60_DAYS"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.opm.dashboard.forecasttrend.next90days"), "NEXT_90_DAYS"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.reports.timeframe.next365days"), "NEXT_365_DAYS"));
        options.add(new NCMFilterOption(NmsUtil.GetString("webclient.reports.timeframe.custom"), "CUSTOM_RANGE"));

        return options;
    }

    /**
     * Lists devices whose EOL status is in NCMEolConstants.EOL_UPCOMING_STATUS, with model, vendor
     * name, device category and last date of support. Here NCMEolDateDetails is joined once,
     * without an alias and only on LastDateOfSupportId, so its DATE column is the support end date
     * under the LASTDATEOFSUPPORT alias.
     */
    public static SelectQuery getDeviceApproachingEolQuery() {
        SelectQuery sQuery = new SelectQueryImpl(new Table("NCMResource"));
        sQuery.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
        sQuery.addSelectColumn(new Column("NCMResource", "MODEL"));
        sQuery.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
        sQuery.addSelectColumn(new Column("NCMDeviceCategory", "CATEGORY"));
        sQuery.addSelectColumn(new Column("NCMEolDateDetails", "DATE", NCMEolConstants.LASTDATEOFSUPPORT));

        sQuery.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        sQuery.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
        sQuery.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2));
        sQuery.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
        sQuery.addJoin(new Join("NCMResource", "NCMDeviceEolStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        sQuery.addJoin(new Join("NCMDeviceEolStatus", "NCMEoldata", new String[]{"EOLID"}, new String[]{"EOLID"}, 2));
        sQuery.addJoin(new Join("NCMDeviceTemplate", "NCMDTCategoryMapping", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
        sQuery.addJoin(new Join("NCMDTCategoryMapping", "NCMDeviceCategory", new String[]{"CATEGORYID"}, new String[]{"CATEGORYID"}, 2));

        sQuery.addJoin(new Join("NCMEoldata", "NCMEolDateDetails", new String[]{"LastDateOfSupportId"}, new String[]{"DATEID"}, 2));

        sQuery.setCriteria(new Criteria(new Column("NCMDeviceEolStatus", "EOL_STATUS"), NCMEolConstants.EOL_UPCOMING_STATUS, 8));

        // The sort is on the last date of support, with the ascending flag set to false.
        SortColumn sortColumn = new SortColumn(new Column("NCMEolDateDetails", "DATE", NCMEolConstants.LASTDATEOFSUPPORT), false);
        sQuery.addSortColumn(sortColumn);
        return sQuery;
    }

    /**
     * Counts devices for each pair of vendor name and EOL status. Example: three devices of vendor
     * A, two EXPIRED and one ACTIVE, give two rows, (A, EXPIRED, 2) and (A, ACTIVE, 1), with the
     * count under the DEVICE_COUNT alias.
     */
    public static SelectQuery getEolSummaryQuery() {
        SelectQuery sQuery = new SelectQueryImpl(new Table("NCMResource"));
        Column resourceIdCol = new Column("NCMResource", "RESOURCEID").count();
        Column vendorNameCol = new Column("NCMVendor", "VENDORNAME");
        Column eolStatusCol = new Column("NCMDeviceEolStatus", "EOL_STATUS");

        sQuery.addSelectColumn(vendorNameCol);
        sQuery.addSelectColumn(eolStatusCol);
        resourceIdCol.setColumnAlias(NCMEolConstants.DEVICE_COUNT);
        sQuery.addSelectColumn(resourceIdCol);

        sQuery.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        sQuery.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
        sQuery.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2));
        sQuery.addJoin(new Join("NCMResource", "NCMDeviceEolStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));

        List<Column> groupByCols = new ArrayList<>();
        groupByCols.add(vendorNameCol);
        groupByCols.add(eolStatusCol);
        sQuery.setGroupByClause(new GroupByClause(groupByCols));

        return sQuery;
    }

    /**
     * Returns one row per device with its EOL status and a 0/1 flag under
     * HAS_INCOMPLETE_MIGRATION. The flag is 1 when any of the null comparisons on EOLID,
     * MigrationId or MigrationProductId holds for that row, and 0 otherwise.
     */
    public static SelectQuery getEolDashboardStatsQuery() {
        SelectQuery sQuery = new SelectQueryImpl(new Table("NCMResource"));

        Column resourceIdColumn = new Column("NCMResource", "RESOURCEID");
        Column eolStatusColumn = new Column("NCMDeviceEolStatus", "EOL_STATUS");

        sQuery.addSelectColumn(resourceIdColumn);
        sQuery.addSelectColumn(eolStatusColumn);

        Column eolIdColumn = new Column("NCMDeviceEolStatus", "EOLID");
        Column migrationIdColumn = new Column("NCMEolMigrationDetailsMap", "MigrationId");
        Column migrationProductIdColumn = new Column("NCMEolMigrationDetails", "MigrationProductId");
        Criteria eolIdIsNull = new Criteria(eolIdColumn, null, 0);
        Criteria migrationIdIsNull = new Criteria(migrationIdColumn, null, 0);
        Criteria migrationProductIdIsNull = new Criteria(migrationProductIdColumn, null, 0);
        // The three criteria are ORed, so a single missing link in the status, map and details
        // chain is enough to set the flag.
        Criteria incompleteMigrationCriteria = eolIdIsNull.or(migrationIdIsNull).or(migrationProductIdIsNull);
        CaseExpression caseExpression = new CaseExpression(NCMEolConstants.HAS_INCOMPLETE_MIGRATION);
        caseExpression.addWhen(incompleteMigrationCriteria, 1);
        caseExpression.elseVal(0);
        sQuery.addSelectColumn(caseExpression);
        sQuery.addJoin(new Join("NCMResource", "NCMDeviceEolStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
        sQuery.addJoin(new Join("NCMDeviceEolStatus", "NCMEolMigrationDetailsMap", new String[]{"EOLID"}, new String[]{"EOLID"}, 1));
        sQuery.addJoin(new Join("NCMEolMigrationDetailsMap", "NCMEolMigrationDetails", new String[]{"MigrationId"}, new String[]{"MigrationId"}, 1));
        // DISTINCT collapses duplicate rows produced when an EOL id maps to several migrations.
        // Example: a device with two complete migrations yields one row with flag 0, but one
        // complete and one incomplete migration still yield two rows, one with flag 0 and one with
        // flag 1.
        sQuery.setDistinct(true);

        return sQuery;
    }

    /**
     * Counts whole calendar days from today to the support end date, both taken in the JVM default
     * time zone. The result is positive for future dates, 0 for today and negative once the date
     * has passed; a null timestamp throws NullPointerException.
     */
    public static long getDaysUntilEol(Timestamp lastDateOfSupport) {
        LocalDate currentDate = LocalDate.now();
        LocalDate eolDate = lastDateOfSupport.toLocalDateTime().toLocalDate();
        return ChronoUnit.DAYS.between(currentDate, eolDate);
    }

    /**
     * Returns whole months until the date plus the leftover days as a fraction of the length of
     * the EOL date's month. Example: from the 10th to the 25th of a 30-day month three months
     * later gives 3 whole months and 15 extra days, 3 + 15/30 = 3.5. For past dates both parts are
     * negative: from the 25th back to the 10th of a 31-day month three months earlier gives -3 +
     * -15/31, about -3.48.
     */
    public static double getMonthsUntilEol(Timestamp lastDateOfSupport) {
        LocalDate currentDate = LocalDate.now();
        LocalDate eolDate = lastDateOfSupport.toLocalDateTime().toLocalDate();

        long monthsBetween = ChronoUnit.MONTHS.between(currentDate, eolDate);
        LocalDate afterWholeMonths = currentDate.plusMonths(monthsBetween);
        long extraDays = ChronoUnit.DAYS.between(afterWholeMonths, eolDate);
        double daysInEolMonth = eolDate.lengthOfMonth();

        return monthsBetween + (extraDays / daysInEolMonth);
    }

    /**
     * Buckets the fractional month count. A value of 0 or less is BEFORE_CURRENT_DATE, so a date
     * of today (0.0) counts as already passed. Each upper bound is exclusive: 2.9 falls in
     * WITHIN_3_MONTHS, exactly 3.0 in WITHIN_3_TO_6_MONTHS, and exactly 12.0 in BEYOND_1_YEAR.
     */
    public static NCMEolTimePeriod getTimePeriodUntilEol(Timestamp lastDateOfSupport) {
        double months = getMonthsUntilEol(lastDateOfSupport);
        if (months <= 0) {
            return NCMEolTimePeriod.BEFORE_CURRENT_DATE;
        } else if (months < 3) {
            return NCMEolTimePeriod.WITHIN_3_MONTHS;
        } else if (months < 6) {
            return NCMEolTimePeriod.WITHIN_3_TO_6_MONTHS;
        } else if (months < 9) {
            return NCMEolTimePeriod.WITHIN_6_TO_9_MONTHS;
        } else if (months < 12) {
            return NCMEolTimePeriod.WITHIN_9_TO_12_MONTHS;
        } else {
            return NCMEolTimePeriod.BEYOND_1_YEAR;
        }
    }

    /**
     * Flattens the devices into string maps ordered by ascending last date of support; the keys of
     * eolDeviceMap are ignored. Every device needs a non-null last date of support, both for the
     * comparator and for the date string, which takes the LocalDate text form without a time part.
     */
    public static ArrayList<HashMap<String, String>> getUpcomingEolDevicesList(HashMap<String, NCMEolDevice> eolDeviceMap) {
        ArrayList<HashMap<String, String>> upcomingEolDevicesList = new ArrayList<>();
        List<NCMEolDevice> devices = new ArrayList<>(eolDeviceMap.values());
        devices.sort(Comparator.comparing(NCMEolDevice::getLastDateOfSupport));

        for (NCMEolDevice info : devices) {
            HashMap<String, String> deviceInfoMap = new HashMap<>();
            deviceInfoMap.put(NCMEolConstants.MODEL, info.getModel());
            deviceInfoMap.put(NCMEolConstants.DAYS_UNTIL_EOL, String.valueOf(info.getDaysUntilEol()));
            deviceInfoMap.put(NCMEolConstants.CATEGORY, info.getCategory());
            deviceInfoMap.put(NCMEolConstants.VENDOR, info.getVendor());
            deviceInfoMap.put(NCMEolConstants.TOTAL_DEVICES, String.valueOf(info.getCount()));
            deviceInfoMap.put(NCMEolConstants.LAST_DATE_OF_SUPPORT, String.valueOf(info.getLastDateOfSupport().toLocalDateTime().toLocalDate()));
            upcomingEolDevicesList.add(deviceInfoMap);
        }

        return upcomingEolDevicesList;
    }

    /**
     * Emits an entry for each of the five statuses, even those absent from the input, which get
     * count 0. The entries are numbered 1 to 5 in the listed order, EXPIRED first and ACTIVE last,
     * so the UI can sort them, and each is keyed by status.getKey().
     */
    private static HashMap<String, Object> processEolStatusCountMap(HashMap<NCMDeviceEolStatus, Integer> statusCountMap) {
        HashMap<String, Object> result = new HashMap<>();
        List<NCMDeviceEolStatus> orderedStatuses = Arrays.asList(
                NCMDeviceEolStatus.EXPIRED,
                NCMDeviceEolStatus.SALE_DISCONTINUED,
                NCMDeviceEolStatus.ANNOUNCED,
                NCMDeviceEolStatus.UNVERIFIED,
                NCMDeviceEolStatus.ACTIVE
        );
        int sortOrder = 1;

        for (NCMDeviceEolStatus status : orderedStatuses) {
            HashMap<String, Object> statusObj = new HashMap<>();
            statusObj.put(NCMEolConstants.DISPLAY_NAME, status.getDisplayName());
            statusObj.put(NCMEolConstants.COUNT, statusCountMap.getOrDefault(status, 0));
            statusObj.put(NCMEolConstants.SORT_ORDER, sortOrder);
            result.put(status.getKey(), statusObj);
            sortOrder++;
        }

        return result;
    }

    /**
     * Keys the result by each summary's getVendor() value rather than by the input map key. If two
     * summaries report the same vendor, whichever the HashMap iterates last overwrites the other.
     */
    public static HashMap<String, HashMap<String, Object>> getEolStatusCountMap(HashMap<String, NCMEolSummary> eolSummary) {
        HashMap<String, HashMap<String, Object>> eolStatusCountMap = new HashMap<>();

        for (NCMEolSummary summary : eolSummary.values()) {
            eolStatusCountMap.put(summary.getVendor(), processEolStatusCountMap(summary.getStatusCountMap()));
        }

        return eolStatusCountMap;
    }

    /**
     * Emits only the four periods up to one year, numbered 1 to 4, with missing ones counted as 0.
     * Counts for BEFORE_CURRENT_DATE and BEYOND_1_YEAR in the input do not appear in the result.
     */
    public static HashMap<String, Object> processEolTimePeriodCountMap(HashMap<NCMEolTimePeriod, Integer> timePeriodCountMap) {
        HashMap<String, Object> result = new HashMap<>();
        List<NCMEolTimePeriod> orderedPeriods = Arrays.asList(
                NCMEolTimePeriod.WITHIN_3_MONTHS,
                NCMEolTimePeriod.WITHIN_3_TO_6_MONTHS,
                NCMEolTimePeriod.WITHIN_6_TO_9_MONTHS,
                NCMEolTimePeriod.WITHIN_9_TO_12_MONTHS
        );
        int sortOrder = 1;

        for (NCMEolTimePeriod period : orderedPeriods) {
            HashMap<String, Object> periodObj = new HashMap<>();
            periodObj.put(NCMEolConstants.DISPLAY_NAME, period.getDisplayName());
            periodObj.put(NCMEolConstants.COUNT, timePeriodCountMap.getOrDefault(period, 0));
            periodObj.put(NCMEolConstants.SORT_ORDER, sortOrder);
            result.put(period.getKey(), periodObj);
            sortOrder++;
        }

        return result;
    }

    /**
     * Unlike getEolStatusCountMap, this keeps the input map's own keys for the result.
     */
    public static HashMap<String, HashMap<String, Object>> getEolTimePeriodCountMap(HashMap<String, NCMEolTimePeriodCount> eolTimePeriodCountMap) {
        HashMap<String, HashMap<String, Object>> timePeriodCountMap = new HashMap<>();

        for (Map.Entry<String, NCMEolTimePeriodCount> entry : eolTimePeriodCountMap.entrySet()) {
            timePeriodCountMap.put(entry.getKey(), processEolTimePeriodCountMap(entry.getValue().getTimePeriodCountMap()));
        }

        return timePeriodCountMap;
    }

    /**
     * Maps each status to its localized report title. A null status throws NullPointerException at
     * the switch, and any constant not listed falls through to null.
     */
    public static String getReportName(NCMDeviceEolStatus eolStatus) {
        switch (eolStatus) {
            case EXPIRED:
                return NmsUtil.GetString(NCMEolConstants.EXPIRED_DEVICES_REPORT_NAME);
            case ANNOUNCED:
                return NmsUtil.GetString(NCMEolConstants.ANNOUNCED_DEVICES_REPORT_NAME);
            case SALE_DISCONTINUED:
                return NmsUtil.GetString(NCMEolConstants.SALE_DISCONTINUED_DEVICES_REPORT_NAME);
            case ACTIVE:
                return NmsUtil.GetString(NCMEolConstants.ACTIVE_DEVICES_REPORT_NAME);
            case UNVERIFIED:
                return NmsUtil.GetString(NCMEolConstants.UNVERIFIED_DEVICES_REPORT_NAME);
        }

        return null;
    }

    /**
     * Makes an exact, case-sensitive match against the five EOL report view names; null returns
     * false.
     */
    public static boolean isEolReport(String viewName) {
        return Arrays.asList(
                "EOLExpiredDevicesReport_RTab",
                "EOLAnnouncedDevicesReport_RTab",
                "EOLSaleDiscontinuedDevicesReport_RTab",
                "EOLUnverifiedModelsDevicesReport_RTab",
                "EOLActiveDevicesReport_RTab"
        ).contains(viewName);
    }

    /**
     * Removes every row of the table, but only for names listed by
     * NCMEolSyncUtil.getEolDataTables(). Any other name is silently ignored, and failures are
     * logged rather than thrown.
     */
    public void deleteTable(String tableName) {
        try {
            if (NCMEolSyncUtil.getEolDataTables().contains(tableName)) {
                DataAccess.delete(tableName, (Criteria) null);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while deleting data from table: " + tableName, e);
        }
    }

    /**
     * Fetches the EOL data object for one device. setCriteria replaces the status criterion that
     * getEolQuery put on the query, so the device is matched by RESOURCEID alone, whatever its EOL
     * status.
     */
    public DataObject getEolDo(Long resourceId) throws DataAccessException {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

        SelectQuery sq = NCMEolUtil.getInstance().getEolDeviceQuery();
        Criteria rsIdCri = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(rsIdCri);
        return persistence.get(sq);
    }

    /**
     * The order matters: addMigrationJoin starts from NCMEoldata, which addEolJoin brings into the
     * query.
     */
    public void addEolJoinWithMigration(SelectQuery sq) {
        addEolJoin(sq);
        addMigrationJoin(sq);
    }

    /**
     * The query's base must include NCMResource. The two date-detail joins use the same aliases
     * that addEolSortColumn sorts on.
     */
    public void addEolJoin(SelectQuery sq) {
        sq.addJoin(new Join("NCMResource", "NCMDeviceEolStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
        sq.addJoin(new Join("NCMDeviceEolStatus", "NCMEoldata", new String[]{"EOLID"}, new String[]{"EOLID"}, 1));
        sq.addJoin(new Join("NCMEoldata", "NCMEolDateDetails", new String[]{"EndOfSaleDateId"}, new String[]{"DATEID"}, "NCMEoldata", NCMEolConstants.ENDOFSALETABLE, 1));
        sq.addJoin(new Join("NCMEoldata", "NCMEolDateDetails", new String[]{"LastDateOfSupportId"}, new String[]{"DATEID"}, "NCMEoldata", NCMEolConstants.LASTDATEOFSUPPORTTABLE, 1));
    }

    /**
     * Needs NCMEoldata already in the query, because the first join starts from it. The product
     * table it reaches supplies MigrationProductName for the replacement product columns and
     * filters.
     */
    public void addMigrationJoin(SelectQuery sq) {
        sq.addJoin(new Join("NCMEoldata", "NCMEolMigrationDetailsMap", new String[]{"EOLID"}, new String[]{"EOLID"}, 1));
        sq.addJoin(new Join("NCMEolMigrationDetailsMap", "NCMEolMigrationDetails", new String[]{"MigrationId"}, new String[]{"MigrationId"}, 1));
        sq.addJoin(new Join("NCMEolMigrationDetails", "NCMEolMigrationProduct", new String[]{"MigrationProductId"}, new String[]{"MigrationProductId"}, 1));
    }

    /**
     * Each query variant below differs only in the status array passed to getEolQuery.
     */
    public SelectQuery getEolDeviceQuery() {
        return getEolQuery(NCMEolConstants.EOL_KNOWN_STATUS);
    }

    public SelectQuery getEolDataAvailDeviceQuery() throws Exception {
        return getEolQuery(NCMEolConstants.EOL_DATA_AVAILABLE_STATUS);
    }

    public SelectQuery getEolDataNotAvailableQuery() {
        return getEolQuery(NCMEolConstants.EOL_UNKNOWN_STATUS);
    }

    public SelectQuery getEolAnnouncedDeviceQuery() throws Exception {
        return getEolQuery(NCMEolConstants.EOL_ANNOUNCED_STATUS);
    }

    /**
     * cri must be non-null, because it is ANDed with the status criterion by calling and() on it.
     */
    public int getEolDeviceCount(Criteria cri) {
        return getEolCount(NCMEolConstants.EOL_KNOWN_STATUS, cri);
    }

    public int getEolNotAvailCount(Criteria cri) {
        return getEolCount(NCMEolConstants.EOL_UNKNOWN_STATUS, cri);
    }

    public int getEolAnnouncedCount(Criteria cri) {
        return getEolCount(NCMEolConstants.EOL_ANNOUNCED_STATUS, cri);
    }

    /**
     * Counts devices whose status is in the given array and that match cri. No result row and any
     * exception both return 0, so a failed query looks like an empty one. The data set and
     * connection are closed in finally, even after the early returns.
     */
    private int getEolCount(String[] status, Criteria cri) {
        RelationalAPI relApi = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
            Column rsIdColCount = new Column("NCMResource", "RESOURCEID").count();
            rsIdColCount.setColumnAlias(NCMEolConstants.DEVICE_COUNT);
            sq.addSelectColumn(rsIdColCount);
            sq.addJoin(new Join("NCMResource", "NCMDeviceEolStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            Criteria statusCri = new Criteria(new Column("NCMDeviceEolStatus", "EOL_STATUS"), status, 8);
            sq.setCriteria(cri.and(statusCri));
            relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            ds = relApi.executeQuery(sq, conn);
            // A COUNT without GROUP BY returns a single row, so the value is read from that row
            // under the DEVICE_COUNT alias.
            if (ds.next()) {
                return (Integer) ds.getValue(NCMEolConstants.DEVICE_COUNT);
            }
            return 0;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occured in getEolCount.Error = " + e, e);
            return 0;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Shared builder for the device-level EOL queries. It selects device, personality, EOL id and
     * both dates with their date ids, restricted to statuses in the given array. The date-id
     * columns carry their own aliases, so callers can read each date and its id from the same row.
     */
    private SelectQuery getEolQuery(String[] status) {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
        sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMResource", "MODEL"));
        sq.addSelectColumn(new Column("NCMResource", "SERIES"));
        sq.addSelectColumn(new Column("NCMResource", "ADDRESS"));
        sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
        sq.addSelectColumn(new Column("NCMResource", "OSTYPE"));
        sq.addSelectColumn(new Column("NCMPersonality", "PERSONALITYID"));
        sq.addSelectColumn(new Column("NCMPersonality", "DISPLAYNAME"));
        sq.addSelectColumn(new Column("NCMPersonality", "PERSONALITYNAME"));

        sq.addSelectColumn(new Column("NCMEoldata", "EOLID"));
        sq.addSelectColumn(new Column(NCMEolConstants.ENDOFSALETABLE, "DATEID", NCMEolConstants.ENDOFSALETABLEID));
        sq.addSelectColumn(new Column(NCMEolConstants.ENDOFSALETABLE, "DATE", NCMEolConstants.ENDOFSALEDATE));
        sq.addSelectColumn(new Column(NCMEolConstants.LASTDATEOFSUPPORTTABLE, "DATEID", NCMEolConstants.LASTDATEOFSUPPORTTABLEID));
        sq.addSelectColumn(new Column(NCMEolConstants.LASTDATEOFSUPPORTTABLE, "DATE", NCMEolConstants.LASTDATEOFSUPPORT));

        sq.addJoin(new Join("NCMResource", "NCMDeviceEolStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        sq.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
        sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[]{"PERSONALITYID"}, new String[]{"PERSONALITYID"}, 2));

        sq.addJoin(new Join("NCMDeviceEolStatus", "NCMEoldata", new String[]{"EOLID"}, new String[]{"EOLID"}, 1));
        sq.addJoin(new Join("NCMEoldata", "NCMEolDateDetails", new String[]{"EndOfSaleDateId"}, new String[]{"DATEID"}, "NCMEoldata", NCMEolConstants.ENDOFSALETABLE, 1));
        sq.addJoin(new Join("NCMEoldata", "NCMEolDateDetails", new String[]{"LastDateOfSupportId"}, new String[]{"DATEID"}, "NCMEoldata", NCMEolConstants.LASTDATEOFSUPPORTTABLE, 1));

        sq.setCriteria(new Criteria(new Column("NCMDeviceEolStatus", "EOL_STATUS"), status, 8));
        return sq;
    }

    /**
     * Returns replacement product names keyed by EOL id. The query sets no sort, and for each id
     * the first non-empty name read wins, trimmed. Ids with no such row are then mapped to NA.
     * Example: ids {1, 2, 3} with rows (1, 'A '), (1, 'B') and (3, '') give 1 → 'A', 2 → NA, 3 →
     * NA.
     */
    public static HashMap<Long, String> getReplacementProductDetails(HashSet<Long> eolIds) {
        HashMap<Long, String> replacementProductMap = new HashMap<>();
        // An empty set returns an empty map without querying.
        if (eolIds.isEmpty()) {
            return replacementProductMap;
        }

        RelationalAPI relApi = null;
        Connection conn = null;
        DataSet ds = null;
        HashSet<Long> processedEolIds = new HashSet<>();

        try {
            SelectQuery sQuery = new SelectQueryImpl(new Table("NCMEoldata"));
            sQuery.addSelectColumn(new Column("NCMEoldata", "EOLID"));
            sQuery.addSelectColumn(new Column("NCMEolMigrationProduct", "MigrationProductName"));
            sQuery.addJoin(new Join("NCMEoldata", "NCMEolMigrationDetailsMap", new String[]{"EOLID"}, new String[]{"EOLID"}, 2));
            sQuery.addJoin(new Join("NCMEolMigrationDetailsMap", "NCMEolMigrationDetails", new String[]{"MigrationId"}, new String[]{"MigrationId"}, 2));
            sQuery.addJoin(new Join("NCMEolMigrationDetails", "NCMEolMigrationProduct", new String[]{"MigrationProductId"}, new String[]{"MigrationProductId"}, 2));
            // Only rows for the requested ids are read, so processedEolIds stays a subset of
            // eolIds and the size check below detects ids that got no name.
            Criteria eolIdCriteria = new Criteria(new Column("NCMEoldata", "EOLID"), eolIds.toArray(), 8);
            sQuery.setCriteria(eolIdCriteria);

            relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            ds = relApi.executeQuery(sQuery, conn);

            while (ds.next()) {
                Long eolId = (Long) ds.getValue("EOLID");
                String replacementProduct = ds.getAsString("MigrationProductName");

                // isNullOrEmpty checks the raw value before trimming. The processed set makes
                // later rows for an id that already has a name be ignored.
                if (!NCMCommonUtil.isNullOrEmpty(replacementProduct) && !processedEolIds.contains(eolId)) {
                    processedEolIds.add(eolId);
                    replacementProduct = replacementProduct.trim();
                    replacementProductMap.put(eolId, replacementProduct);
                }
            }

            // The NA fill-in runs inside the try, so if the query fails the method returns
            // whatever was collected before the exception, with no NA entries.
            if(processedEolIds.size() != eolIds.size()) {
                for(Long eolId : eolIds) {
                    if(!processedEolIds.contains(eolId)) {
                        replacementProductMap.put(eolId, NCMEolConstants.NA);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while fetching replacement product details for EOL IDs: " + eolIds, e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return replacementProductMap;
    }



    /**
     * Gives the end-of-sale and last-support dates for one device as display strings. Each
     * defaults to the localized not-available text when no row is found or the date is null. Only
     * the first row is used, and because setCriteria replaces getEolQuery's status criterion, the
     * device is matched whatever its status. If an exception occurs before the setters run, the
     * returned object has neither string set.
     */
    public NCMFirmEolInfo getEolInfoForUI(Long rsId) {
        NCMFirmEolInfo eolInfo = new NCMFirmEolInfo();
        RelationalAPI relApi = null;
        Connection conn = null;
        DataSet ds = null;

        try {
            SelectQuery sQuery = NCMEolUtil.getInstance().getEolDeviceQuery();
            Criteria rsIdCri = new Criteria(new Column("NCMResource", "RESOURCEID"), rsId, 0);
            sQuery.setCriteria(rsIdCri);

            relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            ds = relApi.executeQuery(sQuery, conn);

            String endOfSaleDate = NmsUtil.GetString("jsp.commonstr.NotAvailable");
            String lastDateOfSupport = NmsUtil.GetString("jsp.commonstr.NotAvailable");

            if (ds.next()) {
                Object endOfSaleValue = ds.getValue(NCMEolConstants.ENDOFSALEDATE);
                if (endOfSaleValue != null) {
                    endOfSaleDate = NCMDateUtil.parseDate(String.valueOf(endOfSaleValue));
                }

                Object lastDateOfSupportValue = ds.getValue(NCMEolConstants.LASTDATEOFSUPPORT);
                if (lastDateOfSupportValue != null) {
                    lastDateOfSupport = NCMDateUtil.parseDate(String.valueOf(lastDateOfSupportValue));
                }
            }

            eolInfo.setEndofSaleDateStr(endOfSaleDate);
            eolInfo.setLastDateOfSupportStr(lastDateOfSupport);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while fetching EOL info for resourceId: " + rsId, e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return eolInfo;
    }

    /**
     * Handles only the end-of-sale and last-support columns, mapping them to the aliased
     * date-detail tables added by addEolJoin or getEolQuery; any other sort column adds nothing
     * here. jqParams.ctx must be non-null.
     */
    public void addEolSortColumn(JQGridRequestParams jqParams, SelectQuery sQuery) {
        if (jqParams.ctx.getSortColumn() != null) {
            String sortColumn = jqParams.ctx.getSortColumn().getColumnName();
            if (sortColumn.equalsIgnoreCase(NCMEolConstants.ENDOFSALEDATE)) {
                sQuery.addSortColumn(new SortColumn(NCMEolConstants.ENDOFSALETABLE, "DATE", NCMEolConstants.ENDOFSALEDATE, jqParams.ctx.getSortColumn().isAscending()));
            } else if (sortColumn.equalsIgnoreCase(NCMEolConstants.LASTDATEOFSUPPORT)) {
                sQuery.addSortColumn(new SortColumn(NCMEolConstants.LASTDATEOFSUPPORTTABLE, "DATE", NCMEolConstants.LASTDATEOFSUPPORT, jqParams.ctx.getSortColumn().isAscending()));
            }
        }
    }

    /**
     * Turns the selected replacement products into one criterion. NA becomes a null comparison on
     * MigrationProductName, the remaining names become one array criterion, and the two are ORed.
     * Example: ['NA', 'X', 'Y'] gives (null comparison) OR (array comparison with X, Y). The
     * result is null only for a null or empty list, since a non-empty list yields at least one
     * criterion.
     */
    public Criteria getReplacementProductFilter(List<Object> filterReplacementProductsList) {
        Criteria replacementProductTopFilterCri = null;

        if (!NCMCommonUtil.isNullOrEmpty(filterReplacementProductsList)) {
            boolean naSelected = filterReplacementProductsList.contains(NCMEolConstants.NA);

            List<Object> actualProducts = filterReplacementProductsList.stream()
                    .filter(product -> !NCMEolConstants.NA.equals(product))
                    .collect(Collectors.toList());

            List<Criteria> topFilterCriteriaList = new ArrayList<>();

            if (naSelected) {
                Criteria naCri = new Criteria(new Column("NCMEolMigrationProduct", "MigrationProductName"), null, 0);
                topFilterCriteriaList.add(naCri);
            }

            if (!actualProducts.isEmpty()) {
                Criteria productCri = new Criteria(new Column("NCMEolMigrationProduct", "MigrationProductName"), actualProducts.toArray(), 8);
                topFilterCriteriaList.add(productCri);
            }

            if (!topFilterCriteriaList.isEmpty()) {
                replacementProductTopFilterCri = topFilterCriteriaList.get(0);
                for (int i = 1; i < topFilterCriteriaList.size(); i++) {
                    replacementProductTopFilterCri = replacementProductTopFilterCri.or(topFilterCriteriaList.get(i));
                }
            }
        }
        return replacementProductTopFilterCri;
    }

    /**
     * Applies the report filters to sQuery in a fixed order: the appliedFilters JSON filters
     * first, then the grid filters from jqParams, then the replacement-product criteria, then the
     * migration joins those criteria refer to. For statuses other than ACTIVE and UNVERIFIED, the
     * replacement-product key is taken out of the JSON filters and handled here, because its
     * column lives in NCMEolMigrationProduct. For ACTIVE and UNVERIFIED the key stays in and goes
     * to NCMInventoryColumnMgr with the rest.
     */
    public static void setEolFilterCri(SelectQuery sQuery, String appliedFilters, JQGridRequestParams jqParams, boolean isActiveOrUnVerifiedEolStatus) {
        List<Object> filterReplacementProductsList = new ArrayList<>();
        Criteria replacementProductTopFilterCri = null;
        Criteria replacementProductGridCri = null;

        if (!NCMCommonUtil.isNullOrEmpty(appliedFilters)) {
            HashMap<String, List<Object>> filterMap = NCMCommonUtil.getAsListMap(new JSONObject(appliedFilters));
            if (!isActiveOrUnVerifiedEolStatus && filterMap.containsKey(NCMEolConstants.REPLACEMENT_PRODUCT_LIST_PARAM)) {
                filterReplacementProductsList = filterMap.get(NCMEolConstants.REPLACEMENT_PRODUCT_LIST_PARAM);
                filterMap.remove(NCMEolConstants.REPLACEMENT_PRODUCT_LIST_PARAM);
            }
            // All remaining JSON filters are turned into criteria by column id and ANDed with the
            // query's existing criteria.
            Criteria otherFiltersCri = NCMInventoryColumnMgr.getInstance().getCriteriaFromColumnIds(filterMap);
            sQuery.setCriteria(RESTApiQueryUtil.getCriteria(sQuery.getCriteria(), otherFiltersCri));
            replacementProductTopFilterCri = NCMEolUtil.getInstance().getReplacementProductFilter(filterReplacementProductsList);
        }

        if (jqParams != null) {
            Map<String, List<PagingContext.Filter>> jqParamsFilters = jqParams.ctx.filters;
            if (jqParamsFilters.containsKey(NCMEolConstants.REPLACEMENT_PRODUCT_COLUMN)) {
                List<PagingContext.Filter> migrationProductNameFilters = jqParamsFilters.get(NCMEolConstants.REPLACEMENT_PRODUCT_COLUMN);
                // Only the first grid filter on the replacement product is applied
                for (PagingContext.Filter filter : migrationProductNameFilters) {
                    // The trimmed, lower-cased text is used only to recognise NA; the pattern
                    // below uses the raw search string.
                    String searchText = String.valueOf(filter.getSearchString()).trim().toLowerCase();

                    List<Criteria> gridFilterCriteriaList = new ArrayList<>();

                    // Typing 'n' or 'na' also adds a null comparison on the product name, ORed
                    // with the wildcard match.
                    if (searchText.equals("na") || searchText.equals("n")) {
                        Criteria naCri = new Criteria(new Column("NCMEolMigrationProduct", "MigrationProductName"), null, 0);
                        gridFilterCriteriaList.add(naCri);
                    }

                    // The search string is wrapped in asterisks on both sides, so a fragment in
                    // the middle of a name still matches.
                    Criteria likeCri = new Criteria(new Column("NCMEolMigrationProduct", "MigrationProductName"), "*" + filter.getSearchString() + "*", 2, false);
                    gridFilterCriteriaList.add(likeCri);

                    replacementProductGridCri = gridFilterCriteriaList.get(0);
                    for (int i = 1; i < gridFilterCriteriaList.size(); i++) {
                        replacementProductGridCri = replacementProductGridCri.or(gridFilterCriteriaList.get(i));
                    }
                    break;
                }

                // Removing the replacement-product entry changes the filters map inside jqParams
                // itself, so anything that reads jqParams.ctx.filters afterwards no longer sees
                // it.
                jqParamsFilters.remove(NCMEolConstants.REPLACEMENT_PRODUCT_COLUMN);
            }

            // When the grid gives no sort column, rows are ordered by RESOURCEID, so paging works
            // over a fixed order.
            if(jqParams.ctx.getSortColumn() == null) {
                sQuery.addSortColumn(new SortColumn("NCMResource", "RESOURCEID", true));
            }
        }

        // Both replacement-product criteria are combined with the existing ones. Only for statuses
        // other than ACTIVE and UNVERIFIED are the migration joins and the MigrationProductName
        // aggregate added; the null-inclusion flag is true, so no MigrationId criterion is added.
        sQuery.setCriteria(RESTApiQueryUtil.getCriteria(sQuery.getCriteria(), replacementProductTopFilterCri, replacementProductGridCri));
        if(!isActiveOrUnVerifiedEolStatus) {
            NCMEolUtil.addEolReplacementQuery(sQuery, true);
        }
    }

    /**
     * Looks up the id of an existing NCMEolDateDetails row whose DATE equals the given string. It
     * returns null for a null or empty date, for no match, or on a DataAccessException.
     */
    public Long getDateIdForDate(String date) {
        if (NCMCommonUtil.isNullOrEmpty(date)) {
            return null;
        }

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

        SelectQuery sQuery = new SelectQueryImpl(new Table("NCMEolDateDetails"));
        sQuery.addSelectColumn(new Column("NCMEolDateDetails", "DATEID"));

        Criteria dateCri = new Criteria(new Column("NCMEolDateDetails", "DATE"), date, 0);
        sQuery.setCriteria(dateCri);

        try {
            DataObject dataObject = persistence.get(sQuery);
            if (dataObject.isEmpty()) {
                return null;
            }

            Row dateRow = dataObject.getFirstRow("NCMEolDateDetails");
            return (Long) dateRow.get("DATEID");

        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Error while fetching dateId for date: " + date, e);
        }
        return null;
    }

    /**
     * Returns the highest DATEID in NCMEolDateDetails, or null when the table is empty (MAX over
     * no rows is null) or the query fails.
     */
    private Long getMaxEolDateId() {
        RelationalAPI relApi = null;
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sQuery = new SelectQueryImpl(new Table("NCMEolDateDetails"));
        Column maxDateIdCol = new Column("NCMEolDateDetails", "DATEID").maximum();
        maxDateIdCol.setColumnAlias(NCMEolConstants.MAX_DATEID);
        sQuery.addSelectColumn(maxDateIdCol);

        try {
            relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            ds = relApi.executeQuery(sQuery, conn);

            if (ds.next()) {
                return (Long) ds.getValue(NCMEolConstants.MAX_DATEID);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while fetching max dateId", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return null;
    }

    /**
     * Returns the id for a date, adding a new NCMEolDateDetails row when none matches. The new id
     * is the current maximum plus one. An empty table gives a null maximum, which is treated as 1,
     * so the first id assigned is 2; existing ids up to 7 give a new row with id 8. Returns null
     * for a null or empty date, or when the add fails.
     */
    public Long addDateAndGetId(String date) {
        if (NCMCommonUtil.isNullOrEmpty(date)) {
            return null;
        }

        Long dateId = getDateIdForDate(date);

        // An existing row is reused, so repeated calls with the same date string share one id.
        if (!NCMCommonUtil.isNullOrEmpty(dateId)) {
            return dateId;
        }

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

        try {
            Long maxDateId = getMaxEolDateId();
            // getMaxEolDateId also returns null when it hits an error, so that case takes this
            // path too.
            if (maxDateId == null) {
                maxDateId = 1L;
            }

            Row dateRow = new Row("NCMEolDateDetails");
            dateRow.set("DATE", date);
            dateRow.set("DATEID", maxDateId + 1);

            DataObject dataObject = new WritableDataObject();
            dataObject.addRow(dateRow);

            persistence.add(dataObject);

            // The id is read back from the same data object that was added.
            Row addedRow = dataObject.getFirstRow("NCMEolDateDetails");
            return (Long) addedRow.get("DATEID");

        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Error while adding date: " + date, e);
        }
        return null;
    }

    /**
     * Maps an EOL filter parameter to its localized label for report headers; unknown keys come
     * back unchanged.
     */
    public static String getFilterKeyName(String key) {
        switch (key) {
            case NCMEolConstants.VENDOR_LIST_PARAM:
                return NmsUtil.GetString("ncm.acd.Vendor");
            case NCMEolConstants.DEVICE_TEMPLATE_NAME_LIST_PARAM:
                return NmsUtil.GetString("jsp.report.customreports.devicetemplate");
            case NCMEolConstants.SERIES_LIST_PARAM:
                return NmsUtil.GetString("ncm.acd.Series");
            case NCMEolConstants.MODEL_LIST_PARAM:
                return NmsUtil.GetString("ncm.acd.Model");
            case NCMEolConstants.END_OF_SALE_PARAM:
                return NmsUtil.GetString("ncm.report.EOSD");
            case NCMEolConstants.LAST_DATE_OF_SUPPORT_PARAM:
                return NmsUtil.GetString("ncm.report.EOSUD");
            case NCMEolConstants.REPLACEMENT_PRODUCT_LIST_PARAM:
                return NmsUtil.GetString("webclient.label.replacementProduct");
            default:
                return key;
        }
    }

    /**
     * Builds the text listing the applied filters for a report, one filter per line, in the order
     * of NCMEolConstants.EOL_FILTER_PARAM_ORDER. Keys not in that order, and keys with null or
     * empty value lists, are skipped. An empty map yields an empty string.
     */
    public static String getEolFiltersStringForReport(HashMap<String, List<Object>> filterMap) {
        StringBuilder filtersStr = new StringBuilder();

        for (String key : NCMEolConstants.EOL_FILTER_PARAM_ORDER) {
            List<Object> values = filterMap.get(key);
            if (!NCMCommonUtil.isNullOrEmpty(values)) {
                String filterKeyName = getFilterKeyName(key);
                filtersStr.append(filterKeyName).append(": ");

                // Date filters hold timestamps. Each is formatted and the values are joined with '
                // - ', so a two-value range prints as 'start - end'.
                if (key.equalsIgnoreCase(NCMEolConstants.END_OF_SALE_PARAM) ||
                        key.equalsIgnoreCase(NCMEolConstants.LAST_DATE_OF_SUPPORT_PARAM)) {
                    List<String> dateValues = values.stream()
                            .map(value -> NCMDateUtil.getAsDateWithTimeFromTimestamp(String.valueOf(value)))
                            .collect(Collectors.toList());
                    filtersStr.append(String.join(" - ", dateValues));
                } else {
                    filtersStr.append(values.stream()
                            .map(Object::toString)
                            .collect(Collectors.joining(", ")));
                }

                // Each filter ends with a newline plus three spaces, the last one included, which
                // indents the next line of the report text.
                filtersStr.append("\n   ");
            }
        }

        return filtersStr.toString();
    }
}
