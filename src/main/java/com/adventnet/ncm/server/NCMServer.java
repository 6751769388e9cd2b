package com.adventnet.ncm.server;

import com.adventnet.db.api.RelationalAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server start.
 */
public class NCMServer
{
    private static final Logger LOGGER = Logger.getLogger(NCMServer.class.getName());

    /**
     * Runs /ncm-schema.sql from the classpath, one statement (ending with ";" at a line end) at a
     * time. The schema only creates what is missing, so this can run at every start.
     */
    public static void initDatabase() throws SQLException, IOException
    {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(NCMServer.class.getResourceAsStream("/ncm-schema.sql"), StandardCharsets.UTF_8));
             Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            StringBuilder sql = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    st.execute(sql.toString().trim().replaceAll(";$", ""));
                    sql.setLength(0);
                }
            }
        }
        LOGGER.log(Level.INFO, "Database ready at {0}", RelationalAPI.getDatabaseURL());
    }
}
