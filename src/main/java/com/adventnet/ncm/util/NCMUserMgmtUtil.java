package com.adventnet.ncm.util;

import java.util.logging.Logger;

public class NCMUserMgmtUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMUserMgmtUtil.class.getName());
    private static final NCMUserMgmtUtil INSTANCE = new NCMUserMgmtUtil();

    public static NCMUserMgmtUtil getInstance()
    {
        return INSTANCE;
    }
}
