/*
 * Turns a dump file into EOL table contents and then closes the sync. On the offline path, the
 * dump is first copied into the working file and checked against its checksum. updateDumpData then
 * marks the status IN_PROGRESS and queues loadDump on the shared executor, which parses the dump,
 * swaps the table contents and reloads the fix rules. endSync runs on every outcome and is what
 * finally moves the status out of IN_PROGRESS.
 */
package com.adventnet.ncm.externaldb.modules.eol;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;
import com.adventnet.ncm.devicemgmt.firmChecker.eol.NCMFirmEolCheckManager;
import com.adventnet.ncm.devicemgmt.firmChecker.eol.NCMFirmEolModelDataFixer;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbSyncStatus;
import com.adventnet.ncm.externaldb.externalDbSync.util.NCMExternalDbSyncUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads an EOL dump into the EOL tables. A dump is a JSON document with one key per table of
 * NCMEolSyncUtil.getEolDataTables(), each a list of rows (column name -> value). The dump to load
 * is the file NCMEolConstants.SYNC_DAT_PATH_TEMP, put there by the import, the offline sync or
 * the online sync after its checksum was checked.
 */
public class NCMEolImportDataUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMEolImportDataUtil.class.getName());

	/** The checksum in a checksum file's text: its first word, as sha256sum writes it. */
	public static String getChecksum(String checksumFileText) {
		// For a line made of a hash, two spaces and a file name, only the hash is returned.
		return checksumFileText.trim().split("\\s+")[0];
	}

	/**
	 * Takes the offline dump at DUMP_DAT_PATH for loading when it matches the checksum in
	 * OFFLINE_DUMP_CHECKSUM_LOC; a mismatch is recorded as FAILURE and gives false.
	 */
	public static boolean preprocessOfflineDumpFile() throws Exception {
		// The checksum is read before the copy. A missing checksum file throws to the caller, and
		// nothing is copied.
		String checksum = getChecksum(new String(Files.readAllBytes(Paths.get(NCMEolConstants.OFFLINE_DUMP_CHECKSUM_LOC)), StandardCharsets.UTF_8));
		HashMap writeResult;
		// This block closes the source, since writeToEolDumpFile does not close it.
		try (InputStream dump = new FileInputStream(NCMEolConstants.DUMP_DAT_PATH)) {
			writeResult = NCMExternalDbSyncUtil.writeToEolDumpFile(dump);
		}
		// The checksum is checked against the copy, which is the file that loadDump reads.
		if (NCMCommonUtil.isSuccess(writeResult) && RESTApiQueryUtil.getInstance().isCheckSumMatch(new File(String.valueOf(writeResult.get("filePath"))), checksum)) {
			return true;
		}
		LOGGER.log(Level.SEVERE, "Offline EOL dump {0} does not match its checksum", NCMEolConstants.DUMP_DAT_PATH);
		// A mismatch ends the sync under the user name System.
		endSync(NCMExternalDbSyncStatus.FAILURE, "System", "localhost");
		return false;
	}

	/**
	 * Marks the sync in progress and loads the dump in the background; the load ends with
	 * endSync.
	 */
	public static void updateDumpData(String userName, String remoteHost) throws Exception {
		// The status is set before the task is queued, so isSyncInProgress sees it at once and a
		// daily run arriving in the meantime is skipped.
		NCMEolSyncUtil.getInstance().updateSyncStatus(NCMExternalDbSyncStatus.IN_PROGRESS);
		NCMExternalDbSyncUtil.getScheduledExecutor().schedule(() -> loadDump(userName, remoteHost), 0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Reads every row first, and clears and fills the tables in one transaction, so that a broken
	 * dump or a refused row leaves the tables as they were. A load also
	 * reloads the model fix rules (EOL_MODEL_FIX) before the devices are rechecked.
	 */
	private static void loadDump(String userName, String remoteHost) {
		// Stays FAILURE unless every step up to and including the fix rule reload succeeds.
		NCMExternalDbSyncStatus status = NCMExternalDbSyncStatus.FAILURE;
		try {
			JSONObject dump = new JSONObject(new String(Files.readAllBytes(Paths.get(NCMEolConstants.SYNC_DAT_PATH_TEMP)), StandardCharsets.UTF_8));
			DataObject data = new WritableDataObject();
			for (String table : NCMEolSyncUtil.getEolDataTables()) {
				// A table missing from the dump gets no rows but is still cleared below. So a dump
				// holding only one table empties all the others.
				JSONArray rows = dump.optJSONArray(table);
				for (int i = 0; rows != null && i < rows.length(); i++) {
					JSONObject values = rows.getJSONObject(i);
					Row row = new Row(table);
					for (String column : values.keySet()) {
						// A JSON null is stored as a database null, not as the JSONObject.NULL
						// marker.
						row.set(column, values.isNull(column) ? null : values.get(column));
					}
					data.addRow(row);
				}
			}
			// Becomes true only after every delete and the add have gone through, and end is told
			// whether that happened. An exception leaves it false.
			boolean loaded = false;
			RelationalAPI.getInstance().begin();
			try {
				for (String table : NCMEolSyncUtil.getEolDataTables()) {
					DataAccess.delete(table, (Criteria) null);
				}
				// An empty dump only clears the tables.
				if (!data.isEmpty()) {
					NCMLookupUtil.getInstance().getPersistence().add(data);
				}
				loaded = true;
			} finally {
				RelationalAPI.getInstance().end(loaded);
			}
			NCMFirmEolModelDataFixer.getInstance().reloadFixData();
			status = NCMExternalDbSyncStatus.SUCCESS;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to load the EOL dump", e);
		}
		// Called on both outcomes, once the tables and fix rules are final.
		endSync(status, userName, remoteHost);
		// Devices are rechecked even after a failed load, against whatever the tables hold at that
		// point.
		NCMFirmEolCheckManager.getInstance().clearCacheAndPerformCheck();
	}

	/** Ends a sync or load: no working files left, an audit entry, and last its status. */
	public static void endSync(NCMExternalDbSyncStatus status, String userName, String remoteHost) {
		String msg = NmsUtil.GetString(status == NCMExternalDbSyncStatus.SUCCESS ? "ncm.eol.sync.completed" : "ncm.eol.sync.failed");
		try {
			NCMEolSyncUtil.cleanupEolDataFolder();
			ImportUsersUtil.userAudit(userName, "N/A", remoteHost, status.name(), msg);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to clean up or audit the end of the EOL sync", e);
		}
		// This call sits outside the try, so a failed cleanup or audit still moves the status out
		// of IN_PROGRESS. Because it comes last, the status changes only once the working files
		// are gone.
		NCMEolSyncUtil.getInstance().updateSyncStatus(status);
	}
}
