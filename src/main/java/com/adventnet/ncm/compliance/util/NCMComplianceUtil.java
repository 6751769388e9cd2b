package com.adventnet.ncm.compliance.util;

import java.util.logging.Logger;

public class NCMComplianceUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceUtil.class.getName());
    private static final NCMComplianceUtil INSTANCE = new NCMComplianceUtil();

    public static NCMComplianceUtil getInstance()
    {
        return INSTANCE;
    }
}
