/*
 * Serializable organisation tree node for personal focus views. Through TreeNode it walks
 * FilterChildren, not Children, so tree code sees whatever list FilterChildren holds. Children is
 * not read by these methods.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.view.tree.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonFocusOrg implements TreeNode, Serializable {

	public String Id;
	public String Name;
	public float LoseRate;
	/**0区域 1品牌*/
	public int Catgory;
	public ArrayList<String> StoreIds;
	public boolean Expand;
	public boolean ShowUser;
	public ArrayList<PersonFocusOrg> Children;
	public ArrayList<PersonFocusOrg> FilterChildren;
	public ArrayList<String> ChildrenIds;
	public ArrayList<String> AllChildrenIds;
	public float FullScore;
	public float Score;
	public float LoseScore;

	@Override
	public int getNodeId() {
		// The Id hash is the node id; a null Id throws.
		return Id.hashCode();
	}

	@Override
	public Object getNodeData() {
		return this;
	}

	@Override
	public int getNodeType() {
		return 0;
	}

	@Override
	public int getChildNodeCount() {
		// A null FilterChildren counts as no children; getChildNode does not make this check.
		return FilterChildren == null ? 0 : FilterChildren.size();
	}

	@Override
	public TreeNode getChildNode(int index) {
		return FilterChildren.get(index);
	}
}
