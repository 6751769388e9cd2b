/*
 * Builds criteria that limit NCMResource.RESOURCEID to a user's devices. Both public methods ask
 * NCMUserMgmtUtil for a map keyed by resource id text and pass its keys to the private builder.
 */
package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.RESTApiQueryUtil;

import java.util.Map;

/**
 * Criteria on NCMResource.RESOURCEID that keep a query to the devices a user may see.
 */
public class NCMDeviceUtil {

    /** The user's devices in the device groups of dgIdStr (comma-separated ids). */
    public static Criteria getDeviceGroupCri(long userId, String dgIdStr) throws Exception {
        Long[] dgIds = RESTApiQueryUtil.getInstance().getAsLongArray(dgIdStr);
        return getResourceIdCri(NCMUserMgmtUtil.getInstance().getResourcesInfoForUser(userId, dgIds));
    }

    public static Criteria getResourceIdCri(long userId) throws Exception {
        return getResourceIdCri(NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(userId));
    }

    private static Criteria getResourceIdCri(Map<String, String> resources) {
        // Keys are parsed as numbers, so the keys "10" and "12" give the ids 10 and 12; a
        // non-numeric key throws NumberFormatException.
        Long[] resourceIds = resources.keySet().stream().map(Long::valueOf).toArray(Long[]::new);
        return new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIds, 8);
    }
}
