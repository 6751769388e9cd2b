/*
 * Connects to the data centre whose base address comes from a system property with a default
 * constant. openConnection builds a connection to one file under that address with fixed timeouts,
 * and the connectivity test reuses it on the base address itself.
 */
package com.adventnet.ncm.client.admin.proxy;

import com.adventnet.ncm.externaldb.externalDbSync.constants.NCMExternalDbSyncConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Requests to the EOL data centre, whose address is the setting ncm.eol.datacentre.url.
 */
public class HttpUtil {

	private static final Logger LOGGER = Logger.getLogger(HttpUtil.class.getName());
	/**
	 * Used for both the connect and the read timeout: 30 seconds each.
	 */
	private static final int TIMEOUT_MS = 30000;

	public static String getDataCentreUrl() {
		return System.getProperty(NCMExternalDbSyncConstants.DATA_CENTRE_URL_KEY, NCMExternalDbSyncConstants.DEFAULT_DATA_CENTRE_URL);
	}

	/** An open connection to a file of the data centre, with connect and read timeouts. */
	public static HttpURLConnection openConnection(String fileName) throws IOException {
		// The URL is base + "/" + fileName, so the empty name used by the connectivity test
		// requests the base address with a trailing slash.
		HttpURLConnection connection = (HttpURLConnection) new URL(getDataCentreUrl() + "/" + fileName).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		return connection;
	}

	/** Whether the data centre answers a request to its address. */
	public static boolean testStratusServerConnectivity() {
		try {
			// Only a 200 answer counts as reachable; any other status returns false without a log
			// line.
			return openConnection("").getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "EOL data centre " + getDataCentreUrl() + " cannot be reached: " + e);
			return false;
		}
	}
}
