/*
 * Cache of EOL lookups kept in a tree with two levels of keys, vendor then model, under the shared
 * root. insert builds the missing levels and replaces what was stored for the model, while
 * getKeyNode walks the same two levels to find the model node. Writes lock the tree; the read here
 * takes no lock.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.eol;

import com.adventnet.ncm.collections.TreeNode;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmEolInfo;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmModelInfo;
import com.adventnet.ncm.devicemgmt.firmChecker.checker.NCMFirmCacheData;

/**
 * The EOL info found for each vendor and model, kept as root -> vendor node -> model node, with
 * the info as the model node's only child.
 */
public class NCMFirmEolCacheData extends NCMFirmCacheData<NCMFirmModelInfo, NCMFirmEolInfo> {
	private static final NCMFirmEolCacheData INSTANCE = new NCMFirmEolCacheData();

	private NCMFirmEolCacheData() {
	}

	public static NCMFirmEolCacheData getInstance() {
		return INSTANCE;
	}

	@Override
	public TreeNode getKeyNode(TreeNode parent, NCMFirmModelInfo key) throws Exception {
		// An unknown vendor returns null at once, without looking for the model.
		TreeNode vendorNode = parent.getChild(key.getVendor());
		return vendorNode == null ? null : vendorNode.getChild(key.getModel());
	}

	@Override
	public void insert(NCMFirmModelInfo key, NCMFirmEolInfo data) {
		// Locks the tree so that two inserts for a new vendor cannot both add a vendor node.
		synchronized (dataTree) {
			TreeNode root = dataTree.getRoot();
			TreeNode vendorNode = root.getChild(key.getVendor());
			if (vendorNode == null) {
				vendorNode = root.addChild(new TreeNode(key.getVendor()));
			}
			TreeNode modelNode = vendorNode.getChild(key.getModel());
			if (modelNode == null) {
				modelNode = vendorNode.addChild(new TreeNode(key.getModel()));
			}
			// Clearing first keeps one data child per model: a second insert for the same model
			// replaces the first rather than adding next to it.
			modelNode.getChildrens().clear();
			modelNode.addChild(new TreeNode(data));
		}
	}
}
