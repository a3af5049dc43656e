/*
 * Filter tree node that presents itself to the tree view through TreeNode, taking its children
 * from the Children list.
 */
package com.tormerex.cloud.bean.training;

import com.tormerex.cloud.view.tree.TreeNode;

import java.util.List;

public class FilterNode implements TreeNode {
    public String Id;//节点id
    public String Name;//节点名称
    public int Count;
    public List<FilterNode> Children;//子节点

    @Override
    public int getNodeType() {
        return 0;
    }

    @Override
    public int getNodeId() {
        // Uses Id.hashCode() as the node id, so Id must be set, and two different Ids with equal
        // hashes get the same id.
        return Id.hashCode();
    }

    @Override
    public Object getNodeData() {
        return this;
    }

    @Override
    public int getChildNodeCount() {
        return Children == null ? 0 : Children.size();
    }

    @Override
    public TreeNode getChildNode(int i) {
        // No null check here: call only when getChildNodeCount() returns more than zero.
        return Children.get(i);
    }
}
