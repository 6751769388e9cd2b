/*
 * Drives EOL data loading end to end through the REST handlers. It covers import of an uploaded
 * dump with an encrypted checksum, online sync from a local stub data centre, offline sync from
 * files on disk, the daily run, the periodic time setting and the in-progress guard. Loads finish
 * in the background, so tests poll the stored status with awaitStatus and the device's status with
 * deviceStatus. call proxies a multipart request carrying the dump. clear empties the EOL tables
 * before each test, and clearSettings removes the sync properties after it.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.NCMTestDatabase;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMApiResponse;
import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;
import com.adventnet.ncm.devicemgmt.eol.NCMEolUtil;
import com.adventnet.ncm.devicemgmt.firmChecker.eol.NCMFirmEolModelDataFixer;
import com.adventnet.ncm.externaldb.externalDbSync.util.NCMExternalDbSyncUtil;
import com.adventnet.ncm.stubs.EolDataCentre;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * EOL data import and sync through EolRESTApiModule, as the REST servlet calls it.
 */
public class EolSyncRESTApiTest {

	private static final String PRODUCT_QUERY = "SELECT \"Product\" FROM \"NCMEolProductDetails\"";
	private static final String STATUS_QUERY = "SELECT \"STATUS\" FROM \"NCMEolDetails\"";

	private final EolRESTApiModule module = new EolRESTApiModule();

	/** No devices but the test's own, so that the EOL status recheck at the end of a load has no other to queue. */
	@Before
	public void clear() {
		NCMTestDatabase.exec("DELETE FROM \"NCMResource\"");
		NCMTestDatabase.exec("DELETE FROM \"NCMDeviceEolStatus\"");
		NCMTestDatabase.exec("DELETE FROM \"NCMEolDetails\"");
		NCMTestDatabase.exec("DELETE FROM \"NCMEolProductDetails\"");
		NCMTestDatabase.exec("DELETE FROM \"NCMUserAudit\"");
	}

	@After
	public void clearSettings() {
		// Removed after each test so offline mode and the stub's address do not carry into the
		// next.
		System.clearProperty("ncm.eol.sync.offline");
		System.clearProperty("ncm.eol.datacentre.url");
	}

	/** Device 601's EOL status, once the recheck after a load has stored it. */
	private static Object deviceStatus() throws InterruptedException {
		String statusQuery = "SELECT \"EOL_STATUS\" FROM \"NCMDeviceEolStatus\" WHERE \"RESOURCEID\" = 601";
		// Polls every 100 ms, up to 200 times (about 20 seconds), since the recheck stores the
		// status after the load returns. Returns null if it never appears.
		for (int i = 0; i < 200 && NCMTestDatabase.value(statusQuery) == null; i++) {
			Thread.sleep(100);
		}
		return NCMTestDatabase.value(statusQuery);
	}

	@Test
	public void importLoadsTheDumpAndARefusedRowLeavesItAsItWas() throws Exception {
		// No fix rules in force; a rule written now takes effect with the load.
		Files.createDirectories(new File(NCMEolConstants.EOL_FILES_LOC).toPath());
		// The file is deleted before reloadFixData, so the fixer starts this test with no file to
		// read.
		Files.deleteIfExists(new File(NCMEolConstants.FIX_DATA_PATH).toPath());
		NCMFirmEolModelDataFixer.getInstance().reloadFixData();
		// The rule renames the dump's VendorA to Vendor B, the vendor device 601 is tied to below.
		Files.writeString(new File(NCMEolConstants.FIX_DATA_PATH).toPath(), "[{\"vendor\": \"VendorA\", \"newVendor\": \"Vendor B\", \"applyTo\": \"dump\"}]");
		NCMTestDatabase.exec("MERGE INTO \"NCMVendor\" (\"VENDORID\", \"VENDORNAME\") VALUES (9201, 'Vendor B')");
		NCMTestDatabase.exec("MERGE INTO \"NCMVendorDevice\" VALUES (9201, 9201)");
		// Device 601 reaches Vendor B through vendor device 9201, so it matches the dump's product
		// only after the rename.
		NCMTestDatabase.exec("MERGE INTO \"NCMResourcesInfo\" VALUES (601, 9201)");
		NCMTestDatabase.exec("INSERT INTO \"NCMResource\" (\"RESOURCEID\", \"RESOURCENAME\", \"MODEL\") VALUES (601, 'dev601', 'Router 1')");
		byte[] dump = dump("Router 1");
		// The checksum is the hex SHA-256 of the exact uploaded bytes, encrypted as the client
		// sends it.
		Map<?, ?> answer = call("importEolData", Map.of("checkSum", encrypt(sha256(dump))), dump);
		assertEquals(true, answer.get("isSuccess"));
		awaitStatus("SUCCESS");
		assertEquals("Router 1", NCMTestDatabase.value(PRODUCT_QUERY));
		// EOLID 7 is the id inside the dump.
		assertEquals(7L, NCMTestDatabase.value("SELECT \"EOLID\" FROM \"NCMEoldata\""));
		// The device's vendor is the dump's only with the fix rule.
		assertEquals("ANNOUNCED", deviceStatus());

		Map<?, ?> details = call("getEolLastUpdatedDetails", Map.of(), null);
		assertEquals("SUCCESS", details.get("status"));
		assertEquals(false, details.get("isSyncInProgress"));
		assertNotEquals(NCMEolConstants.NA, details.get("lastUpdatedTime"));

		// A row the database refuses: the tables, and the device's status after the recheck, stay as they were.
		NCMTestDatabase.exec("DELETE FROM \"NCMDeviceEolStatus\"");
		// Adds a column no table has to the product row, so its insert fails. The checksum is
		// taken over the changed bytes, so the database refuses the load, not the checksum check.
		byte[] refused = new String(dump("Router 7"), StandardCharsets.UTF_8).replace("\"ProductId\": 3,", "\"ProductId\": 3, \"Unknown\": 1,").getBytes(StandardCharsets.UTF_8);
		call("importEolData", Map.of("checkSum", encrypt(sha256(refused))), refused);
		// After the failure the earlier product, EOL row and device status are still there.
		awaitStatus("FAILURE");
		assertEquals("Router 1", NCMTestDatabase.value(PRODUCT_QUERY));
		assertEquals(7L, NCMTestDatabase.value("SELECT \"EOLID\" FROM \"NCMEoldata\""));
		assertEquals("ANNOUNCED", deviceStatus());
	}

	@Test
	public void importWithAWrongChecksumIsRefusedAndAudited() throws Exception {
		// The checksum of a one-byte array cannot match the dump, so the import stops before
		// loading anything.
		Map<?, ?> answer = call("importEolData", Map.of("checkSum", encrypt(sha256(new byte[1]))), dump("Router 2"));
		assertEquals(false, answer.get("isSuccess"));
		assertEquals(NmsUtil.GetString("ncm.import.checksum.errorMsg"), answer.get("msg"));
		assertEquals(null, NCMTestDatabase.value(PRODUCT_QUERY));
		// Exactly one audit row holds the checksum error text.
		assertEquals(1L, NCMTestDatabase.value("SELECT COUNT(*) FROM \"NCMUserAudit\" WHERE \"MESSAGE\" = ?",
				NmsUtil.GetString("ncm.eol.import.checksum.erroraudit")));
	}

	@Test
	public void onlineSyncLoadsTheDataCentreDumpAndFailsWhenItIsDown() throws Exception {
		// The stub serves this folder: the dump, and a checksum file holding the hash, two spaces
		// and the file name.
		File folder = Files.createTempDirectory("eoldc").toFile();
		byte[] dump = dump("Switch 3");
		Files.write(new File(folder, NCMEolConstants.DAT_FILE_NAME).toPath(), dump);
		Files.writeString(new File(folder, "checksum.txt").toPath(), sha256(dump) + "  EOLDATA.dat\n");
		HttpServer dataCentre = EolDataCentre.start(folder, 0);
		// The URL is built from the port the stub actually bound to.
		System.setProperty("ncm.eol.datacentre.url", "http://localhost:" + dataCentre.getAddress().getPort());
		try {
			assertEquals(true, call("startEolDataSyncProcess", Map.of(), null).get("isSuccess"));
			awaitStatus("SUCCESS");
			assertEquals("Switch 3", NCMTestDatabase.value(PRODUCT_QUERY));
		} finally {
			// Stopped in finally so a failed assertion does not leave it running. The next sync
			// then finds nothing listening.
			dataCentre.stop(0);
		}
		Map<?, ?> answer = call("startEolDataSyncProcess", Map.of(), null);
		assertEquals(false, answer.get("isSuccess"));
		assertEquals("CONNECTION_FAILURE", answer.get("status"));
		// The connection failure is both answered and stored as the sync status.
		assertEquals("CONNECTION_FAILURE", NCMTestDatabase.value(STATUS_QUERY));
	}

	@Test
	public void offlineSyncLoadsTheDumpAtItsPlace() throws Exception {
		byte[] dump = dump("Firewall 4");
		Files.createDirectories(new File(NCMEolConstants.EOL_FILES_LOC).toPath());
		// Offline mode reads the dump and its bare hex checksum from the fixed paths in
		// NCMEolConstants.
		Files.write(new File(NCMEolConstants.DUMP_DAT_PATH).toPath(), dump);
		Files.writeString(new File(NCMEolConstants.OFFLINE_DUMP_CHECKSUM_LOC).toPath(), sha256(dump));
		System.setProperty("ncm.eol.sync.offline", "true");
		assertEquals(true, call("startEolDataSyncProcess", Map.of(), null).get("isSuccess"));
		awaitStatus("SUCCESS");
		assertEquals("Firewall 4", NCMTestDatabase.value(PRODUCT_QUERY));

		// The daily run takes the same way.
		dump = dump("Firewall 5");
		Files.write(new File(NCMEolConstants.DUMP_DAT_PATH).toPath(), dump);
		Files.writeString(new File(NCMEolConstants.OFFLINE_DUMP_CHECKSUM_LOC).toPath(), sha256(dump));
		// The status row is deleted so awaitStatus cannot pass on the earlier SUCCESS before the
		// daily run finishes.
		NCMTestDatabase.exec("DELETE FROM \"NCMEolDetails\"");
		// Takes the offline path because ncm.eol.sync.offline is still true.
		NCMExternalDbSyncUtil.getInstance().runPeriodicEolSync();
		awaitStatus("SUCCESS");
		assertEquals("Firewall 5", NCMTestDatabase.value(PRODUCT_QUERY));
	}

	@Test
	public void periodicTimeIsKeptAndAnsweredAsNextScheduleTime() throws Exception {
		// Midnight has passed today: the next run is tomorrow's.
		String next = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy")) + " 00:00";
		// The answer carries tomorrow's date in dd-MMM-yyyy form followed by 00:00.
		Map<?, ?> answer = call("setEolPeriodicUpdateTime", Map.of("newTime", "0:00"), null);
		assertEquals(true, answer.get("isSuccess"));
		assertEquals(next, answer.get("nextScheduleTime"));
		assertEquals(next, call("getEolLastUpdatedDetails", Map.of(), null).get("nextScheduleTime"));

		// 25:61 is no valid time: it is refused, and the schedule set before is answered
		// unchanged.
		answer = call("setEolPeriodicUpdateTime", Map.of("newTime", "25:61"), null);
		assertEquals(false, answer.get("isSuccess"));
		assertEquals(next, answer.get("nextScheduleTime"));
	}

	@Test
	public void aSyncInProgressRefusesAnotherAndFailsAtStartup() throws Exception {
		// A stored IN_PROGRESS row stands for a sync already running.
		NCMTestDatabase.exec("INSERT INTO \"NCMEolDetails\" (\"ID\", \"STATUS\") VALUES (1, 'IN_PROGRESS')");
		byte[] dump = dump("Router 5");
		Map<?, ?> answer = call("importEolData", Map.of("checkSum", encrypt(sha256(dump))), dump);
		// The import is refused with the in-progress message and loads nothing.
		assertEquals(NmsUtil.GetString("ncm.error.eol.import.syncInprogress"), answer.get("msg"));
		answer = call("startEolDataSyncProcess", Map.of(), null);
		assertEquals(false, answer.get("isSuccess"));
		assertEquals("FAILURE", answer.get("status"));
		assertEquals(null, NCMTestDatabase.value(PRODUCT_QUERY));

		// startupChanges turns the leftover IN_PROGRESS into FAILURE.
		NCMEolUtil.startupChanges();
		assertEquals("FAILURE", NCMTestDatabase.value(STATUS_QUERY));
	}

	private Map<?, ?> call(String handler, Map<String, String> parameters, byte[] upload) throws Exception {
		// The content type is multipart only when there is an upload. The one part returns the
		// upload as its stream and the dump file name from every other method.
		HttpServletRequest request = proxy(HttpServletRequest.class, (name, args) -> switch (name) {
			case "getParameter" -> parameters.get(args[0]);
			case "getRemoteAddr" -> "127.0.0.1";
			case "getContentType" -> upload == null ? null : "multipart/form-data; boundary=x";
			case "getParts" -> List.of(proxy(Part.class, (partName, partArgs) -> partName.equals("getInputStream")
					? new ByteArrayInputStream(upload) : NCMEolConstants.DAT_FILE_NAME));
			default -> null;
		});
		NCMTestDatabase.init();
		// Every handler call runs as the super admin.
		ApiRequestParams params = new JQGridRequestParams(request, new NCMApiResponse(null), ITOMAAAUtil.getSuperAdminUserId(), ITOMAAAUtil.getSuperAdminUserName());
		Method method = EolRESTApiModule.class.getMethod(handler, ApiRequestParams.class, HttpServletRequest.class, javax.servlet.http.HttpServletResponse.class);
		// A failure inside the handler arrives wrapped in InvocationTargetException.
		method.invoke(module, params, request, null);
		return params.resp.getSentMap();
	}

	private interface Answer {
		/**
		 * Gets only the method name and arguments, so the lambdas in call can switch on the name.
		 */
		Object answer(String method, Object[] args);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Answer answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> answer.answer(m.getName(), args));
	}

	private static void awaitStatus(String status) throws InterruptedException {
		// Polls up to 100 times at 100 ms (about 10 seconds), then asserts, so a timeout fails
		// showing the last status seen.
		for (int i = 0; i < 100 && !status.equals(NCMTestDatabase.value(STATUS_QUERY)); i++) {
			Thread.sleep(100);
		}
		assertEquals(status, NCMTestDatabase.value(STATUS_QUERY));
	}

	/** A dump made by hand: one EOL row with its dates, and one product mapped to it. */
	private static byte[] dump(String product) {
		// Keys are table names and rows are column maps: EOL 7 with end-of-sale date id 1 and
		// support date id 2, and product 3 from VendorA mapped to it.
		return ("{\"NCMEolDateDetails\": [{\"DATEID\": 1, \"DATE\": \"2030-01-31 00:00:00\"}, {\"DATEID\": 2, \"DATE\": \"2031-01-31 00:00:00\"}],"
				+ " \"NCMEoldata\": [{\"EOLID\": 7, \"EndOfSaleDateId\": 1, \"LastDateOfSupportId\": 2}],"
				+ " \"NCMEolProductDetails\": [{\"ProductId\": 3, \"Vendor\": \"VendorA\", \"Product\": \"" + product + "\"}],"
				+ " \"NCMEolProductMapping\": [{\"ProductId\": 3, \"EOLID\": 7}]}").getBytes(StandardCharsets.UTF_8);
	}

	private static String sha256(byte[] data) throws Exception {
		// Lowercase hex, the form written to the checksum files and encrypted for imports.
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
	}

	/** What the web client sends: AES/ECB over the text with the key of the setting ncm.client.key (its default here), in Base64. */
	private static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex("6eacdf4e3a860ffff3060442e4055264"), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
