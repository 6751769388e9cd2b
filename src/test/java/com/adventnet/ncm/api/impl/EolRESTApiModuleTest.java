/*
 * Tests the EOL report handlers of EolRESTApiModule. Each handler is invoked by reflection with a
 * proxied servlet request, as the REST entry does, and the test checks the map the response sent.
 * setUp empties every table the handlers read and rebuilds six devices, two groups, two logins and
 * EOL dates counted from today, so every test starts from the same data. admin sees every device.
 * eolop holds the view permission and only group 1. eolguest holds no permission, which
 * refusedAndBadRequests relies on.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.NCMTestDatabase;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMApiResponse;
import com.adventnet.ncm.devicemgmt.eol.NCMEolUtil;
import com.adventnet.ncm.devicemgmt.eol.model.NCMEolTimePeriod;
import com.adventnet.ncm.util.NCMApiResponseMapUtil;
import com.adventnet.ncm.util.NCMDateUtil;

import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

/**
 * The EOL report handlers as the REST start calls them, on devices, device groups and EOL rows put in the database.
 * Devices: 1 r1 Cisco EXPIRED (replacement C9200), 2 r2 Cisco SALE_DISCONTINUED (support ends in 45 days), 3 r3
 * Juniper ANNOUNCED (support ends in 135 days, replacement EX2300), 4 r4 Juniper ANNOUNCED (support ends in 800
 * days), 5 r5 Cisco ACTIVE, 6 r6 Juniper UNVERIFIED. Group 1 holds r1-r3 and is assigned to eolop; group 2 r4-r6.
 */
public class EolRESTApiModuleTest {

    /**
     * Read once when the class loads. date and shown build every date from it, so expected and
     * stored dates share one base even if a run crosses midnight.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private final EolRESTApiModule module = new EolRESTApiModule();

    @Before
    public void setUp() {
        NCMTestDatabase.init();
        // Rows are deleted rather than tables dropped, so the schema built once by
        // NCMTestDatabase.init survives between tests.
        for (String table : new String[]{"NCMResource", "NCMResourcesInfo", "NCMVendor", "NCMVendorDevice", "NCMDeviceTemplate", "NCMDeviceCategory",
                "NCMDTCategoryMapping", "NCMDeviceGroup", "NCMDeviceGroupMember", "NCMUserDeviceGroup", "NCMDeviceProbe", "NCMDeviceEolStatus",
                "NCMEoldata", "NCMEolDateDetails", "NCMEolMigrationDetailsMap", "NCMEolMigrationDetails", "NCMEolMigrationProduct"}) {
            NCMTestDatabase.exec("DELETE FROM \"" + table + "\"");
        }
        // MERGE keyed on NAME keeps the logins from doubling across tests, since AaaLogin is not
        // among the cleared tables. LOGIN_ID is not given here and is read back by the selects
        // below.
        NCMTestDatabase.exec("MERGE INTO \"AaaLogin\" (\"NAME\") KEY (\"NAME\") VALUES ('eolop'), ('eolguest')");
        // Only eolop gets ncmEolView; eolguest gets nothing.
        NCMTestDatabase.exec("MERGE INTO \"AaaLoginPermission\" (\"LOGIN_ID\", \"PERMISSION\") KEY (\"LOGIN_ID\", \"PERMISSION\") "
                + "SELECT \"LOGIN_ID\", 'ncmEolView' FROM \"AaaLogin\" WHERE \"NAME\" = 'eolop'");
        NCMTestDatabase.exec("INSERT INTO \"NCMVendor\" VALUES (1, 'cisco', 'Cisco'), (2, 'juniper', 'Juniper')");
        NCMTestDatabase.exec("INSERT INTO \"NCMDeviceTemplate\" VALUES (10, 'Cisco IOS'), (20, 'Juniper JunOS')");
        NCMTestDatabase.exec("INSERT INTO \"NCMVendorDevice\" VALUES (10, 1), (20, 2)");
        NCMTestDatabase.exec("INSERT INTO \"NCMDeviceCategory\" VALUES (1, 'Router'), (2, 'Switch')");
        NCMTestDatabase.exec("INSERT INTO \"NCMDTCategoryMapping\" VALUES (10, 1), (20, 2)");
        // Each row holds resource id, device template id, model, EOL status, and EOLID, or null
        // for a device with no EOL row.
        Object[][] devices = {{1, 10, "C2960", "EXPIRED", 100}, {2, 10, "C3750", "SALE_DISCONTINUED", 101}, {3, 20, "EX2200", "ANNOUNCED", 102},
                {4, 20, "EX4200", "ANNOUNCED", 103}, {5, 10, "C9300", "ACTIVE", null}, {6, 20, "QFX5100", "UNVERIFIED", null}};
        for (Object[] d : devices) {
            // Name and address derive from the id, so device 3 becomes r3 at 10.0.0.3. Values
            // follow the table's own column order.
            NCMTestDatabase.exec("INSERT INTO \"NCMResource\" VALUES (?, ?, ?, 'Series', ?, '15.0', 'IOS')", d[0], "r" + d[0], "10.0.0." + d[0], d[2]);
            NCMTestDatabase.exec("INSERT INTO \"NCMResourcesInfo\" VALUES (?, ?)", d[0], d[1]);
            NCMTestDatabase.exec("INSERT INTO \"NCMDeviceEolStatus\" VALUES (?, ?, ?)", d[0], d[4], d[3]);
            // Devices 1 to 3 go to group 1 and devices 4 to 6 to group 2.
            NCMTestDatabase.exec("INSERT INTO \"NCMDeviceGroupMember\" VALUES (?, ?)", ((Integer) d[0]) <= 3 ? 1 : 2, d[0]);
        }
        NCMTestDatabase.exec("INSERT INTO \"NCMDeviceGroup\" VALUES (1, 'Core'), (2, 'Access')");
        // Only group 1 is assigned, so eolop sees r1 to r3.
        NCMTestDatabase.exec("INSERT INTO \"NCMUserDeviceGroup\" SELECT \"LOGIN_ID\", 1 FROM \"AaaLogin\" WHERE \"NAME\" = 'eolop'");
        // Date ids 1 to 6 take these offsets from today in order. For example, id 1 is 400 days
        // ago, id 4 is 45 days ahead and id 6 is 800 days ahead.
        int[] days = {-400, -100, -30, 45, 135, 800};
        for (int i = 0; i < days.length; i++) {
            NCMTestDatabase.exec("INSERT INTO \"NCMEolDateDetails\" VALUES (?, ?)", i + 1, date(days[i]));
        }
        // Each row links an EOLID to an end-of-sale date id and a last-date-of-support date id.
        // For example, 101 (r2) ended sale 30 days ago and ends support in 45 days. 103 (r4) has
        // no end-of-sale date.
        NCMTestDatabase.exec("INSERT INTO \"NCMEoldata\" VALUES (100, 1, 2), (101, 3, 4), (102, 3, 5), (103, NULL, 6)");
        // Only EOLIDs 100 and 102 get a migration, so r1 and r3 show C9200 and EX2300 and the
        // others show NA.
        NCMTestDatabase.exec("INSERT INTO \"NCMEolMigrationDetailsMap\" VALUES (100, 1000), (102, 1002)");
        NCMTestDatabase.exec("INSERT INTO \"NCMEolMigrationDetails\" (\"MigrationId\", \"MigrationProductId\") VALUES (1000, 5000), (1002, 5002)");
        NCMTestDatabase.exec("INSERT INTO \"NCMEolMigrationProduct\" VALUES (5000, 'C9200'), (5002, 'EX2300')");
    }

    private static Timestamp date(int daysFromToday) {
        // The start of the day that lies the given number of days from TODAY, the form stored in
        // NCMEolDateDetails.
        return Timestamp.valueOf(TODAY.plusDays(daysFromToday).atStartOfDay());
    }

    private static String shown(int daysFromToday) {
        // Made with the same NCMDateUtil.parseDate over the Timestamp's text, so the assertions do
        // not depend on the shown format.
        return NCMDateUtil.parseDate(date(daysFromToday).toString());
    }

    /** Calls the handler as the REST start does, with the given request parameters; returns the map it sent. */
    private Map<?, ?> call(String method, String user, String... parameters) throws Exception {
        // Parameters arrive as name, value pairs; an odd count fails with an index out of bounds.
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < parameters.length; i += 2) {
            values.put(parameters[i], parameters[i + 1]);
        }
        // The proxy answers getParameter from the map and getRemoteAddr with a loopback address.
        // Every other method returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, m, args) -> "getParameter".equals(m.getName()) ? values.get(args[0]) : "getRemoteAddr".equals(m.getName()) ? "127.0.0.1" : null);
        // The login id is looked up by name, so the user must exist in AaaLogin.
        ApiRequestParams params = new JQGridRequestParams(request, new NCMApiResponse(null), ITOMAAAUtil.getLoginId(user), user);
        // getMethod needs a public handler with exactly these three parameter types. A failure
        // inside the handler arrives wrapped in InvocationTargetException.
        EolRESTApiModule.class.getMethod(method, ApiRequestParams.class, HttpServletRequest.class, HttpServletResponse.class).invoke(module, params, request, null);
        return params.resp.getSentMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Map<?, ?> result) {
        return (List<Map<String, Object>>) result.get("rows");
    }

    private static List<Object> column(Map<?, ?> result, String key) {
        // One value per row, in the order the handler returned them, so list assertions also check
        // sorting.
        return rows(result).stream().map(row -> row.get(key)).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static Object count(Map<?, ?> data, String... path) {
        // Walks nested maps along path. For example, count(data, "cisco", "expired") reads
        // data.cisco.expired.count; a missing key fails with NullPointerException.
        Map<String, Object> map = (Map<String, Object>) data;
        for (String key : path) {
            map = (Map<String, Object>) map.get(key);
        }
        return map.get("count");
    }

    @Test
    public void getEolDetails() throws Exception {
        // EXPIRED within group 1 matches only r1.
        Map<?, ?> result = call("getEolDetails", "admin", "eolStatus", "EXPIRED", "DG_ID", "1", "page", "1", "rows", "10");
        Map<String, Object> row = rows(result).get(0);
        assertEquals(1, rows(result).size());
        assertEquals("1", row.get("id"));
        assertEquals("r1", row.get("HostName"));
        assertEquals("Cisco", row.get("Vendor"));
        assertEquals("Cisco IOS", row.get("DeviceTemplate"));
        // eolid comes back as a Long, not as text like id.
        assertEquals(100L, row.get("eolid"));
        assertEquals(shown(-400), row.get("EndOfSale"));
        assertEquals(shown(-100), row.get("LastDateOfSupport"));
        assertEquals("C9200", row.get("ReplacementProduct"));
        // The server does not count as central here, so no probe column is added.
        assertFalse(row.containsKey("ProbeName"));
        assertEquals(1, result.get("records"));

        // Two groups, sorted on the last date of support, one row a page; on a central server with the probe name.
        NCMTestDatabase.exec("INSERT INTO \"NCMDeviceProbe\" VALUES (4, 'probe-east')");
        // Cleared in finally so the following calls and tests run as a non-central server again.
        System.setProperty("ncm.server.role", "1");
        try {
            // ANNOUNCED in groups 1 and 2 covers r3 (support ends in 135 days) and r4 (800 days).
            // Descending on that date, with one row a page, puts r4 alone on page 1, giving 2
            // records over 2 pages.
            result = call("getEolDetails", "admin", "eolStatus", "ANNOUNCED", "DG_ID", "1,2", "page", "1", "rows", "1",
                    "sidx", "LASTDATEOFSUPPORT", "sord", "desc");
        } finally {
            System.clearProperty("ncm.server.role");
        }
        assertEquals(List.of("4"), column(result, "id"));
        assertEquals(List.of("probe-east"), column(result, "ProbeName"));
        assertEquals(List.of("NA"), column(result, "ReplacementProduct"));
        assertEquals(2, result.get("records"));
        assertEquals(2, result.get("total"));

        // eolop sees only the devices of the group assigned to him.
        assertEquals(List.of(), column(call("getEolDetails", "eolop", "eolStatus", "ANNOUNCED", "DG_ID", "2"), "id"));
        // Group 2 alone gives eolop nothing, because it is not assigned to him; with 1,2 only r3
        // of group 1 remains.
        assertEquals(List.of("3"), column(call("getEolDetails", "eolop", "eolStatus", "ANNOUNCED", "DG_ID", "1,2"), "id"));
    }

    @Test
    public void getEolFilterDetails() throws Exception {
        // The ANNOUNCED devices are r3 and r4, both Juniper, so each option list only holds values
        // from those two.
        List<?> filters = (List<?>) call("getEolFilterDetails", "admin", "eolStatus", "ANNOUNCED").get("data");
        assertEquals(7, filters.size());
        Map<String, List<Object>> options = new HashMap<>();
        for (Object filter : filters) {
            Map<?, ?> f = (Map<?, ?>) filter;
            options.put((String) f.get("apiParam"), ((List<?>) f.get("options")).stream().map(o -> ((Map<?, ?>) o).get("value")).collect(Collectors.toList()));
        }
        assertEquals(List.of("Juniper"), options.get("vendor_name"));
        assertEquals(List.of("EX2200", "EX4200"), options.get("model"));
        // EX2300 is r3's replacement, and NA stands for r4, which has none.
        assertEquals(List.of("EX2300", "NA"), options.get("replacement_product"));
        assertEquals(13, options.get("eo_support").size());

        // Active devices get no date or replacement filters; a group keeps the options to its devices.
        filters = (List<?>) call("getEolFilterDetails", "admin", "eolStatus", "ACTIVE", "DG_ID", "1").get("data");
        // ACTIVE gives four filters instead of seven. Group 1 holds no active device (r5 is in
        // group 2), so the first filter has no options.
        assertEquals(4, filters.size());
        assertEquals(List.of(), ((Map<?, ?>) filters.get(0)).get("options"));
    }

    @Test
    public void dashboardGrids() throws Exception {
        // Only r1 is EXPIRED; its support ended 100 days ago.
        Map<?, ?> expired = call("getRecentlyExpiredEolDevices", "admin");
        assertEquals(List.of("1"), column(expired, "id"));
        assertEquals(List.of(shown(-100)), column(expired, "LastDateOfSupport"));

        Map<?, ?> replacement = call("getReplacementAvailableEolDevices", "admin");
        // Only r1 and r3 have a migration product.
        assertEquals(List.of("1", "3"), column(replacement, "id"));
        assertEquals(List.of("C9200", "EX2300"), column(replacement, "ReplacementProduct"));

        Map<?, ?> unverified = call("getEolUnVerifiedModels", "admin");
        assertEquals(List.of("6"), column(unverified, "id"));
        assertEquals(List.of("Juniper JunOS"), column(unverified, "DeviceTemplate"));
        // r6 is in group 2, which eolop does not have.
        assertEquals(List.of(), column(call("getEolUnVerifiedModels", "eolop"), "id"));
    }

    @Test
    public void getUpcomingEolDevices() throws Exception {
        Map<?, ?> data = (Map<?, ?>) call("getUpcomingEolDevices", "admin").get("data");
        // Routers are the Cisco template's category. r2's support ends in 45 days, inside 3
        // months; r1 has already passed and r5 has no EOL row.
        assertEquals(1, count((Map<?, ?>) data.get("category"), "Router", "within_3_months"));
        assertEquals(0, count((Map<?, ?>) data.get("category"), "Router", "within_3_to_6_months"));
        // Juniper r3 at 135 days falls in 3 to 6 months. r4 at 800 days is not listed, so the list
        // holds r2 and r3, and the vendor map holds cisco and juniper.
        assertEquals(1, count((Map<?, ?>) data.get("vendor"), "juniper", "within_3_to_6_months"));
        assertEquals(2, ((Map<?, ?>) data.get("vendor")).size());
        List<?> devices = (List<?>) data.get("upcomingEolDevices");
        assertEquals(2, devices.size());
        Map<?, ?> first = (Map<?, ?>) devices.get(0);
        assertEquals("C3750", first.get("model"));
        // daysUntilEol and totalDevices come back as text, and lastDateOfSupport in ISO date form.
        assertEquals("45", first.get("daysUntilEol"));
        assertEquals(TODAY.plusDays(45).toString(), first.get("lastDateOfSupport"));
        assertEquals("1", first.get("totalDevices"));
    }

    @Test
    public void getEolSummary() throws Exception {
        Map<?, ?> data = (Map<?, ?>) call("getEolSummary", "admin").get("data");
        // Counts by vendor and status over every device: Cisco has r1, r2 and r5; Juniper has r3,
        // r4 and r6.
        assertEquals(1, count(data, "cisco", "expired"));
        assertEquals(1, count(data, "cisco", "sale_discontinued"));
        assertEquals(1, count(data, "cisco", "active"));
        assertEquals(0, count(data, "cisco", "announced"));
        assertEquals(2, count(data, "juniper", "announced"));
        assertEquals(1, count(data, "juniper", "unverified"));

        // eolop only has group 1, so Juniper counts r3 alone and no unverified device.
        data = (Map<?, ?>) call("getEolSummary", "eolop").get("data");
        assertEquals(1, count(data, "juniper", "announced"));
        assertEquals(0, count(data, "juniper", "unverified"));
    }

    @Test
    public void getEolDashboardStats() throws Exception {
        Map<?, ?> data = (Map<?, ?>) call("getEolDashboardStats", "admin").get("data");
        assertEquals(6, data.get("totalDevices"));
        assertEquals(2, data.get("ANNOUNCED"));
        assertEquals(1, data.get("ACTIVE"));
        // r2 and r4 have no replacement, r5 and r6 no EOL row.
        assertEquals(4, data.get("REPLACEMENT_NOT_AVAIL_COUNT"));
        assertEquals(2, data.get("REPLACEMENT_AVAIL_COUNT"));
        // NOTACTIVE counts every device but r5, and VERIFIED every device but r6: five each.
        assertEquals(5, data.get("NOTACTIVE"));
        assertEquals(5, data.get("VERIFIED"));

        data = (Map<?, ?>) call("getEolDashboardStats", "eolop").get("data");
        // eolop's r1 to r3: only r2 lacks a replacement, and none is unverified.
        assertEquals(3, data.get("totalDevices"));
        assertEquals(1, data.get("REPLACEMENT_NOT_AVAIL_COUNT"));
        assertEquals(3, data.get("VERIFIED"));
    }

    @Test
    public void timePeriodBuckets() {
        // Bucket edges: today counts as before the current date and tomorrow as within 3 months.
        // Each month boundary already starts the next bucket, so exactly 3 months ahead is 3 to 6
        // months and 12 months ahead is beyond one year.
        Object[][] cases = {{TODAY, NCMEolTimePeriod.BEFORE_CURRENT_DATE}, {TODAY.plusDays(1), NCMEolTimePeriod.WITHIN_3_MONTHS},
                {TODAY.plusMonths(3), NCMEolTimePeriod.WITHIN_3_TO_6_MONTHS}, {TODAY.plusMonths(6), NCMEolTimePeriod.WITHIN_6_TO_9_MONTHS},
                {TODAY.plusMonths(11), NCMEolTimePeriod.WITHIN_9_TO_12_MONTHS}, {TODAY.plusMonths(12), NCMEolTimePeriod.BEYOND_1_YEAR}};
        for (Object[] c : cases) {
            // The date is the assertion message, so a failure names its case.
            assertEquals(c[0].toString(), c[1], NCMEolUtil.getTimePeriodUntilEol(Timestamp.valueOf(((LocalDate) c[0]).atStartOfDay())));
        }
    }

    @Test
    public void reportFilters() throws Exception {
        // eolFilters is left as the last name; concat appends its JSON value.
        String[] grid = {"eolStatus", "ANNOUNCED", "DG_ID", "1,2", "eolFilters"};
        // NA matches devices without a replacement, so of r3 and r4 only r4 is left.
        assertEquals(List.of("4"), column(call("getEolDetails", "admin", concat(grid, "{\"replacement_product\":[\"NA\"]}")), "id"));
        assertEquals(List.of("3", "4"), column(call("getEolDetails", "admin", concat(grid, "{\"replacement_product\":[\"NA\",\"EX2300\"]}")), "id"));
        assertEquals(List.of("3"), column(call("getEolDetails", "admin", concat(grid, "{\"replacement_product\":[\"EX2300\"]}")), "id"));
        // A cn rule on a table__column field matches a contained value whatever its case: na finds
        // r4's NA, and R3 finds r3.
        assertEquals(List.of("4"), column(call("getEolDetails", "admin", "eolStatus", "ANNOUNCED", "DG_ID", "1,2",
                "filters", "{\"rules\":[{\"field\":\"NCMEolMigrationProduct__MigrationProductName\",\"op\":\"cn\",\"data\":\"na\"}]}"), "id"));
        assertEquals(List.of("3"), column(call("getEolDetails", "admin", "eolStatus", "ANNOUNCED", "DG_ID", "1,2",
                "filters", "{\"rules\":[{\"field\":\"NCMResource__RESOURCENAME\",\"op\":\"cn\",\"data\":\"R3\"}]}"), "id"));

        // Time filters on the last date of support (45 days ahead) and list filters on the device columns.
        String[] saleDiscontinued = {"eolStatus", "SALE_DISCONTINUED", "DG_ID", "1", "eolFilters"};
        // r2's support ends in 45 days, inside the next 90 but not the next 30. Its sale ended 30
        // days ago, inside the last 30.
        assertEquals(List.of("2"), column(call("getEolDetails", "admin", concat(saleDiscontinued, "{\"eo_support\":[\"NEXT_90_DAYS\"],\"vendor_name\":[\"Cisco\"]}")), "id"));
        assertEquals(List.of(), column(call("getEolDetails", "admin", concat(saleDiscontinued, "{\"eo_support\":[\"NEXT_30_DAYS\"]}")), "id"));
        assertEquals(List.of("2"), column(call("getEolDetails", "admin", concat(saleDiscontinued, "{\"eo_sale\":[\"LAST_30_DAYS\"]}")), "id"));
        long from = date(40).getTime();
        // CUSTOM_RANGE takes a start and an end in epoch milliseconds, here 40 to 50 days ahead,
        // which holds r2's day 45.
        assertEquals(List.of("2"), column(call("getEolDetails", "admin", concat(saleDiscontinued, "{\"eo_support\":[\"CUSTOM_RANGE\"," + from + "," + (from + 10 * 86400000L) + "]}")), "id"));
        // C2960 is r1's model, and r1 is EXPIRED, so the SALE_DISCONTINUED list is empty.
        assertEquals(List.of(), column(call("getEolDetails", "admin", concat(saleDiscontinued, "{\"model\":[\"C2960\"]}")), "id"));
    }

    private static String[] concat(String[] first, String last) {
        // Builds a new array and leaves first unchanged.
        List<String> all = new ArrayList<>(List.of(first));
        all.add(last);
        return all.toArray(new String[0]);
    }

    @Test
    public void refusedAndBadRequests() throws Exception {
        for (String method : new String[]{"getEolDetails", "getEolFilterDetails", "getRecentlyExpiredEolDevices", "getReplacementAvailableEolDevices",
                "getEolUnVerifiedModels", "getUpcomingEolDevices", "getEolSummary", "getEolDashboardStats"}) {
            // eolguest lacks ncmEolView, so every handler answers with exactly the unauthorized
            // map.
            assertEquals(method, NCMApiResponseMapUtil.getUnAuthorizedResponseMap(), call(method, "eolguest", "eolStatus", "EXPIRED", "DG_ID", "1"));
        }
        // Without DG_ID the report answers with the empty-group map.
        assertEquals(NCMApiResponseMapUtil.getDgIdEmptyResponseMap(), call("getEolDetails", "admin", "eolStatus", "EXPIRED"));

        // An unknown status gives no rows, and the filter API no data; a missing one its own message.
        assertEquals(List.of(), rows(call("getEolDetails", "admin", "eolStatus", "OBSOLETE", "DG_ID", "1")));
        Map<?, ?> filters = call("getEolFilterDetails", "admin", "eolStatus", "OBSOLETE");
        assertTrue(filters.isEmpty());
        assertEquals(false, call("getEolFilterDetails", "admin").get("isSuccess"));
        // With no eolStatus, isSuccess is false and no data is sent.
        assertNull(call("getEolFilterDetails", "admin").get("data"));
    }
}
