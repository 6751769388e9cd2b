/*
 * Abstract keyed cache kept in a tree: subclasses locate a key's node and insert values, and get
 * reads the value from the first child of that node. get and clear hold one shared lock, while
 * update calls insert without taking it.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.checker;

import com.adventnet.ncm.collections.NCMTree;
import com.adventnet.ncm.collections.Tree;
import com.adventnet.ncm.collections.TreeNode;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;

public abstract class NCMFirmCacheData<KEY, VALUE> {

	protected final Tree dataTree;
	private final Object lock = new Object();

	public NCMFirmCacheData() {

		dataTree = new NCMTree<>();
	}

	public abstract TreeNode getKeyNode(final TreeNode parent, final KEY key) throws Exception;

	public abstract void insert(final KEY key, final VALUE data);

	public VALUE get(final KEY key) throws Exception {

		synchronized (lock) {
			try {
				TreeNode keyNode = getKeyNode(dataTree.getRoot(), key);
				if (NCMCommonUtil.isNullOrEmpty(keyNode)) {
					return null;
				}
				ArrayList<TreeNode> children = keyNode.getChildrens();
				// A key node with no children throws here, and that surfaces as the wrapped
				// Exception below.
				return (VALUE) children.get(0).getData();
			} catch (final Exception e) {

				throw new Exception("Error occured in getting data from tree node. Error = " + e);
			}
		}
	}

	public void clear() {

		synchronized (lock) {
			dataTree.removeAllChildrens();
		}
	}

	public void update(final KEY key, final VALUE data) {

		// Values that NCMCommonUtil.isNullOrEmpty reports as empty are dropped, so they never
		// reach insert.
		if (NCMCommonUtil.isNullOrEmpty(data)) {
			return;
		}
		insert(key, data);
	}
}
