/*
 * Records user actions in NCMUserAudit, one row per call, and resolves client addresses to host
 * names for those records.
 */
package com.adventnet.ncm.importusers;

import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;

/**
 * Who did what from where: the user audit trail (table NCMUserAudit).
 */
public class ImportUsersUtil {

	/** The host name of a client address; the address itself when it has no name. */
	public static String getRemoteHost(String remoteAddr) {
		try {
			// For an address with no reverse name, getHostName gives the address text back. The
			// catch only covers a name that cannot be resolved.
			return InetAddress.getByName(remoteAddr).getHostName();
		} catch (UnknownHostException e) {
			return remoteAddr;
		}
	}

	public static void userAudit(String userName, String target, String remoteHost, String details, String message) throws Exception {
		Row row = new Row("NCMUserAudit");
		row.set("USER_NAME", userName);
		row.set("TARGET", target);
		row.set("REMOTE_HOST", remoteHost);
		row.set("DETAILS", details);
		row.set("MESSAGE", message);
		// The audit time is the server clock at the moment of the call.
		row.set("AUDIT_TIME", new Timestamp(System.currentTimeMillis()));
		DataObject audit = new WritableDataObject();
		audit.addRow(row);
		NCMLookupUtil.getInstance().getPersistence().add(audit);
	}
}
