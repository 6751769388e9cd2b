/*
 * Runnable that carries out one online EOL sync. It marks the sync IN_PROGRESS, downloads the
 * checksum file and then the dump, writes the dump to disk and checks it against the checksum. On
 * a match it hands over to the import path and returns; otherwise it ends the sync with a failure
 * status. The status depends on where the failure happened: before both downloads finish it is a
 * connection failure, after that a plain failure.
 */
package com.adventnet.ncm.externaldb.externalDbSync.sync;

import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;
import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;
import com.adventnet.ncm.externaldb.externalDbSync.constants.NCMExternalDbSyncConstants;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbModule;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbSyncStatus;
import com.adventnet.ncm.externaldb.externalDbSync.util.NCMExternalDbSyncUtil;
import com.adventnet.ncm.externaldb.modules.common.NCMExternalDbSyncAdditionalParams;
import com.adventnet.ncm.externaldb.modules.eol.NCMEolImportDataUtil;
import com.adventnet.ncm.externaldb.modules.eol.NCMEolSyncUtil;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The online sync: downloads the dump and its checksum from the EOL data centre and, when they
 * match, loads the dump as the import does. A data centre that cannot be reached ends the sync
 * as CONNECTION_FAILURE, a checksum mismatch as FAILURE.
 */
public class NCMExternalDbSyncProcessTask implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(NCMExternalDbSyncProcessTask.class.getName());

	private final NCMExternalDbModule module;
	private final NCMExternalDbSyncAdditionalParams params;

	public NCMExternalDbSyncProcessTask(NCMExternalDbModule module, NCMExternalDbSyncAdditionalParams params) {
		this.module = module;
		this.params = params;
	}

	@Override
	public void run() {
		String userName = params.getUserName();
		String remoteHost = params.getRemoteAddress();
		LOGGER.log(Level.INFO, "Sync of {0} started by {1}@{2}, periodic: {3}", new Object[] { module, userName, remoteHost, params.getIsSchedule() });
		// Set before any download, so a sync that fails at once is still seen as having started.
		NCMEolSyncUtil.getInstance().updateSyncStatus(NCMExternalDbSyncStatus.IN_PROGRESS);
		// Assumed until both downloads finish, so an IOException while downloading reports the
		// data centre as unreachable.
		NCMExternalDbSyncStatus failure = NCMExternalDbSyncStatus.CONNECTION_FAILURE;
		try {
			String checksum;
			HashMap writeResult;
			// The checksum is fetched before the dump, so a missing checksum fails the sync before
			// the larger download starts.
			try (InputStream in = HttpUtil.openConnection(NCMExternalDbSyncConstants.CHECKSUM_FILE_NAME).getInputStream()) {
				checksum = NCMEolImportDataUtil.getChecksum(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			try (InputStream in = HttpUtil.openConnection(NCMEolConstants.DAT_FILE_NAME).getInputStream()) {
				writeResult = NCMExternalDbSyncUtil.writeToEolDumpFile(in);
			}
			// From here on a problem is with the data, not the connection, so even a later
			// IOException keeps this value.
			failure = NCMExternalDbSyncStatus.FAILURE;
			// Both must hold: the write reported success and the written file's hash equals the
			// downloaded checksum; otherwise the import is never started.
			if (NCMCommonUtil.isSuccess(writeResult) && RESTApiQueryUtil.getInstance().isCheckSumMatch(new File(String.valueOf(writeResult.get("filePath"))), checksum)) {
				NCMEolImportDataUtil.updateDumpData(userName, remoteHost);
				// Returning here skips the endSync call below, so on a match the final status is
				// left to updateDumpData.
				return;
			}
			LOGGER.log(Level.SEVERE, "The downloaded EOL dump does not match its checksum");
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Unable to download the EOL dump from " + HttpUtil.getDataCentreUrl(), e);
		} catch (Exception e) {
			// Any non-IO error counts as a data failure, even one thrown during the downloads.
			failure = NCMExternalDbSyncStatus.FAILURE;
			LOGGER.log(Level.SEVERE, "EOL sync failed", e);
		}
		// Reached on a mismatch and after every caught exception, so each sync that does not reach
		// the import ends with a status.
		NCMEolImportDataUtil.endSync(failure, userName, remoteHost);
	}
}
