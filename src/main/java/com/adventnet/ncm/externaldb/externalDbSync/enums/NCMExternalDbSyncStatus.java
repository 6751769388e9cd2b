/*
 * Sync outcome states, stored by name.
 */
package com.adventnet.ncm.externaldb.externalDbSync.enums;

/**
 * Status of the last sync, stored by name.
 */
public enum NCMExternalDbSyncStatus {
	IN_PROGRESS,
	SUCCESS,
	FAILURE,
	CONNECTION_FAILURE
}
