// Stands in for the outside framework's database access: connections to the H2 database and running select queries.
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SQLGenerator;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RelationalAPI {
    private static final Logger LOGGER = Logger.getLogger(RelationalAPI.class.getName());
    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private static final ThreadLocal<Connection> TRANSACTION = new ThreadLocal<>();

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /** System property ncm.db.url, default the H2 file database data/ncm under the server home, kept open while the server runs. */
    public static String getDatabaseURL() {
        return System.getProperty("ncm.db.url", "jdbc:h2:" + new File(NCMServerUtil.SERVER_HOME, "data/ncm").getAbsolutePath() + ";AUTO_SERVER=TRUE;DB_CLOSE_DELAY=-1");
    }

    /** Inside a transaction of this thread its one connection, on which close, commit, rollback and setAutoCommit do nothing. */
    public Connection getConnection() throws SQLException {
        Connection conn = TRANSACTION.get();
        if (conn == null) {
            return DriverManager.getConnection(getDatabaseURL(), "sa", "");
        }
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) -> {
            if (method.getName().matches("close|commit|rollback|setAutoCommit")) {
                return null;
            }
            try {
                return method.invoke(conn, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    /** Opens a transaction of this thread: what DataAccess and Persistence write until end is done on one connection. */
    public void begin() throws SQLException {
        Connection conn = DriverManager.getConnection(getDatabaseURL(), "sa", "");
        conn.setAutoCommit(false);
        TRANSACTION.set(conn);
    }

    /** Ends the transaction of this thread: commits it, or rolls it back when commit is false. */
    public void end(boolean commit) throws SQLException {
        try (Connection conn = TRANSACTION.get()) {
            TRANSACTION.remove();
            if (commit) {
                conn.commit();
            } else {
                conn.rollback();
            }
        }
    }

    public DataSet executeQuery(SelectQuery query, Connection conn) throws SQLException {
        SQLGenerator gen = new SQLGenerator(conn);
        String sql = gen.select(query);
        LOGGER.log(Level.FINE, "{0} {1}", new Object[]{sql, gen.getParams()});
        PreparedStatement ps = SQLGenerator.prepare(conn, sql, gen.getParams(), false);
        try {
            return new DataSet(ps, ps.executeQuery());
        } catch (SQLException e) {
            ps.close();
            throw new SQLException(e.getMessage() + " in " + sql, e.getSQLState(), e);
        }
    }
}
