/*
 * Keeps one data-less root node for the tree's whole life; clearing empties only its child list.
 */
package com.adventnet.ncm.collections;

/**
 * A tree whose root holds no data; T is the type of the data kept in its nodes.
 */
public class NCMTree<T> implements Tree {

	/**
	 * Its data is null, so getChild on the root compares against children only.
	 */
	private final TreeNode root = new TreeNode(null);

	@Override
	public TreeNode getRoot() {
		return root;
	}

	@Override
	public void removeAllChildrens() {
		root.getChildrens().clear();
	}
}
