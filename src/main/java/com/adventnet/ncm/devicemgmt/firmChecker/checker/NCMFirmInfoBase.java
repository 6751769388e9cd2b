/*
 * Shared vendor and model fields that the fixer reads and rewrites through the setters.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.checker;

/**
 * The vendor and model of a device or of a dump entry, the values that fix rules rewrite.
 */
public abstract class NCMFirmInfoBase {

	/**
	 * Protected so that subclass constructors can set them directly without the setters.
	 */
	protected String vendor;
	protected String model;

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
