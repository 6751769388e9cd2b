/*
 * Kind of device filter, parsed from stored or JSON text.
 */
package com.adventnet.ncm.enums;

import com.adventnet.ncm.util.NCMCommonUtil;

/**
 * Kind of a device filter: chosen devices, chosen device groups, or inventory criteria. The text is stored
 * in NCMDeviceFilters.FILTER_TYPE and in JSON as "resourceFilterType".
 */
public enum NCMResourceFilterType {
    DEVICE, DEVICE_GROUP, CRITERIA;

    /** null for null or unknown text. */
    public static NCMResourceFilterType get(String type) {
        // Delegates to NCMCommonUtil.getEnum, so the text must match a constant name there.
        return NCMCommonUtil.getEnum(NCMResourceFilterType.class, type);
    }
}
