/*
 * Inspection tree node exposed through TreeNode, holding daily and special inspection counts for
 * an area, brand or shared product. clone copies the name and counters but gives the copy empty
 * child and inspection lists. Children must then be added to the copy separately.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.view.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**巡检树形结构*/
public class InspectionNode implements TreeNode, Cloneable {

	public String Name;
	public boolean Show;
	/**0 区域 1 品牌 2 共享巡检产品*/
	public int Catgory;

	/**日常巡检*/
	public int InspectionCount;
	public int InspectionCompleteCount;
	public int InspectionHandingCount;
	public int InspectionUnStartCount;
	/**专项巡检*/
	public int AllInspectionCount;
	public int AllInspectionCompleteCount;
	public int AllInspectionHandingCount;
	public int AllInspectionUnStartCount;

	public List<InspectionNode> Children;
	public List<QSCInspection> InspectionList;

	@Override
	public InspectionNode clone() {
		try {
			InspectionNode cloneNode = (InspectionNode) super.clone();
			// Fresh lists stop the copy from sharing the original's lists through super.clone's
			// shallow field copy.
			cloneNode.Children = new ArrayList<>();
			cloneNode.InspectionList = new ArrayList<>();
			return cloneNode;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Only reached if cloning is refused, which implementing Cloneable prevents here.
		return null;
	}

	@Override
	public int getNodeId() {
		// The node id is the name's hash, so nodes with the same Name share an id, and a null Name
		// throws.
		return Name.hashCode();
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
		// Unlike getChildNodeCount, this does not guard against a null Children list, so call it
		// only after a nonzero count.
		return Children.get(index);
	}
}
