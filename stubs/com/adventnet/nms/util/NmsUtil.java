// Stands in for the outside platform's utilities: message texts (NCMMessages.properties) and the server role.
package com.adventnet.nms.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NmsUtil {
    private static final Logger LOGGER = Logger.getLogger(NmsUtil.class.getName());
    private static final Properties MESSAGES = new Properties();

    static {
        try (InputStream in = NmsUtil.class.getResourceAsStream("/NCMMessages.properties")) {
            if (in != null) {
                MESSAGES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Unable to read the message texts", e);
        }
    }

    /** The text of the key; the key itself when it has none. */
    public static String GetString(String key) {
        return MESSAGES.getProperty(key, key);
    }

    /** System property ncm.server.role: 1 central server, 2 probe, anything else (default 0) standalone. */
    public static int getServerRole() {
        return Integer.getInteger("ncm.server.role", 0);
    }
}
