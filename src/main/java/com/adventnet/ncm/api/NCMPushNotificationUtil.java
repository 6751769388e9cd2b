/*
 * Gives callers one shared notifier whose only effect is a log line per notice.
 */
package com.adventnet.ncm.api;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Live notices to the web clients. No client keeps a push channel open to this server, so each
 * notice is logged.
 */
public class NCMPushNotificationUtil {
    private static final Logger LOGGER = Logger.getLogger(NCMPushNotificationUtil.class.getName());
    private static final NCMPushNotificationUtil INSTANCE = new NCMPushNotificationUtil();

    public static NCMPushNotificationUtil getInstance() {
        return INSTANCE;
    }

    public void alertInstantlyForAllUsers(String event, HashMap<String, Object> data) {
        // Event name and data are formatted into one INFO message; nothing is sent anywhere.
        LOGGER.log(Level.INFO, "Notice {0}: {1}", new Object[]{event, data});
    }
}
