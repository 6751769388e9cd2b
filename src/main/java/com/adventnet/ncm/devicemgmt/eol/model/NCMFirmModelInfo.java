/*
 * Vendor and model pair used both as a device's key and as an EOL product's key, so the fixer
 * rules and cache lookups treat the two sides the same way.
 */
package com.adventnet.ncm.devicemgmt.eol.model;

import com.adventnet.ncm.devicemgmt.firmChecker.checker.NCMFirmInfoBase;

/**
 * The vendor and model of a device, or of an EOL product, as the EOL check compares them.
 */
public class NCMFirmModelInfo extends NCMFirmInfoBase {

	public NCMFirmModelInfo(String vendor, String model) {
		this.vendor = vendor;
		this.model = model;
	}

	/**
	 * Copies the two strings by reference; a clone made this way can be rewritten by a fixer
	 * without changing the source.
	 */
	public NCMFirmModelInfo(NCMFirmModelInfo info) {
		this(info.vendor, info.model);
	}
}
