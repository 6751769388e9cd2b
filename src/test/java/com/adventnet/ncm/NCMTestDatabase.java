/*
 * Gives tests one in-memory H2 database for the whole JVM. init points the server's ncm.db.url
 * property at it and builds the schema only once. exec and value run parameterized SQL over
 * RelationalAPI connections, and each calls init first, so tests need no setup order.
 */
package com.adventnet.ncm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SQLGenerator;
import com.adventnet.ncm.server.NCMServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

/**
 * Tests' database: an in-memory H2 database holding the schema, and plain SQL with parameters.
 */
public final class NCMTestDatabase {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes;
     * without it the schema and rows would vanish between calls.
     */
    public static final String URL = "jdbc:h2:mem:ncmtest;DB_CLOSE_DELAY=-1";
    private static boolean initialized;

    /** Points ncm.db.url at the in-memory database and creates the schema (once). */
    public static synchronized void init() {
        // Set on every call, before the initialized check, so a test that changed ncm.db.url gets
        // the test database back.
        System.setProperty("ncm.db.url", URL);
        if (!initialized) {
            try {
                NCMServer.initDatabase();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The flag is set only after initDatabase succeeds, so a failed attempt is tried again
            // by the next call.
            initialized = true;
        }
    }

    /** Runs an insert, update or delete; returns the row count. */
    public static int exec(String sql, Object... params) {
        init();
        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = SQLGenerator.prepare(conn, sql, Arrays.asList(params), false)) {
            return ps.executeUpdate();
        } catch (Exception e) {
            // Checked failures are rethrown unchecked with the SQL as the message, so a failing
            // test names the statement that broke.
            throw new IllegalStateException(sql, e);
        }
    }

    /** The first column of the first row, null when there is no row. */
    public static Object value(String sql, Object... params) {
        init();
        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = SQLGenerator.prepare(conn, sql, Arrays.asList(params), false)) {
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        } catch (Exception e) {
            throw new IllegalStateException(sql, e);
        }
    }
}
