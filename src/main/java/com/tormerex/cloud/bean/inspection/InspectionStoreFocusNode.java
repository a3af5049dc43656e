/*
 * Tree node for area and brand focus results that exposes its children through TreeNode. clone
 * copies the name, rates and counts but gives the copy empty child and template lists and clears
 * Match. Matching must therefore be worked out again on the copy.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.view.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**区域巡检会议重点树形结构*/
public class InspectionStoreFocusNode implements TreeNode, Cloneable{

	public String Id;
	public String Name;
	public float LoseRate;
	public boolean Show;
	/**0 区域 1 品牌*/
	public int Catgory;
	public boolean Match;

	public float TotalLoseRate;
	public int UseCount;

	public List<InspectionStoreFocusNode> Children;
	public List<InspectionStoreResult> Templates;

	@Override
	public InspectionStoreFocusNode clone() {
		try {
			InspectionStoreFocusNode cloneNode = (InspectionStoreFocusNode) super.clone();
			cloneNode.Children = new ArrayList<>();
			cloneNode.Templates = new ArrayList<>();
			// Reset so every copy starts unmatched, whatever the state of the source node.
			cloneNode.Match = false;
			return cloneNode;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int getNodeId() {
		// The node is keyed by Id, not Name; a null Id throws.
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
		return Children == null ? 0 : Children.size();
	}

	@Override
	public TreeNode getChildNode(int index) {
		// Does not check for a null Children list, even though getChildNodeCount reports 0 in that
		// case.
		return Children.get(index);
	}
}
