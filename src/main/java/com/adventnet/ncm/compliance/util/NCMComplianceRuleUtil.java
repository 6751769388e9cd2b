package com.adventnet.ncm.compliance.util;

import java.util.logging.Logger;

public class NCMComplianceRuleUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceRuleUtil.class.getName());
}
