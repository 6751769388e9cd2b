package com.adventnet.ncm.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Live notices to the web clients. No client keeps a push channel open to this server, so each
 * notice is logged and the last hundred are kept.
 */
public class NCMPushNotificationUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMPushNotificationUtil.class.getName());
    private static final NCMPushNotificationUtil INSTANCE = new NCMPushNotificationUtil();
    private static final int KEPT_NOTICES = 100;

    private final ArrayList<HashMap<String, Object>> notices = new ArrayList<>();

    public static NCMPushNotificationUtil getInstance()
    {
        return INSTANCE;
    }

    public synchronized void alertInstantlyForAllUsers(String event, HashMap<String, Object> data)
    {
        LOGGER.log(Level.INFO, "Notice {0}: {1}", new Object[]{event, data});
        HashMap<String, Object> notice = new HashMap<>(data);
        notice.put("event", event);
        notices.add(notice);
        if (notices.size() > KEPT_NOTICES) {
            notices.remove(0);
        }
    }
}
