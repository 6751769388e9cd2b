/*
 * Singleton helper that lists every managed device id for a full recheck.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.checker;

import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMDataUtil;

public class NCMFirmCheckerUtil {
	private static final NCMFirmCheckerUtil INSTANCE = new NCMFirmCheckerUtil();

	private NCMFirmCheckerUtil() {
	}

	public static NCMFirmCheckerUtil getInstance() {
		return INSTANCE;
	}

	/** The ids of all managed devices; on an error, the ids read so far. */
	public Long[] getAllResources() {
		// No criteria are passed, so every NCMResource row contributes its RESOURCEID.
		return NCMCommonUtil.getAsLongArr(NCMDataUtil.getIds("NCMResource", null, "RESOURCEID"));
	}
}
