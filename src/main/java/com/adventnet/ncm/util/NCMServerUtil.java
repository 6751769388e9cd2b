/*
 * Static helpers shared by server code: the server home folder, read once from the ncm.home or
 * user.dir system property when the class initializes, and closers for query data sets and JDBC
 * connections. Both closers accept null, so a finally block can call them even when the open never
 * happened.
 */
package com.adventnet.ncm.util;

import com.adventnet.ds.query.DataSet;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's home folder and the closing of query results and connections.
 */
public class NCMServerUtil {
    private static final Logger LOGGER = Logger.getLogger(NCMServerUtil.class.getName());

    /** System property ncm.home, by default the working folder. */
    public static final String SERVER_HOME = System.getProperty("ncm.home", System.getProperty("user.dir"));

    /** Null-safe. */
    public static void closeDataSet(DataSet ds) {
        if (ds != null) {
            ds.close();
        }
    }

    /** Null-safe; a failure to close is logged. */
    public static void closeConnection(Connection conn) {
        // A close failure is only logged as a warning, so a finally block that calls this never
        // throws and never hides the caller's own exception.
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Unable to close the connection", e);
        }
    }
}
