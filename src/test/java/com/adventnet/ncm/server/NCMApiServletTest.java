/*
 * Starts the web server on a free port against the test database and checks the JSON API's status
 * codes. A request without the X-NCM-User header or with an unknown user gets 401, and an unknown
 * module or method gets 404. A known handler called by "admin" gets 200 with isSuccess true in its
 * body. request only prepares each connection; getResponseCode sends it.
 */
package com.adventnet.ncm.server;

import static org.junit.Assert.assertEquals;

import com.adventnet.ncm.NCMTestDatabase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The REST start: the user comes from X-NCM-User, the handler from the module and method names.
 */
public class NCMApiServletTest {
    @Test
    public void servesHandlersOfKnownUsersByModuleAndMethod() throws Exception {
        // The database is set up before the server starts, so the requests below can find the user
        // "admin".
        NCMTestDatabase.init();
        // Port 0 lets the system choose a free port, and the actual port is then read from the
        // first connector.
        Server server = NCMServer.startWebServer(0);
        try {
            String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/client/api/json/";
            assertEquals(401, request(base + "eol/getEolSummary", null).getResponseCode());
            assertEquals(401, request(base + "eol/getEolSummary", "nobody").getResponseCode());
            assertEquals(404, request(base + "nomodule/getEolSummary", "admin").getResponseCode());
            assertEquals(404, request(base + "eol/noSuchMethod", "admin").getResponseCode());
            HttpURLConnection ok = request(base + "eol/getEolSummary", "admin");
            assertEquals(200, ok.getResponseCode());
            try (InputStream in = ok.getInputStream()) {
                assertEquals(true, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("isSuccess"));
            }
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server bound for later
            // tests.
            server.stop();
        }
    }

    /**
     * Nothing is sent here; the request goes out when the caller first asks for the response code
     * or body.
     */
    private static HttpURLConnection request(String url, String user) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (user != null) {
            conn.setRequestProperty("X-NCM-User", user);
        }
        return conn;
    }
}
