/*
 * Periodic syncs, one schedule row per constant.
 */
package com.adventnet.ncm.externaldb.externalDbSync.enums;

/**
 * The periodic syncs; the daily time of each is kept in NCMExternalDbSyncSchedule (the table).
 */
public enum NCMExternalDbSyncSchedule {
	EOL
}
