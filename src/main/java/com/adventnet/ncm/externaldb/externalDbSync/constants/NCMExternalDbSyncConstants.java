/*
 * Shared paths, property names and defaults for the external database syncs; as interface fields
 * they are implicitly public, static and final, computed once when the interface is loaded.
 */
package com.adventnet.ncm.externaldb.externalDbSync.constants;

import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;

/**
 * Locations and settings shared by the external database syncs.
 */
public interface NCMExternalDbSyncConstants {

	/** Root of the sync working files: <server home>/temp/externalDbSync. */
	public final String SYNC_TEMP_FOLDER_LOC = NCMServerUtil.SERVER_HOME + File.separator + "temp" + File.separator + "externalDbSync";

	/** System property with the address of the EOL data centre, which serves the dump and its checksum. */
	public final String DATA_CENTRE_URL_KEY = "ncm.eol.datacentre.url";
	public final String DEFAULT_DATA_CENTRE_URL = "http://localhost:9090";
	/** The data centre's checksum file: the SHA-256 of the dump in hex, as sha256sum writes it. */
	public final String CHECKSUM_FILE_NAME = "checksum.txt";

	/** Daily time of the periodic sync, HH:mm, until one is set. */
	public final String DEFAULT_SCHEDULE_TIME = "02:00";
}
