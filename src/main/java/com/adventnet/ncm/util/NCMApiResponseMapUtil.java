/*
 * Builds the small maps the REST handlers return as results. Each map holds isSuccess and a msg,
 * with the message text looked up by key through NmsUtil.GetString; the unauthorized form adds an
 * unAuthorized flag.
 */
package com.adventnet.ncm.util;

import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;

/**
 * Response bodies shared by the REST handlers.
 */
public class NCMApiResponseMapUtil {

    /**
     * The other builders start from this; every call returns a new mutable map, so callers can add
     * keys.
     */
    public static HashMap<String, Object> getResponseResultMap(String msg, boolean isSuccess) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("isSuccess", isSuccess);
        map.put("msg", msg);
        return map;
    }

    /** The user lacks the permission the call needs. */
    public static HashMap<String, Object> getUnAuthorizedResponseMap() {
        HashMap<String, Object> map = getResponseResultMap(NmsUtil.GetString("ncm.error.unauthorized"), false);
        map.put("unAuthorized", true);
        return map;
    }

    public static HashMap<String, Object> getDgIdEmptyResponseMap() {
        return getResponseResultMap(NmsUtil.GetString("ncm.error.dgid.empty"), false);
    }
}
