/*
 * Immutable bundle of one module's sync settings, passed to a status helper so that it can read
 * and describe the sync.
 */
package com.adventnet.ncm.externaldb.externalDbSync.model;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbModule;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbSyncSchedule;

/**
 * What NCMExternalDbSyncUtil.getLastUpdatedDetails needs to describe one module's sync: the
 * query reading its sync details, the names of its status and time columns, and its message keys.
 */
public class NCMExternalDbSyncConfig {

	private final Long userId;
	private final NCMExternalDbSyncSchedule schedule;
	/**
	 * Held by reference; a caller that changes the query after construction changes what this
	 * config runs.
	 */
	private final SelectQuery syncDetailsQuery;
	private final String inProgressMsgKey;
	/**
	 * Name of the property that makes a sync be skipped; the value itself is looked up elsewhere.
	 */
	private final String skipSyncProperty;
	private final String disabledMsgKey;
	private final String unAuthorizedMsgKey;
	/**
	 * Column names in the rows that syncDetailsQuery returns.
	 */
	private final String statusColumn;
	private final String lastUpdatedColumn;
	/**
	 * Captured once at construction, so it reflects whether a transfer was running when the config
	 * was built, not later.
	 */
	private final boolean isDumpDataTransferRunning;

	/**
	 * module is accepted but not kept; only the schedule identifies the sync afterwards.
	 */
	public NCMExternalDbSyncConfig(Long userId, NCMExternalDbModule module, NCMExternalDbSyncSchedule schedule,
			SelectQuery syncDetailsQuery, String inProgressMsgKey, String skipSyncProperty, String disabledMsgKey,
			String unAuthorizedMsgKey, String statusColumn, String lastUpdatedColumn, boolean isDumpDataTransferRunning) {
		this.userId = userId;
		this.schedule = schedule;
		this.syncDetailsQuery = syncDetailsQuery;
		this.inProgressMsgKey = inProgressMsgKey;
		this.skipSyncProperty = skipSyncProperty;
		this.disabledMsgKey = disabledMsgKey;
		this.unAuthorizedMsgKey = unAuthorizedMsgKey;
		this.statusColumn = statusColumn;
		this.lastUpdatedColumn = lastUpdatedColumn;
		this.isDumpDataTransferRunning = isDumpDataTransferRunning;
	}

	public Long getUserId() {
		return userId;
	}

	public NCMExternalDbSyncSchedule getSchedule() {
		return schedule;
	}

	public SelectQuery getSyncDetailsQuery() {
		return syncDetailsQuery;
	}

	public String getInProgressMsgKey() {
		return inProgressMsgKey;
	}

	public String getSkipSyncProperty() {
		return skipSyncProperty;
	}

	public String getDisabledMsgKey() {
		return disabledMsgKey;
	}

	public String getUnAuthorizedMsgKey() {
		return unAuthorizedMsgKey;
	}

	public String getStatusColumn() {
		return statusColumn;
	}

	public String getLastUpdatedColumn() {
		return lastUpdatedColumn;
	}

	public boolean isDumpDataTransferRunning() {
		return isDumpDataTransferRunning;
	}
}
