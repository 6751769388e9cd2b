package com.adventnet.ncm.ncmee;

import java.util.logging.Logger;

public class NCMEEUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMEEUtil.class.getName());
    private static final NCMEEUtil INSTANCE = new NCMEEUtil();

    public static NCMEEUtil getInstance()
    {
        return INSTANCE;
    }
}
