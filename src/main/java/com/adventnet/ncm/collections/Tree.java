/*
 * Contract for a tree with a fixed root and a bulk clear of its nodes.
 */
package com.adventnet.ncm.collections;

/**
 * A tree of nodes under one root, which is made with the tree and never removed.
 */
public interface Tree {

	TreeNode getRoot();

	/** Removes every node under the root. */
	void removeAllChildrens();
}
