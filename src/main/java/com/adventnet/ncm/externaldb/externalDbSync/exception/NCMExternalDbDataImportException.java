/*
 * Checked exception carrying a numeric reason for a refused import.
 */
package com.adventnet.ncm.externaldb.externalDbSync.exception;

/**
 * A refused data import. Codes: 10 checksum mismatch, 11 no file or the file could not be written,
 * 13 a sync is already in progress.
 */
public class NCMExternalDbDataImportException extends Exception {

	private final int errorCode;

	public NCMExternalDbDataImportException(int errorCode) {
		// The code goes into the message as well, so it appears in logs without calling
		// getErrorCode.
		super("External db data import failed with error code " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
