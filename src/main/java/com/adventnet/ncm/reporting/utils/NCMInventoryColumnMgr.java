package com.adventnet.ncm.reporting.utils;

import java.util.logging.Logger;

public class NCMInventoryColumnMgr
{
    private static final Logger LOGGER = Logger.getLogger(NCMInventoryColumnMgr.class.getName());
    private static final NCMInventoryColumnMgr INSTANCE = new NCMInventoryColumnMgr();

    public static NCMInventoryColumnMgr getInstance()
    {
        return INSTANCE;
    }
}
