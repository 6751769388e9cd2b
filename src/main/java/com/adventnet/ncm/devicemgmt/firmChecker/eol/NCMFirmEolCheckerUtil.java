/*
 * Database and status helpers for the EOL check: they read a resource's vendor and model, split
 * product ids into batch boundaries, read the EOL dates of a product and turn those dates into a
 * device status. Vendor and model are normalised with trimAndConvertCase and then passed through
 * NCMFirmEolModelDataFixer, so lookups use the fixed values. getDeviceEolStatus and
 * getEolInfoForEmptyModel are static and do not touch the database. The methods that query close
 * their data set and connection in finally.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.eol;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;
import com.adventnet.ncm.devicemgmt.eol.model.NCMDeviceEolStatus;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmEolInfo;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmModelInfo;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMServerUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMFirmEolCheckerUtil {
    private static final Logger LOGGER = Logger.getLogger(NCMFirmEolCheckerUtil.class.getName());
    private static volatile NCMFirmEolCheckerUtil instance = null;

    private NCMFirmEolCheckerUtil() {

    }
    public static NCMFirmEolCheckerUtil getInstance() {
        if (instance == null) {
            synchronized (NCMFirmEolCheckerUtil.class) {
                if (instance == null) {
                    instance = new NCMFirmEolCheckerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Joins NCMResource to NCMResourcesInfo on RESOURCEID, to NCMVendorDevice on DEVICETEMPLATEID
     * and to NCMVendor on VENDORID, and uses only the first row. When no row matches, modelInfo
     * stays null and null is what is passed to the fixer.
     */
    public NCMFirmModelInfo getFirmModelInfo(Long rsid) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        NCMFirmModelInfo modelInfo = null;

        SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        sq.addSelectColumn(new Column("NCMResource", "MODEL"));
        sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));

        Join resourcesInfoJoin = new Join("NCMResource", "NCMResourcesInfo", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2);
        sq.addJoin(resourcesInfoJoin);

        Join vendorDeviceJoin = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2);
        sq.addJoin(vendorDeviceJoin);

        Join vendorJoin = new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2);
        sq.addJoin(vendorJoin);

        Criteria rsCri = new Criteria(new Column("NCMResource", "RESOURCEID"), rsid, 0);
        sq.setCriteria(rsCri);
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            if (ds.next()) {
                String vendor = NCMCommonUtil.trimAndConvertCase(ds.getAsString("VENDORNAME"));
                String model = NCMCommonUtil.trimAndConvertCase(ds.getAsString("MODEL"));

                modelInfo = new NCMFirmModelInfo(vendor, model);
            }
        }
        catch (Exception e) {
            throw new Exception("Error occured in getFirmModelInfo for rsid " + rsid + ". Error = " + e);
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        // The fixer runs outside the try with isDump false, so its exceptions reach the caller
        // unwrapped.
        return (NCMFirmModelInfo) NCMFirmEolModelDataFixer.getInstance().applyFixes(modelInfo, false);
    }

    /**
     * Returns batch boundaries over ProductId in ascending order: the first id, every 5000th id
     * after it, the last id, then the last id plus one. For ids 1..12000 this gives [1, 5001,
     * 10001, 12000, 12001]. For a single id 7 it gives [7, 7, 8], and for no rows it gives an
     * empty list. A null criteria scans the whole table.
     */
    public ArrayList<Long> getProductIdListWithOffset(Criteria criteria) throws Exception {
        int batchSize = 5000;
        SelectQuery selectquery = new SelectQueryImpl(new Table("NCMEolProductDetails"));
        selectquery.addSelectColumn(new Column("NCMEolProductDetails", "ProductId"));
        selectquery.addSortColumn(new SortColumn("NCMEolProductDetails", "ProductId", true));
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        ArrayList<Long> productIdList = new ArrayList<>();

        if (criteria != null) {
            selectquery.setCriteria(criteria);
        }

        try {
            // Starting the counter at batchSize makes the very first row a boundary.
            int currInd = batchSize;
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectquery, conn);
            Long productId = -1L;
            while (ds.next()) {
                productId = ds.getAsLong("ProductId");
                if (currInd == batchSize) {
                    currInd = 0;
                    productIdList.add(productId);
                }
                currInd++;
            }
            // -1 is the value left when no row was read, so an empty result adds nothing.
            if (productId != -1) {
                if (currInd != 0) {
                    productIdList.add(productId);
                }
                // One past the largest id read, so the list always ends with a value above every
                // product id.
                productIdList.add(productId + 1);
            }
        }
        catch (Exception e) {
            // Errors are logged and thrown on, so no partial list is taken as complete.
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            throw e;
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return productIdList;
    }

    /**
     * Static pass-through to the fixer that lets the caller choose isDump.
     */
    public static NCMFirmModelInfo getProcessedEolInfo(NCMFirmModelInfo modelInfo, boolean isDump) throws Exception {
        return (NCMFirmModelInfo) NCMFirmEolModelDataFixer.getInstance().applyFixes(modelInfo, isDump);
    }

    /**
     * Joins product details to the mapping and to NCMEoldata, then joins NCMEolDateDetails twice
     * under separate aliases, so that the end-of-sale and last-support dates each come from their
     * own row. Returns null when the product has no row and reads only the first row otherwise.
     */
    public  NCMFirmEolInfo getEolInfoFromProductId(Long productId) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery sQuery = new SelectQueryImpl(new Table("NCMEolProductDetails"));
            sQuery.addSelectColumn(new Column("NCMEolProductDetails", "Vendor"));
            sQuery.addSelectColumn(new Column("NCMEolProductDetails", "Product"));
            sQuery.addSelectColumn(new Column("NCMEoldata", "EOLID"));
            sQuery.addSelectColumn(new Column(NCMEolConstants.ENDOFSALETABLE, "DATE", NCMEolConstants.ENDOFSALEDATE));
            sQuery.addSelectColumn(new Column(NCMEolConstants.LASTDATEOFSUPPORTTABLE, "DATE", NCMEolConstants.LASTDATEOFSUPPORT));

            sQuery.addJoin(new Join("NCMEolProductDetails", "NCMEolProductMapping", new String[] { "ProductId" }, new String[] { "ProductId" }, 2));
            sQuery.addJoin(new Join("NCMEolProductMapping", "NCMEoldata", new String[] { "EOLID" }, new String[] { "EOLID" }, 2));
            sQuery.addJoin(new Join("NCMEoldata", "NCMEolDateDetails", new String[] { "EndOfSaleDateId" }, new String[] { "DATEID" }, "NCMEoldata", NCMEolConstants.ENDOFSALETABLE, 1));
            sQuery.addJoin(new Join("NCMEoldata", "NCMEolDateDetails", new String[] { "LastDateOfSupportId" }, new String[] { "DATEID" }, "NCMEoldata", NCMEolConstants.LASTDATEOFSUPPORTTABLE, 1));

            sQuery.setCriteria(new Criteria(new Column("NCMEolProductDetails", "ProductId"), productId, 0));
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sQuery, conn);
            if (!ds.next()) {
                return null;
            }
            NCMFirmEolInfo eolInfo = new NCMFirmEolInfo();
            Long eolId = ds.getAsLong("EOLID");

            eolInfo.setEolId(eolId);
            eolInfo.setVendor(ds.getAsString("Vendor"));
            eolInfo.setModel(ds.getAsString("Product"));
            eolInfo.setEndOfSaleDate(ds.getAsTimestamp(NCMEolConstants.ENDOFSALEDATE));
            eolInfo.setLastDateOfSupport(ds.getAsTimestamp(NCMEolConstants.LASTDATEOFSUPPORT));

            return eolInfo;
        }
        catch (Exception e) {
            throw new Exception("Error occured in getEolInfoFromProductId for productId " + productId + ". Error = " + e);
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * The order of the tests decides the result. Both dates in the future gives ANNOUNCED. Support
     * in the past gives EXPIRED even when sale is still in the future. Sale in the past, with
     * support in the future or absent, gives SALE_DISCONTINUED. Both dates absent gives ACTIVE.
     * Any other case, such as only one future date, gives UNVERIFIED.
     */
    public static NCMDeviceEolStatus getDeviceEolStatus(NCMFirmEolInfo eolInfo, boolean isModelMatched) {
        try{
            if (!isModelMatched) {
                return NCMDeviceEolStatus.UNVERIFIED;
            }

            Date now = new Date();
            Date endOfSupport = eolInfo.getLastDateOfSupport();
            Date endOfSale = eolInfo.getEndOfSaleDate();

            if (endOfSupport != null && endOfSale != null && endOfSupport.after(now) && endOfSale.after(now)) {
                return NCMDeviceEolStatus.ANNOUNCED;
            } else if (endOfSupport != null && endOfSupport.before(now)) {
                return NCMDeviceEolStatus.EXPIRED;
            } else if (endOfSale != null && endOfSale.before(now)) {
                return NCMDeviceEolStatus.SALE_DISCONTINUED;
            } else if (endOfSupport == null && endOfSale == null) {
                return NCMDeviceEolStatus.ACTIVE;
            } else {
                return NCMDeviceEolStatus.UNVERIFIED;
            }
        }
        catch (Exception e) {
            // An exception while reading the dates is logged and the status is reported as
            // UNVERIFIED.
            LOGGER.log(Level.SEVERE,"Error occured in getDeviceEolStatus. Error = "+e+". Eol Info -> "+eolInfo.toString());
            return NCMDeviceEolStatus.UNVERIFIED;
        }
    }

    /**
     * Copies only vendor and model; the EOL id and both dates stay unset.
     */
    public static NCMFirmEolInfo getEolInfoForEmptyModel(NCMFirmModelInfo modelInfo) {
        NCMFirmEolInfo eolInfo = new NCMFirmEolInfo();
        eolInfo.setVendor(modelInfo.getVendor());
        eolInfo.setModel(modelInfo.getModel());
        return eolInfo;
    }
}
