/*
 * Starts the server in a fixed order. main first runs the schema script against the database. It
 * then starts the EOL, external-database sync, firmware EOL check and hardware patch services.
 * Only after that does it start Jetty and block on join until Jetty stops. startWebServer
 * registers NCMApiServlet for every path under /client/api/json with multipart support, so uploads
 * are buffered in the JVM's temporary directory.
 */
package com.adventnet.ncm.server;

import com.adventnet.db.api.RelationalAPI;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.MultipartConfigElement;

/**
 * The server start: opens the database, starts what runs by itself and serves the REST handlers
 * under /client/api/json/&lt;module&gt;/&lt;method&gt;.
 */
public class NCMServer {
    private static final Logger LOGGER = Logger.getLogger(NCMServer.class.getName());

    /**
     * Runs /ncm-schema.sql from the classpath. The schema only creates what is missing, so this can
     * run at every start.
     */
    public static void initDatabase() throws SQLException {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            // RUNSCRIPT FROM with a classpath: URL is an H2 command that reads the script from the
            // application's resources instead of from the file system.
            st.execute("RUNSCRIPT FROM 'classpath:/ncm-schema.sql'");
        }
        LOGGER.log(Level.INFO, "Database ready at {0}", RelationalAPI.getDatabaseURL());
    }

    public static void main(String[] args) throws Exception {
        // The schema must exist before the services below use their tables; a SQLException here
        // ends main before the web server starts.
        initDatabase();
        com.adventnet.ncm.devicemgmt.eol.NCMEolUtil.startupChangesWithDelay();
        com.adventnet.ncm.externaldb.externalDbSync.util.NCMExternalDbSyncUtil.getInstance().scheduleEolSync();
        com.adventnet.ncm.devicemgmt.firmChecker.eol.NCMFirmEolCheckManager.getInstance().updateCheckResultsForAllResources();
        com.adventnet.ncm.devicemgmt.datacollector.dbpatch.services.NCMHwDbPatchService.getInstance().applyPatchFile();
        // The port comes from the ncm.http.port system property and is 8080 when the property is
        // unset; join keeps main alive while Jetty serves.
        startWebServer(Integer.getInteger("ncm.http.port", 8080)).join();
    }

    /** Serves the REST handlers on the port (0: a free one) and returns the started server. */
    static Server startWebServer(int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder api = context.addServlet(NCMApiServlet.class, "/client/api/json/*");
        api.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        // The first connector is the one that new Server(port) creates; its local port is the port
        // actually bound, which differs from the argument when 0 was given.
        LOGGER.log(Level.INFO, "Server started on port {0,number,#}", ((ServerConnector) server.getConnectors()[0]).getLocalPort());
        return server;
    }
}
