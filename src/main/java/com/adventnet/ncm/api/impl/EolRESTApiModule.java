/*
 * Serves the end-of-life (EOL) REST endpoints: device listings, filter options, dashboard counts
 * and summaries, plus starting a data sync, reading and setting its schedule, and importing an
 * uploaded data dump. Each handler first checks the caller's permission and returns an
 * unauthorized map on refusal. The query handlers build a SelectQuery from NCMEolUtil helpers,
 * restrict it to the caller's device group or accessible resources, run it on a RelationalAPI
 * connection, fold the rows into maps or counters, and send a single map through params.resp.
 * Every handler that runs a query itself closes the DataSet and then the Connection in a finally
 * block. The sync and import handlers check NCMEolSyncUtil's in-progress state before they start
 * any work.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;
import com.adventnet.ncm.devicemgmt.eol.NCMEolManager;
import com.adventnet.ncm.devicemgmt.eol.NCMEolUtil;
import com.adventnet.ncm.devicemgmt.eol.model.NCMDeviceEolStatus;
import com.adventnet.ncm.devicemgmt.eol.model.NCMEolDevice;
import com.adventnet.ncm.devicemgmt.eol.model.NCMEolSummary;
import com.adventnet.ncm.devicemgmt.eol.model.NCMEolTimePeriod;
import com.adventnet.ncm.devicemgmt.eol.model.NCMEolTimePeriodCount;
import com.adventnet.ncm.devicemgmt.model.NCMFilterOption;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbModule;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbSyncSchedule;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbSyncStatus;
import com.adventnet.ncm.externaldb.externalDbSync.exception.NCMExternalDbDataImportException;
import com.adventnet.ncm.externaldb.externalDbSync.model.NCMExternalDbSyncConfig;
import com.adventnet.ncm.externaldb.externalDbSync.util.NCMExternalDbSyncUtil;
import com.adventnet.ncm.externaldb.modules.eol.NCMEolEnterpriseManager;
import com.adventnet.ncm.externaldb.modules.eol.NCMEolImportDataUtil;
import com.adventnet.ncm.externaldb.modules.eol.NCMEolSyncUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMApiResponseMapUtil;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMDateUtil;
import com.adventnet.ncm.util.NCMDeviceUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every public handler takes (ApiRequestParams, HttpServletRequest, HttpServletResponse), reads
 * request parameters from params.request and answers through params.resp.sendMapResponse, not
 * through the servlet response.
 */
public class EolRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(EolRESTApiModule.class.getName());

    /**
     * Returns one page of devices for the eolStatus parameter within one device group. Rows for
     * statuses outside active/unverified also carry the EOL id, the end-of-sale and last-support
     * dates and the replacement product. The response always has ROWS_KEY. isSuccess is added only
     * as false, after an error, so a successful response has no isSuccess entry.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void getEolDetails(ApiRequestParams params, HttpServletRequest req,
                              HttpServletResponse res) throws Exception {
        // Raw map because addPagingContextDetails also writes paging details into it, next to
        // ROWS_KEY and any isSuccess flag.
        HashMap resultData = new HashMap();
        // Created before the try so it can always be sent. It stays empty if anything fails before
        // the row loop starts.
        ArrayList<HashMap<String, Object>> rowsList = new ArrayList<>();

        try {
            long csUId = params.csUId;
            // A refused caller gets only the unauthorized map and returns early, so that response
            // has no ROWS_KEY.
            boolean isAuthorised = NCMUserMgmtUtil.getInstance().isEolAllowed(csUId);
            if (!isAuthorised) {
                LOGGER.log(Level.SEVERE, "### User is not allowed to get eol data");
                params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getUnAuthorizedResponseMap());
                return;
            }

            RelationalAPI relapi = RelationalAPI.getInstance();
            // A missing eolStatus makes the enum valueOf throw NullPointerException and an unknown
            // name throws IllegalArgumentException; both land in the outer catch, so the caller
            // gets an empty rows list with isSuccess false.
            NCMDeviceEolStatus eolStatus = NCMDeviceEolStatus.valueOf(params.request.getParameter(NCMEolConstants.EOL_STATUS_PARAM));

            // The row loop reads EOLID, the two dates and MigrationProductName only for statuses
            // outside active/unverified, so for those statuses this query must select those
            // columns.
            SelectQuery sQuery = NCMEolUtil.getEolSelectQuery(eolStatus);

            String dgIdStr = params.request.getParameter(NCMEolConstants.DG_ID);
            // Unlike getEolFilterDetails, which treats a missing group as all groups, this listing
            // requires a group id and stops early with a dedicated response.
            if (NCMCommonUtil.isNullOrEmpty(dgIdStr)) {
                LOGGER.log(Level.SEVERE, "### Device Group id is empty");
                params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getDgIdEmptyResponseMap());
                return;
            }
            sQuery.setCriteria(RESTApiQueryUtil.getCriteria(sQuery.getCriteria(), NCMDeviceUtil.getDeviceGroupCri(csUId,
                                                                                                                  dgIdStr)));
            // The cast assumes the dispatcher passed grid parameters. Any other type throws
            // ClassCastException into the outer catch, and the caller gets empty rows with
            // isSuccess false.
            JQGridRequestParams jqParams = (JQGridRequestParams) params;
            boolean isCentralServer = NCMUserMgmtUtil.isCentralServer();
            // Computed once and used twice: for the filter criteria and to choose which EOL
            // columns the rows include.
            boolean isActiveOrUnVerifiedEolStatus = NCMEolUtil.isActiveOrUnVerifiedEolStatus(eolStatus);
            String appliedFilters = params.request.getParameter(NCMEolConstants.EOL_FILTERS);

            NCMEolUtil.setEolFilterCri(sQuery, appliedFilters, jqParams, isActiveOrUnVerifiedEolStatus);

            // Sorting is added only when the client sent a sort column. This handler has no
            // default sort, unlike handleEolDashboardRequest.
            if (jqParams.ctx.getSortColumn() != null) {
                NCMEolUtil.getInstance().addEolSortColumn(jqParams, sQuery);
            }

            // Add paging to the query
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sQuery,
                                                                   "NCMResource",
                                                                   jqParams,
                                                                   resultData,
                                                                   new Column("NCMResource",
                                                                              "RESOURCEID"),
                                                                   true);

            // Declared before the inner try so the finally block can still reach them when
            // getConnection or executeQuery throws.
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);
                while (ds.next()) {
                    HashMap<String, Object> eachRowMap = new HashMap<>();
                    eachRowMap.put(NCMEolConstants.ID_KEY, ds.getAsString("RESOURCEID"));
                    eachRowMap.put(NCMEolConstants.HOSTNAME_KEY, ds.getAsString("RESOURCENAME"));
                    eachRowMap.put(NCMEolConstants.IP_ADDRESS_KEY, ds.getAsString("ADDRESS"));
                    eachRowMap.put(NCMEolConstants.VENDOR_KEY, ds.getAsString("DISPLAYNAME"));
                    eachRowMap.put(NCMEolConstants.DEVICE_TEMPLATE_KEY, ds.getAsString(NCMEolConstants.DEVICE_TEMPLATE));
                    eachRowMap.put(NCMEolConstants.SERIES_KEY, ds.getAsString("SERIES"));
                    eachRowMap.put(NCMEolConstants.MODEL_KEY, ds.getAsString("MODEL"));

                    if (!isActiveOrUnVerifiedEolStatus) {
                        // EOLID must come back as a Long; any other type throws ClassCastException
                        // into the inner catch.
                        Long eolId = (Long) ds.getValue("EOLID");
                        eachRowMap.put(NCMEolConstants.EOL_ID_KEY, eolId);
                        // parseDate yields the display string; getValueOrNA then substitutes when
                        // a device has no such date or replacement.
                        String endOfSaleDate = NCMDateUtil.parseDate(ds.getAsString(NCMEolConstants.ENDOFSALEDATE));
                        String lastDateOfSupport = NCMDateUtil.parseDate(ds.getAsString(NCMEolConstants.LASTDATEOFSUPPORT));
                        eachRowMap.put(NCMEolConstants.END_OF_SALE_KEY, NCMCommonUtil.getValueOrNA(endOfSaleDate));
                        eachRowMap.put(NCMEolConstants.LAST_DATE_OF_SUPPORT_KEY, NCMCommonUtil.getValueOrNA(lastDateOfSupport));
                        eachRowMap.put(NCMEolConstants.REPLACEMENT_PRODUCT_KEY, NCMCommonUtil.getValueOrNA(ds.getAsString("MigrationProductName")));
                    }

                    if (isCentralServer) { //Showing probename in central
                        // Makes one probe lookup per row, so a page of 50 devices makes 50 calls.
                        eachRowMap.put(NCMEolConstants.PROBE_NAME_KEY, NCMEEUtil.getInstance().getProbeForDevice(ds.getAsString("RESOURCEID")));
                    }
                    rowsList.add(eachRowMap);
                }
            }
            catch (Exception e) {
                // Rows added before the failure stay in rowsList and are sent along with isSuccess
                // false.
                LOGGER.log(Level.SEVERE, "Error occurred in getEolDetails api.Error=" + e, e);
                resultData.put(NCMEolConstants.IS_SUCCESS_KEY, false);
            }
            finally {
                // The data set is closed before its connection.
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
        }
        catch (Exception e) {
            // Covers failures before the query runs: authorization, the enum lookup, building the
            // criteria and the cast.
            LOGGER.log(Level.SEVERE, "Error occurred in getEolDetails api.Error=" + e, e);
            resultData.put(NCMEolConstants.IS_SUCCESS_KEY, false);
        }
        // Added after both catches, so every non-early response, whether it succeeded or failed,
        // carries the rows list.
        resultData.put(NCMEolConstants.ROWS_KEY, rowsList);
        params.resp.sendMapResponse(params, resultData);
    }

    /**
     * Gathers the distinct vendor, device template, series, model and (for statuses outside
     * active/unverified) replacement-product values that can filter the EOL grid, and returns them
     * under DATA_KEY as the list built by getFilterList.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void getEolFilterDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
                    throws Exception {
        // Gets only DATA_KEY and, after a query-loop failure, isSuccess false.
        HashMap resultData = new HashMap();

        // initalize a hashmap to hold the filter data
        HashMap<String, TreeSet<NCMFilterOption>> filterData = NCMEolUtil.getDefaultEolFilterData();

        try {
            // Declared in the outer try so the inner finally can close whatever was opened.
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            long csUId = params.csUId;
            boolean isAuthorised = NCMUserMgmtUtil.getInstance().isEolAllowed(csUId);
            if (!isAuthorised) {
                LOGGER.log(Level.SEVERE, "### User is not allowed to get eol data");
                params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getUnAuthorizedResponseMap());
                return;
            }
            String statusParam = params.request.getParameter(NCMEolConstants.EOL_STATUS_PARAM);
            // An explicit check here, unlike getEolDetails, which relies on valueOf throwing. A
            // missing or empty status gets a localized not-found message with success false.
            if(statusParam == null || statusParam.isEmpty()){
                LOGGER.log(Level.INFO, "### EOL Status not found in request");
                params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getResponseResultMap(NmsUtil.GetString("ncm.error.eolStatus.notfound"), false));
                return;
            }
            // An unknown status name throws IllegalArgumentException into the outer catch, which
            // only logs, so the response is an empty map.
            NCMDeviceEolStatus eolStatus = NCMDeviceEolStatus.valueOf(statusParam);
            SelectQuery sQuery = NCMEolUtil.getEolSelectQuery(eolStatus);

            String dgIdStr = params.request.getParameter(NCMEolConstants.DG_ID);

            // append criteria for device group only if the filter not called for 'ALL' device group
            if (!NCMCommonUtil.isNullOrEmpty(dgIdStr)) {
                sQuery.setCriteria(RESTApiQueryUtil.getCriteria(sQuery.getCriteria(),
                                                                NCMDeviceUtil.getDeviceGroupCri(csUId,
                                                                                                dgIdStr)));
            }

            // Uses a fixed RESOURCEID sort with no paging, so every matching device is scanned to
            // build the option lists.
            sQuery.addSortColumn(new SortColumn("NCMResource", "RESOURCEID", true));
            // Replacement products exist only for statuses outside active/unverified, so that join
            // and that option list are added only then.
            boolean showReplacementProduct = !NCMEolUtil.isActiveOrUnVerifiedEolStatus(eolStatus);
            if(showReplacementProduct) {
                NCMEolUtil.addEolReplacementQuery(sQuery, true);
            }

            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);
                String vendorName, deviceTemplate, series, model;
                while (ds.next()) {
                    vendorName = ds.getAsString("DISPLAYNAME");
                    deviceTemplate = ds.getAsString(NCMEolConstants.DEVICE_TEMPLATE);
                    series = ds.getAsString("SERIES");
                    model = ds.getAsString("MODEL");

                    // Each value goes into a TreeSet from getDefaultEolFilterData. A TreeSet keeps
                    // one element per compare-equal value, so 20 devices from one vendor add a
                    // single vendor option.
                    NCMEolUtil.addFilterData(filterData.get(NCMEolConstants.VENDOR_LIST), vendorName);
                    NCMEolUtil.addFilterData(filterData.get(NCMEolConstants.DEVICE_TEMPLATE_LIST), deviceTemplate);
                    NCMEolUtil.addFilterData(filterData.get(NCMEolConstants.SERIES_LIST), series);
                    NCMEolUtil.addFilterData(filterData.get(NCMEolConstants.MODEL_LIST), model);
                    
                    if (showReplacementProduct) {
                        // Devices without a replacement add the NA value, so NA can itself appear
                        // as a filter option.
                        String replacementProduct = NCMCommonUtil.getValueOrNA(ds.getAsString("MigrationProductName"));
                        NCMEolUtil.addFilterData(filterData.get(NCMEolConstants.REPLACEMENT_PRODUCT_LIST), replacementProduct);
                    }
                }
            }
            catch (Exception e) {
                // The inner catch swallows the error, so the option lists gathered so far are
                // still turned into DATA_KEY below, next to isSuccess false.
                LOGGER.log(Level.SEVERE, "Error occurred in getEolFilterDetails api.Error=" + e, e);
                resultData.put(NCMEolConstants.IS_SUCCESS_KEY, false);
            }
            finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }

            // Runs after either outcome of the query, with the status, so the list reflects
            // whatever rows were read.
            ArrayList<HashMap> filtersList = NCMEolUtil.getFilterList(eolStatus, filterData);

            resultData.put(NCMEolConstants.DATA_KEY, filtersList);

        }
        catch (Exception e) {
            // Only logs. A failure here leaves resultData without DATA_KEY and without isSuccess.
            LOGGER.log(Level.SEVERE, "Error occurred in getEolFilterDetails api.Error=" + e, e);
        }

        params.resp.sendMapResponse(params, resultData);

    }

    public void getRecentlyExpiredEolDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
                    throws Exception {
        // For expired devices the rows also carry the last date of support.
        handleEolDashboardRequest(params, res, NCMDeviceEolStatus.EXPIRED, false);
    }

    public void getReplacementAvailableEolDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
                    throws Exception {
        // A null status together with withReplacement true selects the replacement mode. The rows
        // then carry the EOL id, template, last support date and replacement product.
        handleEolDashboardRequest(params, res, null, true);
    }

    public void getEolUnVerifiedModels(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
                throws Exception {
        // For unverified devices the rows also carry the device template.
        handleEolDashboardRequest(params, res, NCMDeviceEolStatus.UNVERIFIED, false);
    }

    /**
     * Shared body of the three dashboard lists. It scopes the query to every resource the caller
     * can access rather than to one device group, applies a default or client-chosen sort and
     * paging, and adds extra columns by mode.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void handleEolDashboardRequest(ApiRequestParams params, HttpServletResponse res,
        NCMDeviceEolStatus eolStatus, boolean withReplacement) throws Exception {

        // Also receives the paging details from addPagingContextDetails.
        Map resultData = new HashMap<>();
        ArrayList<HashMap<String, Object>> rowsList = new ArrayList<>();

        try {
            long csUId = params.csUId;
            boolean isAuthorised = NCMUserMgmtUtil.getInstance().isEolAllowed(csUId);
            if (!isAuthorised) {
                LOGGER.log(Level.SEVERE, "### User is not allowed to get eol data");
                params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getUnAuthorizedResponseMap());
                return;
            }

            Connection conn = null;
            DataSet ds = null;

            try {
                RelationalAPI relapi = RelationalAPI.getInstance();
                SelectQuery sQuery = NCMEolUtil.getEolSelectQuery(eolStatus);
                Criteria resourceIdCri = NCMDeviceUtil.getResourceIdCri(csUId);

                // The replacement join is added before the user criteria are merged, so the merge
                // keeps the query's criteria.
                if (withReplacement) {
                    NCMEolUtil.addEolReplacementQuery(sQuery, false);
                }

                sQuery.setCriteria(RESTApiQueryUtil.getCriteria(sQuery.getCriteria(), resourceIdCri));

                JQGridRequestParams jqParams = (JQGridRequestParams) params;

                // Add sorting
                if (jqParams.ctx.getSortColumn() == null) {
                    // Without a client sort column the rows come back in RESOURCEID order.
                    sQuery.addSortColumn(new SortColumn("NCMResource", "RESOURCEID", true));
                } else {
                    NCMEolUtil.getInstance().addEolSortColumn(jqParams, sQuery);
                }

                // Add paging to the query
                RESTApiQueryUtil.getInstance().addPagingContextDetails(sQuery,
                                                                       "NCMResource",
                                                                       jqParams,
                                                                       resultData,
                                                                       new Column("NCMResource",
                                                                                  "RESOURCEID"),
                                                                       true);

                // The connection is opened only after the query is fully built, inside the try
                // whose finally closes it.
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);

                while (ds.next()) {
                    String rsId = ds.getAsString("RESOURCEID");
                    HashMap<String, Object> eachRowMap = new HashMap<>();

                    eachRowMap.put(NCMEolConstants.ID_KEY, rsId);
                    eachRowMap.put(NCMEolConstants.HOSTNAME_KEY, ds.getAsString("RESOURCENAME"));
                    eachRowMap.put(NCMEolConstants.IP_ADDRESS_KEY, ds.getAsString("ADDRESS"));
                    eachRowMap.put(NCMEolConstants.VENDOR_KEY, ds.getAsString("DISPLAYNAME"));
                    eachRowMap.put(NCMEolConstants.MODEL_KEY, ds.getAsString("MODEL"));

                    // withReplacement is tested first. In that mode eolStatus is null, so the
                    // EXPIRED and UNVERIFIED branches can match only in the other two modes.
                    if (withReplacement) {
                        Long eolId = (Long) ds.getValue("EOLID");
                        eachRowMap.put(NCMEolConstants.EOL_ID_KEY, eolId);
                        eachRowMap.put(NCMEolConstants.DEVICE_TEMPLATE_KEY, ds.getAsString(NCMEolConstants.DEVICE_TEMPLATE));
                        // The date is used as parseDate returns it, without the NA substitution
                        // that getEolDetails applies.
                        eachRowMap.put(NCMEolConstants.LAST_DATE_OF_SUPPORT_KEY,NCMDateUtil.parseDate(ds.getAsString(NCMEolConstants.LASTDATEOFSUPPORT)));
                        eachRowMap.put(NCMEolConstants.REPLACEMENT_PRODUCT_KEY, NCMCommonUtil.getValueOrNA(ds.getAsString("MigrationProductName")));
                    } else if (eolStatus == NCMDeviceEolStatus.EXPIRED) {
                        eachRowMap.put(NCMEolConstants.LAST_DATE_OF_SUPPORT_KEY,NCMDateUtil.parseDate(ds.getAsString(NCMEolConstants.LASTDATEOFSUPPORT)));
                    } else if (eolStatus == NCMDeviceEolStatus.UNVERIFIED) {
                        eachRowMap.put(NCMEolConstants.DEVICE_TEMPLATE_KEY, ds.getAsString(NCMEolConstants.DEVICE_TEMPLATE));
                    }

                    rowsList.add(eachRowMap);
                }
            } catch (Exception e) {
                // Rows read before the failure are still returned, next to isSuccess false.
                LOGGER.log(Level.SEVERE, "Error occurred in handleEolDashboardRequest. Error=" + e, e);
                resultData.put(NCMEolConstants.IS_SUCCESS_KEY, false);
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
        } catch (Exception e) {
            // Reached by failures outside the inner try, such as the permission lookup.
            LOGGER.log(Level.SEVERE, "Error occurred in handleEolDashboardRequest. Error=" + e, e);
            resultData.put(NCMEolConstants.IS_SUCCESS_KEY, false);
        }

        // Added after both catches, so every non-early response carries the rows list.
        resultData.put(NCMEolConstants.ROWS_KEY, rowsList);
        params.resp.sendMapResponse(params, resultData);
    }

    /**
     * Counts upcoming EOL devices by category and by vendor per time bucket, and lists the
     * distinct model/category/vendor groups with their device counts. Only devices whose last
     * support date falls in a bucket that is neither before today nor beyond one year are counted.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void getUpcomingEolDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
            throws Exception {

        // The outer map carries isSuccess and DATA_KEY; the aggregates go into the inner
        // resultData built after the query.
        HashMap result = new HashMap();
        HashMap<String, NCMEolTimePeriodCount> upcomingEolByCategory = new HashMap<>();
        HashMap<String, NCMEolTimePeriodCount> upcomingEolByVendor = new HashMap<>();
        // The per-key objects are created on first sight and then incremented.
        HashMap<String, NCMEolDevice> eolDeviceMap = new HashMap<>(); // key = model|category|vendor

        try {
            long csUId = params.csUId;
            boolean isAuthorised = NCMUserMgmtUtil.getInstance().isEolAllowed(csUId);
            if (!isAuthorised) {
                LOGGER.log(Level.SEVERE, "### User is not allowed to get eol data");
                params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getUnAuthorizedResponseMap());
                return;
            }

            SelectQuery sQuery = NCMEolUtil.getDeviceApproachingEolQuery();
            // Limits rows to resources the caller may access.
            Criteria resourceIdCri = NCMDeviceUtil.getResourceIdCri(csUId);
            // Only devices that have a last date of support
            Criteria timeCri = new Criteria(new Column("NCMEoldata", "LastDateOfSupportId"), null, 1);
            
            sQuery.setCriteria(RESTApiQueryUtil.getCriteria(sQuery.getCriteria(), resourceIdCri, timeCri));
            Connection conn = null;
            DataSet ds = null;

            try {
                RelationalAPI relapi = RelationalAPI.getInstance();
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);

                while (ds.next()) {
                    String vendor = ds.getAsString("VENDORNAME");
                    String category = ds.getAsString("CATEGORY");
                    String model = ds.getAsString("MODEL");
                    Timestamp lastDateOfSupport = ds.getAsTimestamp(NCMEolConstants.LASTDATEOFSUPPORT);

                    // getTimePeriodUntilEol maps the timestamp to a bucket; the two excluded
                    // buckets are skipped before anything is counted.
                    NCMEolTimePeriod timePeriod = NCMEolUtil.getTimePeriodUntilEol(lastDateOfSupport);
                    if (timePeriod.equals(NCMEolTimePeriod.BEFORE_CURRENT_DATE) || timePeriod.equals(NCMEolTimePeriod.BEYOND_1_YEAR)) {
                        continue;
                    }

                    // The counters start empty on the first device of a category or vendor.
                    // Example: two devices of vendor A in the same bucket leave vendor A's count
                    // for that bucket at 2.
                    upcomingEolByCategory.computeIfAbsent(category, k -> new NCMEolTimePeriodCount())
                            .increment(timePeriod);

                    upcomingEolByVendor.computeIfAbsent(vendor, k -> new NCMEolTimePeriodCount())
                            .increment(timePeriod);

                    // Computed for every row, but the constructor below runs only when the key is
                    // first seen. A later row of the same key keeps the first row's date and day
                    // count and adds 1 to its count.
                    long daysUntilEol = NCMEolUtil.getDaysUntilEol(lastDateOfSupport);
                    String key = model + "|" + category + "|" + vendor;
                    eolDeviceMap
                            .computeIfAbsent(key, k -> new NCMEolDevice(vendor, category, model, lastDateOfSupport,
                                    daysUntilEol))
                            .incrementCount();
                }

                // Set true only after every row has been folded in.
                result.put(NCMEolConstants.IS_SUCCESS_KEY, true);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error occurred in getUpcomingEolDevices api.Error=" + e, e);
                result.put(NCMEolConstants.IS_SUCCESS_KEY, false);
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred in getUpcomingEolDevices api.Error=" + e, e);
            result.put(NCMEolConstants.IS_SUCCESS_KEY, false);
        }

        // Built even after a failure, so the maps reflect the rows read before it.
        HashMap resultData = new HashMap();

        resultData.put(NCMEolConstants.CATEGORY, NCMEolUtil.getEolTimePeriodCountMap(upcomingEolByCategory));
        resultData.put(NCMEolConstants.VENDOR, NCMEolUtil.getEolTimePeriodCountMap(upcomingEolByVendor));
        resultData.put(NCMEolConstants.UPCOMING_EOL_DEVICES, NCMEolUtil.getUpcomingEolDevicesList(eolDeviceMap));

        result.put(NCMEolConstants.DATA_KEY, resultData);
        params.resp.sendMapResponse(params, result);
    }

    /**
     * Builds per-vendor status counts. Each query row gives a vendor, an EOL status name and a
     * device count, and NCMEolSummary adds the count under that status; getEolStatusCountMap then
     * shapes the map that is sent.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void getEolSummary(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        HashMap result = new HashMap();
        HashMap<String, NCMEolSummary> summaryByVendor = new HashMap<>();

        try {
            long csUId = params.csUId;
            boolean isAuthorised = NCMUserMgmtUtil.getInstance().isEolAllowed(csUId);
            if (!isAuthorised) {
                LOGGER.log(Level.SEVERE, "### User is not allowed to get eol data");
                params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getUnAuthorizedResponseMap());
                return;
            }

            SelectQuery sQuery = NCMEolUtil.getEolSummaryQuery();
            Criteria resourceIdCri = NCMDeviceUtil.getResourceIdCri(csUId);

            sQuery.setCriteria(RESTApiQueryUtil.getCriteria(sQuery.getCriteria(), resourceIdCri));
            Connection conn = null;
            DataSet ds = null;

            try {
                RelationalAPI relapi = RelationalAPI.getInstance();
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);

                while (ds.next()) {
                    String vendor = ds.getAsString("VENDORNAME");
                    String eolStatus = ds.getAsString("EOL_STATUS");
                    // DEVICE_COUNT must come back as an Integer; a null or other type throws into
                    // the inner catch.
                    int count = (Integer) ds.getValue(NCMEolConstants.DEVICE_COUNT);

                    NCMEolSummary eolSummary = summaryByVendor.computeIfAbsent(vendor, k -> new NCMEolSummary(vendor));
                    // An unrecognized status string throws IllegalArgumentException. The summaries
                    // built so far are still sent below, with isSuccess false.
                    eolSummary.addStatusCount(NCMDeviceEolStatus.valueOf(eolStatus), count);
                }
                
                result.put(NCMEolConstants.IS_SUCCESS_KEY, true);

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error occurred in getEolSummary api.Error=" + e, e);
                result.put(NCMEolConstants.IS_SUCCESS_KEY, false);
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }

            // This response is sent from inside the outer try; if anything before the query fails,
            // the outer catch sends isSuccess false instead.
            result.put(NCMEolConstants.DATA_KEY, NCMEolUtil.getEolStatusCountMap(summaryByVendor));
            params.resp.sendMapResponse(params, result);

        } catch (Exception e) {
            // Sends isSuccess false with no DATA_KEY, because the failure happened before the data
            // was added.
            LOGGER.log(Level.SEVERE, "Error occurred in getEolSummary api.Error=" + e, e);
            result.put(NCMEolConstants.IS_SUCCESS_KEY, false);
            params.resp.sendMapResponse(params, result);
        }
    }

    /**
     * Returns device counts per EOL status plus derived totals. Example: 10 accessible devices
     * with 4 active, 3 unverified and 2 marked incomplete give REPLACEMENT_AVAIL 8, NOT_ACTIVE 6
     * and VERIFIED 7.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void getEolDashboardStats(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        HashMap result = new HashMap();
        HashMap resultData = new HashMap();

        try {
            long csUId = params.csUId;
            boolean isAuthorised = NCMUserMgmtUtil.getInstance().isEolAllowed(csUId);
            if (!isAuthorised) {
                LOGGER.log(Level.SEVERE, "### User is not allowed to get eol data");
                params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getUnAuthorizedResponseMap());
                return;
            }

            SelectQuery sQuery = NCMEolUtil.getEolDashboardStatsQuery();

            // The map's keys are the caller's resource ids. Its size is the device total, and its
            // keys become the criteria values.
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            sQuery.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"),
                                            resourceMap.keySet().toArray(),
                                            8));

            Connection conn = null;
            DataSet ds = null;

            // The total comes from the accessible-resource map, not from the query, so devices
            // with no rows still count toward it.
            int totalDevices = resourceMap.size();
            int replacementNotAvailableCount = 0;
            int activeDeviceCount = 0;
            int unVerifiedCount = 0;
            // Sets count each device once per status even when the query returns several rows for
            // it.
            HashMap<String, HashSet<String>> statusDeviceMap = new HashMap<>();
            HashSet<String> devicesWithIncompleteData = new HashSet<>();

            try {
                RelationalAPI relapi = RelationalAPI.getInstance();
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);

                while (ds.next()) {
                    String eolStatus = ds.getAsString("EOL_STATUS");
                    String resourceId = ds.getAsString("RESOURCEID");
                    // HAS_INCOMPLETE_MIGRATION must come back as an Integer; only the value 1 puts
                    // the device in the incomplete set.
                    int hasIncompleteMigration = (Integer) ds.getValue(NCMEolConstants.HAS_INCOMPLETE_MIGRATION);

                    statusDeviceMap.computeIfAbsent(eolStatus, k -> new HashSet<>()).add(resourceId);

                    if (hasIncompleteMigration == 1) {
                        devicesWithIncompleteData.add(resourceId);
                    }
                }

                // Each status present in the rows gets its own distinct-device count in
                // resultData, keyed by the raw status string.
                for (Map.Entry<String, HashSet<String>> entry : statusDeviceMap.entrySet()) {
                    String eolStatus = entry.getKey();
                    int uniqueDeviceCount = entry.getValue().size();

                    resultData.put(eolStatus, uniqueDeviceCount);

                    if (NCMDeviceEolStatus.ACTIVE.name().equals(eolStatus)) {
                        activeDeviceCount = uniqueDeviceCount;
                    } else if (NCMDeviceEolStatus.UNVERIFIED.name().equals(eolStatus)) {
                        unVerifiedCount = uniqueDeviceCount;
                    }
                }
                // Counted in distinct devices, so a device flagged on several rows counts once.
                replacementNotAvailableCount = devicesWithIncompleteData.size();
            } catch (Exception e) {
                // After a failure the three counters stay at whatever they held, zero if the loop
                // never finished. The derived values then equal totalDevices, e.g. 10, 0, 10, 10,
                // 10.
                result.put(NCMEolConstants.IS_SUCCESS_KEY, false);
                LOGGER.log(Level.SEVERE, "Error occurred in getEolDashboardStats api.Error=" + e, e);
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            resultData.put(NCMEolConstants.TOTAL_DEVICES, totalDevices);
            resultData.put(NCMEolConstants.REPLACEMENT_NOT_AVAIL_COUNT, replacementNotAvailableCount);
            resultData.put(NCMEolConstants.REPLACEMENT_AVAIL_COUNT, totalDevices - replacementNotAvailableCount);
            resultData.put(NCMEolConstants.NOT_ACTIVE_DEVICES_COUNT, totalDevices - activeDeviceCount);
            resultData.put(NCMEolConstants.VERIFIED_DEVICES_COUNT, totalDevices - unVerifiedCount);
            // putIfAbsent keeps a false written by the inner catch, and sets true only when no
            // error was recorded.
            result.putIfAbsent(NCMEolConstants.IS_SUCCESS_KEY, true);

        } catch (Exception e) {
            result.put(NCMEolConstants.IS_SUCCESS_KEY, false);
            LOGGER.log(Level.SEVERE, "Error occurred in getEolDashboardStats api.Error=" + e, e);
        }
        // Added after both catches, so even the outer-failure response carries an (empty) data
        // map.
        result.put(NCMEolConstants.DATA_KEY, resultData);
        params.resp.sendMapResponse(params, result);
    }
    /**
    *
    * REST API for initiating EOL IMPORT process
    *
    * @throws Exception
    */
   public void startEolDataSyncProcess(ApiRequestParams params, HttpServletRequest req,
           HttpServletResponse res) throws Exception {

       // The request is treated as a success and reports the in-progress message unless a branch
       // or the catch below changes these values.
       boolean isSuccess = true;
       NCMExternalDbSyncStatus status = null;
       HashMap map = new HashMap<>();

       String msg = NmsUtil.GetString("ncm.eol.sync.inprogress");

       try {
           long csUId = params.csUId;
           // Uses the EOL/EOS report permission rather than the isEolAllowed check used by the
           // other handlers.
           boolean isAuthorised = NCMUserMgmtUtil.getInstance().isEolEosReportAllowed(csUId);
           // The JVM property ncm.eol.sync.offline, default false, selects the offline dump path
           // instead of the connectivity check.
           boolean isOfflineSync = Boolean.parseBoolean(System.getProperty("ncm.eol.sync.offline","false"));

           if (!isAuthorised) {
               LOGGER.log(Level.SEVERE, "### User is not allowed to sync eol data");
               params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getUnAuthorizedResponseMap());
               return;
           }
           if(NCMEolSyncUtil.getInstance().isSyncInProgress()){
               // Error code 13 goes to the generic catch below, so a sync already running is
               // reported as FAILURE with the start-error message.
               throw new NCMExternalDbDataImportException(13);
           }
           if(isOfflineSync){
               LOGGER.log(Level.SEVERE, "### Couldn't able to establish connection with ncm data center. Proceeding with offline sync");
               // Sets LOAD_DUMP_DATA to true in SystemProperties before the dump file is
               // preprocessed.
               SystemProperties.getInstance().put(NCMEolConstants.LOAD_DUMP_DATA, "true");

               // updateDumpData runs only when preprocessing returns true. If it returns false
               // nothing is loaded, yet the response still reports success with the in-progress
               // message.
               if(NCMEolImportDataUtil.preprocessOfflineDumpFile()) {
                   NCMEolImportDataUtil.updateDumpData(params.csUName,ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()));
               }
           }
           else if (HttpUtil.testStratusServerConnectivity())
           {
               // The online path passes params.userName, while the offline path passes
               // params.csUName.
               NCMEolManager.getInstance().startSyncProcess(params.userName, ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()),false);
           }
           else {
               isSuccess = false;
               // The status is recorded below and also returned to the client.
               status = NCMExternalDbSyncStatus.CONNECTION_FAILURE;
           }
           // Only the connectivity branch reaches here with isSuccess false; it replaces the
           // message, records the failure flag and stores the status.
           if (!isSuccess) {
               msg = NmsUtil.GetString("ncm.error.stratus.connectivity");
               // Besides the message, a connectivity failure sets a system property flag and
               // stores CONNECTION_FAILURE as the sync status.
               SystemProperties.getInstance().put("ncm.stratus.connectionFailure", "true");
               NCMEolSyncUtil.getInstance().updateSyncStatus(status);
           }
           if (NCMUserMgmtUtil.isCentralServer() && !isOfflineSync) {
               // On a central server the probe database sync is queued with zero delay on the
               // shared executor, so the response does not wait for it. It is queued even after a
               // connectivity failure.
               NCMExternalDbSyncUtil.getScheduledExecutor().schedule(() -> {
                   NCMEolEnterpriseManager.getInstance().syncProbeDb();
               }, 0, TimeUnit.MILLISECONDS);
           }

       } catch (Exception e) {
           isSuccess = false;
           // Any exception, including the in-progress code 13, ends up as FAILURE with the
           // start-error message.
           status = NCMExternalDbSyncStatus.FAILURE;
           msg = NmsUtil.GetString("ncm.error.eol.sync.start");
           LOGGER.log(Level.SEVERE, "########## EOL Exception - not able to start eol sync " + e, e);
       }

       map.put(NCMEolConstants.IS_SUCCESS_KEY, isSuccess);
       // A null status is sent as an empty string, so the client always gets a status field.
       map.put("status", status == null ? "" : status.name());  //No I18N
       map.put("showMsg", true);
       map.put("msg", msg); //No I18N

       params.resp.sendMapResponse(params, map);
   }

   /**
    * This API is used to fetch the last updated time for EOL sync
    *
    * @param params
    * @param req
    * @param res
    * @throws exception
    */
   public void getEolLastUpdatedDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

       // There is no try block here, so any exception leaves the handler instead of being turned
       // into a failure map.
       long csUId = params.csUId;
       boolean isAuthorised = NCMUserMgmtUtil.getInstance().isEolAllowed(csUId);
       if (!isAuthorised) {
           LOGGER.log(Level.SEVERE, "### User is not allowed to get eol details");
           params.resp.sendMapResponse(params,
                                       NCMApiResponseMapUtil.getUnAuthorizedResponseMap());
           return;
       }

       SelectQuery selectQuery = NCMEolSyncUtil.getEolSyncDetailsQuery();

       // Bundles the user id, module, schedule, the sync-details query, several message keys, the
       // status and time column names, and whether a dump transfer is running.
       // getLastUpdatedDetails then builds the whole response map from this.
       NCMExternalDbSyncConfig info = new NCMExternalDbSyncConfig(params.userId,
                                                                  NCMExternalDbModule.EOL,
                                                                  NCMExternalDbSyncSchedule.EOL,
                                                                  selectQuery,
                                                                  "ncm.eol.sync.inprogress",
                                                                  "ncm.creator.skipEOLSync",
                                                                  "ncm.eol.sync.disable",
                                                                  "ncm.eol.sync.disable.unAuthorized",
                                                                  "STATUS", "LastUpdatedTime", NCMEolEnterpriseManager.getInstance().isDumpDataTransferRunning());

       HashMap details = NCMExternalDbSyncUtil.getLastUpdatedDetails(info);

       params.resp.sendMapResponse(params, details);

   }

   /**
    * This api is used to set the time to load the EOL data .
    *
    * @param params
    * @param req
    * @param res
    * @throws Exception
    */
   public void setEolPeriodicUpdateTime(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
           throws Exception {
       // newTime is read before the permission check and may be null.
       HashMap details = new HashMap();
       boolean isSuccess = true;
       String newTime = params.request.getParameter("newTime");

       try {
           long csUId = params.csUId;
           boolean isAuthorised = NCMUserMgmtUtil.getInstance().isEolAllowed(csUId);
           if (!isAuthorised) {
               LOGGER.log(Level.SEVERE, "### User is not allowed to set eol schedule time");
               params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getUnAuthorizedResponseMap());
               return;
           }
           // Only ParseException is caught below; other exceptions from here leave the handler
           // before any response is sent.
           NCMExternalDbSyncUtil.getInstance().updateEolSyncScheduleTime(newTime);
           // Distributing the time to probes happens only for server role 1 on a valid
           // installation. A failure there is logged and does not change isSuccess.
           if (NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation()) {
               try {
                   NCMEEDataCollector.getInstance().distributeEolScheduleTime(newTime);
               } catch (Exception e) {
                   LOGGER.log(Level.SEVERE, "########## EOL Exception - not able to distribute eol schedule time to probes " + e, e);
               }
           }
       } catch (ParseException e) {
           isSuccess = false;
           LOGGER.log(Level.SEVERE, "Error while parsing the date time - " + e, e);
       }
       // Computed from the raw newTime even when parsing failed and isSuccess is false.
       details.put("nextScheduleTime", NCMExternalDbSyncUtil.getFormattedScheduleTime(NCMExternalDbSyncUtil.getScheduleTime(newTime)));
       details.put(NCMEolConstants.IS_SUCCESS_KEY, isSuccess);

       try {
           // The schedule change is audited whether or not it succeeded; an audit failure is only
           // logged.
           ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "",  NmsUtil.GetString("ncm.eol.schedule.updated"));
       } catch (Exception e1) {
           LOGGER.log(Level.SEVERE, "Error while inserting audit log for eol schedule time update - " + e1, e1);
       }

       params.resp.sendMapResponse(params, details);
   }

   /**
    * Accepts an uploaded EOL dump, writes it to the dump file, checks it against the decrypted
    * checkSum parameter, then hands it to updateDumpData. Error codes 10, 11 and 13 are raised
    * locally, and the first catch turns them into a message and audit entry.
    */
   @SuppressWarnings("rawtypes")
   public void importEolData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
       throws Exception {

       HashMap details = new HashMap();
       // The checksum arrives encrypted and is decrypted only at the comparison.
       String checkSumEnc = params.request.getParameter("checkSum");
       boolean isSuccess = false;
       // Failure is the default, and the invalid-file message is reported unless a later step
       // replaces it.
       String msg = NmsUtil.GetString("ncm.sync.invalidFileImported");
       // Declared outside the try so the finally block can close the stream, whichever step fails.
       InputStream is = null;

       try
       {
           long csUId = params.csUId;
           boolean isAuthorised = NCMUserMgmtUtil.getInstance().isEolAllowed(csUId);
           if (!isAuthorised) {
               LOGGER.log(Level.SEVERE, "### User is not allowed to import eol data");
               params.resp.sendMapResponse(params, NCMApiResponseMapUtil.getUnAuthorizedResponseMap());
               return;
           }
           if(NCMEolSyncUtil.getInstance().isSyncInProgress()){
               // Error code 13 is answered with the sync-in-progress message and is not audited.
               throw new NCMExternalDbDataImportException(13);
           }

           is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
           if (is == null) {
               // A missing upload is reported with code 11 and the default invalid-file message.
               throw new NCMExternalDbDataImportException(11);
           }
           // The returned map carries a success flag and the written file's path under filePath.
           HashMap fileDetMap = NCMExternalDbSyncUtil.writeToEolDumpFile(is);

           if (!NCMCommonUtil.isSuccess(fileDetMap)) {
               throw new NCMExternalDbDataImportException(11);
           }

           // String.valueOf turns a missing filePath into the text null, which then fails as a
           // file path in the checksum check.
           String fileLoc = String.valueOf(fileDetMap.get("filePath")); 

           //CHECK SUM VALIDATION
           if (!RESTApiQueryUtil.getInstance().isCheckSumMatch(new File(fileLoc), NCMClientUtil.decrypt(checkSumEnc))) {
               // The message is changed before throwing so the catch reports the checksum error;
               // code 10 also gets its own audit text.
               msg = NmsUtil.GetString("ncm.import.checksum.errorMsg");
               throw new NCMExternalDbDataImportException(10);
           }

           // Only after the checksum matches is the dump passed to updateDumpData, and the
           // response says importing is in progress.
           NCMEolImportDataUtil.updateDumpData(params.csUName,ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()));
           msg = NmsUtil.GetString("ncm.eol.DataImportingInprogress");
           isSuccess=true;
       }
       catch (NCMExternalDbDataImportException e)
       {
           LOGGER.log(Level.SEVERE, "######EXCEPTION WHILE IMPORTING EOL DATA " + e);
           // The EOL data folder is cleaned for every code caught here, including 13.
           NCMEolSyncUtil.cleanupEolDataFolder();
           if(e.getErrorCode()==13){
               msg = NmsUtil.GetString("ncm.error.eol.import.syncInprogress");
           }
           else
           {
               // The audit text defaults to the user-facing message and is replaced only for the
               // checksum case.
               String auditMsg = msg;
               if(e.getErrorCode()==10)
               {
                   auditMsg = NmsUtil.GetString("ncm.eol.import.checksum.erroraudit");
               }
               try
               {
                   ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", auditMsg);
               }
               catch (Exception e1)
               {
                   LOGGER.log(Level.SEVERE, "Error while inserting audit log for eol data import - " + e1, e1);
               }
           }
       }
       catch (Exception e)
       {
           // Other exceptions are audited with the current message and do not trigger the folder
           // cleanup.
           LOGGER.log(Level.SEVERE, "######EXCEPTION WHILE IMPORTING EOL DATA " + e);
           try
           {
               ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", msg);
           }
           catch (Exception e1)
           {
               LOGGER.log(Level.SEVERE, "Error while inserting audit log for eol data import - " + e1, e1);
           }
       }
       finally
       {
           // The stream may still be null when the failure came before it was opened.
           NCMCommonUtil.close(is);
       }
       // isSuccess is true only when every step up to the hand-off completed.
       details.put(NCMEolConstants.IS_SUCCESS_KEY, isSuccess);
       details.put("msg", msg);

       params.resp.sendMapResponse(params, details);
   }
}
