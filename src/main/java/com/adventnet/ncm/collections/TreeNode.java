/*
 * Stores a node's data with a growable child list that callers change directly, and looks up a
 * child by its data.
 */
package com.adventnet.ncm.collections;

import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;

/**
 * A node holding one piece of data and its child nodes, in the order they were added.
 */
public class TreeNode {

	private final Object data;
	private final ArrayList<TreeNode> childrens = new ArrayList<>();

	public TreeNode(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	/**
	 * Returns the live list, not a copy, so callers such as NCMTree.removeAllChildrens change this
	 * node through it.
	 */
	public ArrayList<TreeNode> getChildrens() {
		return childrens;
	}

	public TreeNode addChild(TreeNode child) {
		// Duplicates are not checked, so two children may hold equal data and getChild then finds
		// only the first.
		childrens.add(child);
		return child;
	}

	/** The first child whose data equals the given data, or null. */
	public TreeNode getChild(Object childData) {
		for (TreeNode child : childrens) {
			if (NCMCommonUtil.isEquals(child.getData(), childData)) {
				return child;
			}
		}
		return null;
	}
}
