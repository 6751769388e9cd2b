package com.adventnet.ncm.api;

import java.util.logging.Logger;

public class RESTApiQueryUtil
{
    private static final Logger LOGGER = Logger.getLogger(RESTApiQueryUtil.class.getName());
    private static final RESTApiQueryUtil INSTANCE = new RESTApiQueryUtil();

    public static RESTApiQueryUtil getInstance()
    {
        return INSTANCE;
    }
}
