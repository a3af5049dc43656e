/*
 * Adapts a rectification category tree to the TreeNode interface, exposing Children as child nodes
 * and the node itself as its data.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.view.tree.TreeNode;

import java.util.List;

public class RectifyNode implements TreeNode {

    public String Id;

    public String Name;

    public int Count;

    public int Catgory;// 问题类别

    public List<RectifyNode> Children;

    @Override
    public int getNodeId() {
        // Name must be set; nodes with equal names get equal ids.
        return Name.hashCode();
    }

    @Override
    public int getNodeType() {
        return 0;
    }

    @Override
    public TreeNode getChildNode(int index) {
        // Call only with an index below getChildNodeCount, which reports zero when Children is
        // null.
        return Children.get(index);
    }

    @Override
    public int getChildNodeCount() {
        return Children == null ? 0 : Children.size();
    }

    @Override
    public Object getNodeData() {
        return this;
    }
}
