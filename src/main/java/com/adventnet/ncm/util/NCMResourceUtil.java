package com.adventnet.ncm.util;

import java.util.logging.Logger;

public class NCMResourceUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMResourceUtil.class.getName());
    private static final NCMResourceUtil INSTANCE = new NCMResourceUtil();

    public static NCMResourceUtil getInstance()
    {
        return INSTANCE;
    }
}
