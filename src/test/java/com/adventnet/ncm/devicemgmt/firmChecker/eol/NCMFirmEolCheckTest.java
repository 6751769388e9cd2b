/*
 * Tests how devices get an end-of-life status from their model's sale and support dates.
 * writeFixFile writes vendor and model fix rules to the path the server reads and reloads them
 * once for the class. The first test seeds products with dates and devices with raw model strings,
 * starts the check for all resources, and polls NCMDeviceEolStatus until every device has a row.
 * datesGiveTheStatus calls the status function directly for date pairs the devices miss. The last
 * test checks how product ids are split into batches.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.eol;

import static org.junit.Assert.*;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.NCMTestDatabase;
import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;
import com.adventnet.ncm.devicemgmt.eol.model.NCMDeviceEolStatus;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmEolInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class NCMFirmEolCheckTest {

    /**
     * The dates lie far before or after the current time, so the expected statuses do not change
     * with the day the test runs.
     */
    private static final Timestamp PAST = Timestamp.valueOf("2015-01-01 00:00:00"), LATER_PAST = Timestamp.valueOf("2020-01-01 00:00:00");
    private static final Timestamp FUTURE = Timestamp.valueOf("2090-01-01 00:00:00"), LATER_FUTURE = Timestamp.valueOf("2095-01-01 00:00:00");

    /** Fix rules for device data, dump data and both, in the fix file the server reads. */
    @BeforeClass
    public static void writeFixFile() throws Exception {
        Path fixFile = Path.of(NCMEolConstants.FIX_DATA_PATH);
        Files.createDirectories(fixFile.getParent());
        // The first rule renames model cisco2960 of vendor cisco in device data to
        // WS-C2960-24TT-L. The second renames vendor "Cisco Systems" in dump data to Cisco. The
        // third has no applyTo and renames ISR-4331 to isr4331.
        Files.writeString(fixFile, "[{\"vendor\":\"cisco\",\"model\":\"cisco2960\",\"newModel\":\"WS-C2960-24TT-L\",\"applyTo\":\"device\"},"
                + "{\"vendor\":\"Cisco Systems\",\"newVendor\":\"Cisco\",\"applyTo\":\"dump\"},"
                + "{\"model\":\"ISR-4331\",\"newModel\":\"isr4331\"}]");
        // The fixer is reloaded so it uses the file just written instead of data loaded earlier.
        NCMFirmEolModelDataFixer.getInstance().reloadFixData();
    }

    /**
     * Every device is linked through NCMResourcesInfo to vendor device 9001, which the test maps
     * to vendor "cisco".
     */
    private static void addDevice(long rsId, String model) {
        NCMTestDatabase.exec("INSERT INTO \"NCMResource\" (\"RESOURCEID\", \"RESOURCENAME\", \"MODEL\") VALUES (?, ?, ?)", rsId, "dev" + rsId, model);
        NCMTestDatabase.exec("INSERT INTO \"NCMResourcesInfo\" VALUES (?, 9001)", rsId);
    }

    /**
     * End-of-sale and last-support rows get ids id*10 and id*10+1, e.g. 30 and 31 for product 3.
     * NCMEoldata points to them only when the date is not null.
     */
    private static void addProduct(long id, String vendor, String product, Timestamp endOfSale, Timestamp lastSupport) {
        NCMTestDatabase.exec("INSERT INTO \"NCMEolProductDetails\" (\"ProductId\", \"Vendor\", \"Product\") VALUES (?, ?, ?)", id, vendor, product);
        NCMTestDatabase.exec("INSERT INTO \"NCMEolProductMapping\" VALUES (?, ?)", id, id);
        NCMTestDatabase.exec("INSERT INTO \"NCMEolDateDetails\" VALUES (?, ?), (?, ?)", id * 10, endOfSale, id * 10 + 1, lastSupport);
        NCMTestDatabase.exec("INSERT INTO \"NCMEoldata\" VALUES (?, ?, ?)", id, endOfSale == null ? null : id * 10, lastSupport == null ? null : id * 10 + 1);
    }

    @Test
    public void everyDeviceGetsTheStatusOfItsModelsDates() throws Exception {
        for (String table : new String[]{"NCMResource", "NCMResourcesInfo", "NCMVendor", "NCMVendorDevice", "NCMDeviceEolStatus",
                "NCMEolProductDetails", "NCMEolProductMapping", "NCMEolDateDetails", "NCMEoldata"}) {
            NCMTestDatabase.exec("DELETE FROM \"" + table + "\"");
        }
        NCMTestDatabase.exec("INSERT INTO \"NCMVendor\" (\"VENDORID\", \"VENDORNAME\") VALUES (9001, 'cisco')");
        NCMTestDatabase.exec("INSERT INTO \"NCMVendorDevice\" VALUES (9001, 9001)");
        addProduct(1, "Cisco", "WS-C2960-24TT-L", PAST, LATER_PAST);
        addProduct(2, "Cisco", "ISR4331", FUTURE, LATER_FUTURE);
        addProduct(3, "Cisco", "C9300-48P", PAST, FUTURE);
        addProduct(4, "Cisco Systems", "ASR1001", null, null);
        // Each row holds a raw model, the expected status and the expected EOLID. The padded
        // lowercase 2960 and CISCO2960 (through the device rule) both reach product 1 and EXPIRED.
        // ISR-4331 reaches ISR4331 through the third rule and is ANNOUNCED. C9300-48P, past sale
        // but future support, is SALE_DISCONTINUED. ASR1001, with no dates and a vendor renamed by
        // the dump rule, is ACTIVE. Unmatched and empty models are UNVERIFIED with no EOLID.
        String[][] expected = {{" ws-c2960-24tt-l ", "EXPIRED", "1"}, {"ISR-4331", "ANNOUNCED", "2"}, {"C9300-48P", "SALE_DISCONTINUED", "3"},
                {"ASR1001", "ACTIVE", "4"}, {"CISCO2960", "EXPIRED", "1"}, {"UNKNOWN-1", "UNVERIFIED", null}, {"", "UNVERIFIED", null}};
        for (int i = 0; i < expected.length; i++) {
            addDevice(101 + i, expected[i][0]);
        }

        NCMFirmEolCheckManager.getInstance().updateCheckResultsForAllResources();

        // The test does not rely on the update being finished when the call returns. It polls
        // every 200 ms for up to a minute until each device has a status row.
        long end = System.currentTimeMillis() + 60000;
        while (((Number) NCMTestDatabase.value("SELECT COUNT(*) FROM \"NCMDeviceEolStatus\"")).intValue() < expected.length && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        for (int i = 0; i < expected.length; i++) {
            // The raw model is the failure message, so a failed assertion names the case.
            assertEquals(expected[i][0], expected[i][1], NCMTestDatabase.value("SELECT \"EOL_STATUS\" FROM \"NCMDeviceEolStatus\" WHERE \"RESOURCEID\" = ?", 101 + i));
            Object eolId = NCMTestDatabase.value("SELECT \"EOLID\" FROM \"NCMDeviceEolStatus\" WHERE \"RESOURCEID\" = ?", 101 + i);
            assertEquals(expected[i][0], expected[i][2], eolId == null ? null : eolId.toString());
        }
    }

    private static NCMFirmEolInfo info(Timestamp endOfSale, Timestamp lastSupport) {
        NCMFirmEolInfo info = new NCMFirmEolInfo();
        info.setEndOfSaleDate(endOfSale);
        info.setLastDateOfSupport(lastSupport);
        return info;
    }

    /** The date cases the devices above do not meet. */
    @Test
    public void datesGiveTheStatus() {
        // A past support date alone gives EXPIRED, while a future end-of-sale date with no support
        // date gives UNVERIFIED. Compare ASR1001 above, where both dates missing gives ACTIVE.
        assertEquals(NCMDeviceEolStatus.EXPIRED, NCMFirmEolCheckerUtil.getDeviceEolStatus(info(null, LATER_PAST), true));
        assertEquals(NCMDeviceEolStatus.UNVERIFIED, NCMFirmEolCheckerUtil.getDeviceEolStatus(info(FUTURE, null), true));
    }

    @Test
    public void productIdBoundariesSplitIntoBatchesOf5000() throws Exception {
        // H2's SYSTEM_RANGE adds ids 100001 to 112000, and the finally block removes them even if
        // an assertion fails.
        NCMTestDatabase.exec("INSERT INTO \"NCMEolProductDetails\" (\"ProductId\") SELECT X + 100000 FROM SYSTEM_RANGE(1, 12000)");
        try {
            Column id = new Column("NCMEolProductDetails", "ProductId");
            NCMFirmEolCheckerUtil util = NCMFirmEolCheckerUtil.getInstance();
            // The expected list holds the batch starts 5000 ids apart (100001, 105001, 110001),
            // then the last id 112000 and one past it, 112001.
            assertEquals(Arrays.asList(100001L, 105001L, 110001L, 112000L, 112001L), util.getProductIdListWithOffset(new Criteria(id, 100000L, 5)));
            // With the second criterion added as an upper bound at 105000, the list is the first
            // id, the bound itself and one past it.
            assertEquals(Arrays.asList(100001L, 105000L, 105001L),
                    util.getProductIdListWithOffset(new Criteria(id, 100000L, 5).and(new Criteria(id, 105000L, 6))));
            // When no product id meets the criterion, the list is empty.
            assertEquals(Arrays.asList(), util.getProductIdListWithOffset(new Criteria(id, 200000L, 5)));
        } finally {
            NCMTestDatabase.exec("DELETE FROM \"NCMEolProductDetails\" WHERE \"ProductId\" > 100000");
        }
    }
}
