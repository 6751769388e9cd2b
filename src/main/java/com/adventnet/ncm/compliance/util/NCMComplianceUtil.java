package com.adventnet.ncm.compliance.util;

import com.adventnet.ncm.compliance.model.NCMModelIntf;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMComplianceUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceUtil.class.getName());
    private static final NCMComplianceUtil INSTANCE = new NCMComplianceUtil();

    public static NCMComplianceUtil getInstance()
    {
        return INSTANCE;
    }

    /** Puts every key of source into target. */
    public static void copyJson(JSONObject target, JSONObject source)
    {
        for (String key : source.keySet()) {
            target.put(key, source.get(key));
        }
    }

    public static JSONObject getAsJsonObj(Map<String, String> keyValue)
    {
        return new JSONObject(keyValue);
    }

    /** The toJSON of each model, in order. */
    public static JSONArray getAsJsonArr(Collection<? extends NCMModelIntf> models)
    {
        JSONArray result = new JSONArray();
        for (NCMModelIntf model : models) {
            result.put(model.toJSON());
        }
        return result;
    }
}
