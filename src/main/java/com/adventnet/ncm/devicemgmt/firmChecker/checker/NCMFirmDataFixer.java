/*
 * Holds a list of vendor and model rewrite rules, loaded by the subclass, and applies them to
 * device or dump records so that both sides use the same names. Rules are read once in the
 * constructor and again on reloadFixData, which then tells the subclass that the earlier results
 * are stale. applyFixes always works on a subclass-made clone and returns it, so callers keep
 * their original record. Rules run in list order and each sees the rewrites made by the earlier
 * ones.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.checker;

import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbModule;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rewrites the vendor and model of device data or dump data so that differently written names
 * match. Each rule is a map: "vendor" and "model" to match (a key left out matches any value),
 * "newVendor" and/or "newModel" to put instead, and "applyTo": "device", "dump" or "both" (the
 * default). Values are compared trimmed and upper-cased, as device and dump data are.
 */
public abstract class NCMFirmDataFixer {
	private static final Logger LOGGER = Logger.getLogger(NCMFirmDataFixer.class.getName());

	protected final NCMExternalDbModule module;
	/**
	 * volatile so that a reload swaps the whole list visibly for other threads; a loop already
	 * running keeps iterating the list it started with.
	 */
	private volatile ArrayList<HashMap> fixData;

	protected NCMFirmDataFixer(NCMExternalDbModule module) throws Exception {
		this.module = module;
		// Runs before the subclass constructor body, so loadLocalFixData must not depend on fields
		// that the subclass sets there.
		fixData = readFixData();
	}

	protected abstract ArrayList<HashMap> loadLocalFixData();

	protected abstract void notifyDataChange();

	protected abstract NCMFirmInfoBase createClone(NCMFirmInfoBase info);

	/** Reads the rules again; results worked out with the old rules are then dropped. */
	public void reloadFixData() {
		fixData = readFixData();
		// Called only after the new list is in place, so work triggered by the notice already sees
		// the new rules.
		notifyDataChange();
	}

	private ArrayList<HashMap> readFixData() {
		ArrayList<HashMap> rules = loadLocalFixData();
		LOGGER.log(Level.INFO, "Loaded " + (rules == null ? 0 : rules.size()) + " fix rules for " + module);
		// A null list becomes empty, so applyFixes never has to check for null.
		return rules == null ? new ArrayList<>() : rules;
	}

	/**
	 * Applies every matching rule, in order, to a clone of info; info itself is left as it is.
	 */
	public NCMFirmInfoBase applyFixes(NCMFirmInfoBase info, boolean isDump) throws Exception {
		if (info == null) {
			return null;
		}
		NCMFirmInfoBase fixedInfo = createClone(info);
		// Only the opposite side is skipped: a dump call skips "device" rules, and "both" or a
		// missing applyTo matches neither side, so such a rule always applies.
		String skippedSide = isDump ? "device" : "dump";
		// Order matters. Example: rule 1 maps vendor "CISCO SYSTEMS" to "CISCO" and rule 2 matches
		// vendor "CISCO"; a record with "CISCO SYSTEMS" meets rule 2 only after rule 1 has
		// rewritten it.
		for (HashMap rule : fixData) {
			if (skippedSide.equalsIgnoreCase((String) rule.get("applyTo"))
					|| !isMatch(rule.get("vendor"), fixedInfo.getVendor())
					|| !isMatch(rule.get("model"), fixedInfo.getModel())) {
				continue;
			}
			if (rule.get("newVendor") != null) {
				fixedInfo.setVendor(NCMCommonUtil.trimAndConvertCase((String) rule.get("newVendor")));
			}
			if (rule.get("newModel") != null) {
				fixedInfo.setModel(NCMCommonUtil.trimAndConvertCase((String) rule.get("newModel")));
			}
		}
		return fixedInfo;
	}

	private static boolean isMatch(Object ruleValue, String value) {
		// Only the rule value is normalised here; the record's value is compared as it is, so it
		// must already be trimmed and upper-cased to match.
		return ruleValue == null || NCMCommonUtil.isEquals(NCMCommonUtil.trimAndConvertCase((String) ruleValue), value);
	}
}
