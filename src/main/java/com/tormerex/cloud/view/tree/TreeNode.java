/*
 * Node read by TreeNodeView; the id keys its saved expanded state, and the type picks both its
 * layout and its recycle pool.
 */
package com.tormerex.cloud.view.tree;

public interface TreeNode {

	int getNodeType();
	int getNodeId();
	Object getNodeData();
	int getChildNodeCount();
	TreeNode getChildNode(int i);
}
