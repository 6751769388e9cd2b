package com.adventnet.ncm.api;

import com.adventnet.ncm.util.NCMDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class RESTApiQueryUtil
{
    private static final Logger LOGGER = Logger.getLogger(RESTApiQueryUtil.class.getName());
    private static final RESTApiQueryUtil INSTANCE = new RESTApiQueryUtil();

    public static RESTApiQueryUtil getInstance()
    {
        return INSTANCE;
    }

    /** "1, 2,3" to {1, 2, 3}; empty parts are skipped. */
    public Long[] getAsLongArray(String ids)
    {
        ArrayList<Long> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.isBlank()) {
                list.add(Long.valueOf(id.trim()));
            }
        }
        return list.toArray(new Long[0]);
    }

    /** The tag the user is limited to (NCMUserTagMap), null when the user has none. */
    public Long getTagIdforUser(Long userId)
    {
        ArrayList<Long> tagIds = NCMDataUtil.getIds("NCMUserTagMap", NCMDataUtil.cri("NCMUserTagMap", "LOGIN_ID", userId, 0), "TAG_ID");
        return tagIds.isEmpty() ? null : tagIds.get(0);
    }

    /** {"tagId": the object's tag in the tag map table, or null}. */
    public Map<String, Object> getTagDetailsforObject(Long objectId, String mapTable, String tagColumn, String objectColumn)
    {
        ArrayList<Long> tagIds = NCMDataUtil.getIds(mapTable, NCMDataUtil.cri(mapTable, objectColumn, objectId, 0), tagColumn);
        HashMap<String, Object> tagDetails = new HashMap<>();
        tagDetails.put("tagId", tagIds.isEmpty() ? null : tagIds.get(0));
        return tagDetails;
    }
}
