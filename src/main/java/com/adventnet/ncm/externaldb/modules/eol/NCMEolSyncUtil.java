/*
 * Keeps the EOL sync's stored state and working files in one place for both the sync and the
 * loader. The status lives in a single NCMEolDetails row with ID 1, which isSyncInProgress reads
 * and updateSyncStatus writes. The loader uses the same table list both to read a dump and to
 * clear tables. After each sync the working folder is removed with everything in it. The model fix
 * rules are read from their JSON file again on every call.
 */
package com.adventnet.ncm.externaldb.modules.eol;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMEOLDATA;
import com.adventnet.ncm.NCMEOLDATAADDITIONALINFO;
import com.adventnet.ncm.NCMEOLDATEDETAILS;
import com.adventnet.ncm.NCMEOLDETAILS;
import com.adventnet.ncm.NCMEOLMIGRATIONDETAILS;
import com.adventnet.ncm.NCMEOLMIGRATIONDETAILSMAP;
import com.adventnet.ncm.NCMEOLMIGRATIONINFORMATION;
import com.adventnet.ncm.NCMEOLMIGRATIONPRODUCT;
import com.adventnet.ncm.NCMEOLMIGRATIONPRODUCTINFOURL;
import com.adventnet.ncm.NCMEOLMIGRATIONSTRATEGY;
import com.adventnet.ncm.NCMEOLPRODUCTDETAILS;
import com.adventnet.ncm.NCMEOLPRODUCTMAPPING;
import com.adventnet.ncm.NCMEOLREFERENCELINKS;
import com.adventnet.ncm.NCMEOLTOREFMAP;
import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbSyncStatus;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * The EOL sync's state: its status and last load time in the single NCMEolDetails row, its
 * working folder and the tables that a dump fills.
 */
public class NCMEolSyncUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMEolSyncUtil.class.getName());
	private static final NCMEolSyncUtil INSTANCE = new NCMEolSyncUtil();

	/** The tables of the EOL data; a dump holds rows for them, and a load clears them first. */
	private static final List<String> EOL_DATA_TABLES = Arrays.asList(NCMEOLDATEDETAILS.TABLE, NCMEOLDATA.TABLE,
			NCMEOLDATAADDITIONALINFO.TABLE, NCMEOLPRODUCTDETAILS.TABLE, NCMEOLPRODUCTMAPPING.TABLE,
			NCMEOLMIGRATIONPRODUCT.TABLE, NCMEOLMIGRATIONSTRATEGY.TABLE, NCMEOLMIGRATIONPRODUCTINFOURL.TABLE,
			NCMEOLMIGRATIONINFORMATION.TABLE, NCMEOLMIGRATIONDETAILS.TABLE, NCMEOLMIGRATIONDETAILSMAP.TABLE,
			NCMEOLREFERENCELINKS.TABLE, NCMEOLTOREFMAP.TABLE);

	public static NCMEolSyncUtil getInstance() {
		return INSTANCE;
	}

	public static List<String> getEolDataTables() {
		return EOL_DATA_TABLES;
	}

	/** Reads the NCMEolDetails row: ID, STATUS and LastUpdatedTime. */
	public static SelectQuery getEolSyncDetailsQuery() {
		SelectQuery query = new SelectQueryImpl(new Table(NCMEOLDETAILS.TABLE));
		for (String column : new String[] { NCMEOLDETAILS.ID, NCMEOLDETAILS.STATUS, NCMEOLDETAILS.LASTUPDATEDTIME }) {
			query.addSelectColumn(new Column(NCMEOLDETAILS.TABLE, column));
		}
		return query;
	}

	public boolean isSyncInProgress() {
		try {
			DataObject details = NCMLookupUtil.getInstance().getPersistence().get(getEolSyncDetailsQuery());
			// No row, or a status other than IN_PROGRESS, gives false.
			return !details.isEmpty() && NCMExternalDbSyncStatus.IN_PROGRESS.name()
					.equals(details.getFirstRow(NCMEOLDETAILS.TABLE).get(NCMEOLDETAILS.STATUS));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to read the EOL sync status", e);
			// A failed read also gives false, so a daily run then goes ahead.
			return false;
		}
	}

	/**
	 * Stores the status; a SUCCESS also stores now as the time of the last load. Failures are
	 * logged only.
	 */
	public void updateSyncStatus(NCMExternalDbSyncStatus status) {
		try {
			// ID is always 1, so every call updates the same single row.
			Object[] values = { NCMEOLDETAILS.ID, 1L, NCMEOLDETAILS.STATUS, status.name(), NCMEOLDETAILS.LASTUPDATEDTIME, new Timestamp(System.currentTimeMillis()) };
			// Copying 6 entries keeps all three column-value pairs. Copying 4 keeps only ID and
			// STATUS, so a FAILURE or IN_PROGRESS status leaves the last load time as it was.
			NCMDataUtil.addOrUpdate(NCMEOLDETAILS.TABLE, null, Arrays.copyOf(values, status == NCMExternalDbSyncStatus.SUCCESS ? 6 : 4));
			LOGGER.log(Level.INFO, "EOL sync status: {0}", status);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to store the EOL sync status " + status, e);
		}
	}

	/** Deletes the EOL sync working folder with everything in it. */
	public static void cleanupEolDataFolder() throws Exception {
		Path folder = new File(NCMEolConstants.SYNC_TEMP_LOC).toPath();
		if (!Files.exists(folder)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(folder)) {
			// A parent's path sorts before its children's paths, so reverse order deletes files
			// and inner folders before the folder that holds them. The folder itself is deleted
			// last.
			for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				// A file that cannot be deleted throws and stops the cleanup partway.
				Files.delete(path);
			}
		}
	}

	/**
	 * The EOL model fix rules of NCMEolConstants.FIX_DATA_PATH: a JSON array of objects, one rule
	 * each, as NCMFirmDataFixer reads them. No file, or a file that cannot be read, means no rules.
	 */
	public static ArrayList<HashMap> getLocalFixData() {
		ArrayList<HashMap> rules = new ArrayList<>();
		Path fixFile = Path.of(NCMEolConstants.FIX_DATA_PATH);
		// With no file, an empty list is returned and nothing is logged.
		if (!Files.exists(fixFile)) {
			return rules;
		}
		try {
			JSONArray fixData = new JSONArray(new String(Files.readAllBytes(fixFile), StandardCharsets.UTF_8));
			for (int i = 0; i < fixData.length(); i++) {
				// toMap turns nested objects and arrays into maps and lists.
				rules.add(new HashMap<>(fixData.getJSONObject(i).toMap()));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to read the EOL model fix rules of " + fixFile, e);
		}
		return rules;
	}
}
