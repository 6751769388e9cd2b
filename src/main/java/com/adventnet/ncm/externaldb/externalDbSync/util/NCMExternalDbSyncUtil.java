/*
 * Runs the external database syncs, chiefly the EOL one, on the EOL work's shared executor.
 * scheduleEolSync reads the daily time kept in NCMExternalDbSyncSchedule, turns it into a first
 * delay through getScheduleTime and then repeats runPeriodicEolSync once a day.
 * updateEolSyncScheduleTime stores a new time and calls scheduleEolSync again, so the stored row
 * and the live task stay in step. getLastUpdatedDetails builds the client's status map from the
 * config's own query and the same schedule. writeToEolDumpFile copies a dump into the fixed
 * working file that the loader later reads.
 */
package com.adventnet.ncm.externaldb.externalDbSync.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.devicemgmt.eol.NCMEolConstants;
import com.adventnet.ncm.devicemgmt.eol.NCMEolManager;
import com.adventnet.ncm.devicemgmt.eol.NCMEolUtil;
import com.adventnet.ncm.externaldb.externalDbSync.constants.NCMExternalDbSyncConstants;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbSyncSchedule;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbSyncStatus;
import com.adventnet.ncm.externaldb.externalDbSync.model.NCMExternalDbSyncConfig;
import com.adventnet.ncm.externaldb.modules.eol.NCMEolImportDataUtil;
import com.adventnet.ncm.externaldb.modules.eol.NCMEolSyncUtil;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The external database syncs: their executor, the periodic EOL sync at its daily time (kept in
 * the table NCMExternalDbSyncSchedule), the sync details for the client and the dump file.
 */
public class NCMExternalDbSyncUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMExternalDbSyncUtil.class.getName());
	private static final NCMExternalDbSyncUtil INSTANCE = new NCMExternalDbSyncUtil();
	private static final String SCHEDULE_TABLE = "NCMExternalDbSyncSchedule";

	/**
	 * The live daily EOL sync task, null until scheduleEolSync first runs. Only that method writes
	 * it, and it holds the instance lock while doing so.
	 */
	private ScheduledFuture<?> eolSyncFuture;

	public static NCMExternalDbSyncUtil getInstance() {
		return INSTANCE;
	}

	/** The EOL work's shared pool. */
	public static ScheduledExecutorService getScheduledExecutor() {
		return NCMEolUtil.getScheduledExecutor();
	}

	/**
	 * The status and time of the last load from the config's query, whether a sync or a probe
	 * transfer runs, whether the user may start a sync, and the next periodic run.
	 */
	public static HashMap getLastUpdatedDetails(NCMExternalDbSyncConfig config) throws Exception {
		String status = "";
		Timestamp lastUpdated = null;
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(config.getSyncDetailsQuery(), conn);
			// Only the first row counts. With no row, the status stays empty and the time stays
			// null, which the map shows as NA.
			if (ds.next()) {
				status = Objects.toString(ds.getAsString(config.getStatusColumn()), "");
				lastUpdated = ds.getAsTimestamp(config.getLastUpdatedColumn());
			}
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		// A probe transfer of the dump counts as in progress even while the stored status says
		// otherwise.
		boolean inProgress = NCMExternalDbSyncStatus.IN_PROGRESS.name().equals(status) || config.isDumpDataTransferRunning();
		// Boolean.getBoolean reads the system property named by the config and is true only when
		// that property is set to true, ignoring case.
		boolean skipSync = Boolean.getBoolean(config.getSkipSyncProperty());
		boolean allowed = NCMUserMgmtUtil.getInstance().isEolEosReportAllowed(config.getUserId());
		// Only one message is chosen, by priority: in progress first, then disabled by the
		// property, then not allowed. For example, a sync not in progress, with the property unset
		// and the user not allowed, gives the unauthorized key and isSyncDisabled true.
		String msgKey = inProgress ? config.getInProgressMsgKey() : skipSync ? config.getDisabledMsgKey()
				: allowed ? null : config.getUnAuthorizedMsgKey();

		HashMap details = new HashMap();
		details.put("status", status);
		details.put("lastUpdatedTime", lastUpdated == null ? NCMEolConstants.NA : getFormattedScheduleTime(lastUpdated.getTime()));
		details.put("isSyncInProgress", inProgress);
		details.put("isSyncDisabled", skipSync || !allowed);
		details.put("msg", msgKey == null ? "" : NmsUtil.GetString(msgKey));
		details.put("nextScheduleTime", getFormattedScheduleTime(getScheduleTime(getInstance().getSyncTime(config.getSchedule()))));
		details.put("isSuccess", true);
		return details;
	}

	/** Keeps newTime (HH:mm) as the daily time of the periodic EOL sync and reschedules it. */
	public void updateEolSyncScheduleTime(String newTime) throws Exception {
		// Parsing happens before storing, so an invalid time throws and leaves both the kept time
		// and the schedule untouched. The stored form is normalised, so 7:05 becomes 07:05.
		String time = parseTime(newTime).format(DateTimeFormatter.ofPattern("HH:mm"));
		Criteria scheduleCri = NCMDataUtil.cri(SCHEDULE_TABLE, "SCHEDULE", NCMExternalDbSyncSchedule.EOL.name(), 0);
		NCMDataUtil.addOrUpdate(SCHEDULE_TABLE, scheduleCri, "SCHEDULE", NCMExternalDbSyncSchedule.EOL.name(), "SCHEDULE_TIME", time);
		LOGGER.log(Level.INFO, "EOL sync time set to {0}", time);
		// Rescheduling at once cancels the old task, so the new time applies from its next
		// occurrence.
		scheduleEolSync();
	}

	/** The kept daily time of a periodic sync, the default one when none is kept. */
	public String getSyncTime(NCMExternalDbSyncSchedule schedule) {
		ArrayList<HashMap<String, Object>> kept = NCMDataUtil.getRows(NCMDataUtil.query(SCHEDULE_TABLE,
				NCMDataUtil.cri(SCHEDULE_TABLE, "SCHEDULE", schedule.name(), 0), "SCHEDULE_TIME"), "SCHEDULE_TIME");
		return kept.isEmpty() ? NCMExternalDbSyncConstants.DEFAULT_SCHEDULE_TIME : (String) kept.get(0).get("SCHEDULE_TIME");
	}

	/**
	 * (Re)starts the periodic EOL sync: every day at the kept time it runs runPeriodicEolSync.
	 * The server start calls this.
	 */
	public synchronized void scheduleEolSync() {
		if (eolSyncFuture != null) {
			// cancel(false) lets a run already under way finish; only the later runs are dropped.
			eolSyncFuture.cancel(false);
		}
		// getScheduleTime always gives a moment after now, so the delay is positive. For example,
		// a kept time of 02:00 read at 14:00 gives a first run tomorrow at 02:00, about twelve
		// hours away.
		long delay = getScheduleTime(getSyncTime(NCMExternalDbSyncSchedule.EOL)) - System.currentTimeMillis();
		eolSyncFuture = getScheduledExecutor().scheduleAtFixedRate(this::runPeriodicEolSync, delay, TimeUnit.DAYS.toMillis(1), TimeUnit.MILLISECONDS);
	}

	/**
	 * The periodic EOL sync, as the super admin, unless a sync is in progress: with the setting
	 * ncm.eol.sync.offline the offline dump, as startEolDataSyncProcess loads it, else the
	 * download through NCMEolManager.
	 */
	public void runPeriodicEolSync() {
		// Everything is caught here because an exception escaping a fixed-rate task stops all of
		// its later runs.
		try {
			// Skipping while a sync is in progress keeps a daily run from overlapping a load that
			// a user started or that is still running.
			if (NCMEolSyncUtil.getInstance().isSyncInProgress()) {
				return;
			}
			String userName = ITOMAAAUtil.getSuperAdminUserName();
			if (!Boolean.parseBoolean(System.getProperty("ncm.eol.sync.offline", "false"))) {
				NCMEolManager.getInstance().startSyncProcess(userName, "localhost", true);
			} else if (NCMEolImportDataUtil.preprocessOfflineDumpFile()) {
				NCMEolImportDataUtil.updateDumpData(userName, "localhost");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Periodic EOL sync not started", e);
		}
	}

	private static LocalTime parseTime(String time) throws ParseException {
		try {
			// The pattern H accepts one or two hour digits. A null time becomes the text null and
			// fails like any other bad input.
			return LocalTime.parse(String.valueOf(time).trim(), DateTimeFormatter.ofPattern("H:mm"));
		} catch (DateTimeParseException e) {
			throw new ParseException("Invalid schedule time " + time, e.getErrorIndex());
		}
	}

	/**
	 * The next time of day newTime (HH:mm) comes, in epoch milliseconds. An invalid newTime gives
	 * the next run at the kept EOL sync time.
	 */
	public static long getScheduleTime(String newTime) {
		LocalTime time;
		try {
			time = parseTime(newTime);
		} catch (ParseException e) {
			return getScheduleTime(getInstance().getSyncTime(NCMExternalDbSyncSchedule.EOL));
		}
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime next = now.toLocalDate().atTime(time);
		// A time equal to or before now rolls over to tomorrow. At 14:00, a time of 15:30 gives
		// today at 15:30, and a time of 14:00 gives tomorrow at 14:00. The local date-time is
		// placed in the server's default zone.
		return (next.isAfter(now) ? next : next.plusDays(1)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	public static String getFormattedScheduleTime(long time) {
		// A new formatter is made on each call, because one SimpleDateFormat instance must not be
		// used by several threads at once.
		return new SimpleDateFormat(NCMEolConstants.EOL_DATE_FORMAT + " HH:mm").format(new Date(time));
	}

	/** Writes the dump to the EOL sync working folder; the map holds isSuccess and filePath. */
	public static HashMap writeToEolDumpFile(InputStream is) {
		HashMap map = new HashMap();
		// Every dump goes to the same fixed path, so each write replaces the previous dump.
		File file = new File(NCMEolConstants.SYNC_DAT_PATH_TEMP);
		try {
			file.getParentFile().mkdirs();
			// The stream is read to its end but not closed; the caller owns it.
			Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			map.put("filePath", file.getAbsolutePath());
			map.put("isSuccess", true);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Unable to write the EOL dump file", e);
			// On failure the map has no filePath entry.
			map.put("isSuccess", false);
		}
		return map;
	}
}
