package com.adventnet.ncm.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class NCMResourceUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMResourceUtil.class.getName());
    private static final NCMResourceUtil INSTANCE = new NCMResourceUtil();

    public static NCMResourceUtil getInstance()
    {
        return INSTANCE;
    }

    /** Device id to device name (NCMResource.RESOURCENAME). */
    public HashMap<Long, String> getResNameFromResId(ArrayList<Long> resourceIds)
    {
        return NCMDataUtil.getNames("NCMResource", "RESOURCEID", "RESOURCENAME", NCMDataUtil.cri("NCMResource", "RESOURCEID", resourceIds.toArray(), 8));
    }

    /** Device id to IP address (NCMResource.ADDRESS). */
    public HashMap<Long, String> getIpFromResId(ArrayList<Long> resourceIds)
    {
        return NCMDataUtil.getNames("NCMResource", "RESOURCEID", "ADDRESS", NCMDataUtil.cri("NCMResource", "RESOURCEID", resourceIds.toArray(), 8));
    }
}
