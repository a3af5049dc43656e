/*
 * Organization tree node presented through TreeNode, with a keyword filter. Children holds the
 * full tree and FilterChildren the visible subset. getChildNodeCount fills FilterChildren with all
 * children on first use, and updateFilter rebuilds it recursively. getChildNode reads
 * FilterChildren, so it must come after one of those calls.
 */
package com.tormerex.cloud.bean.training;

import android.text.TextUtils;

import com.tormerex.cloud.view.tree.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 培训模块的管理组织的关联封装实体 */
public class TrainingOrg implements TreeNode, Serializable {
    /**  组织ID */
    public String Id;
    /**  组织名称 */
    public String Name;
    /**  类型：0品牌，1组织，2岗位，3部门 */
    public int Catgory;
    /**  用户的个数 */
    public int Count;
    /**  是否是已关注的 */
    public boolean Follow;
    /** 组织的下级组织 */
    public List<TrainingOrg> Children;
    /** 过滤后的下级组织 */
    public List<TrainingOrg> FilterChildren;

    @Override
    public int getNodeType() {
        return 0;
    }

    @Override
    public int getNodeId() {
        return Id.hashCode();
    }

    @Override
    public Object getNodeData() {
        return this;
    }

    @Override
    public int getChildNodeCount() {
        // Before any filter has run, it copies Children so the unfiltered tree shows every child.
        if (FilterChildren == null) {
            FilterChildren = new ArrayList<>();
            if (Children != null) FilterChildren.addAll(Children);
        }
        return FilterChildren.size();
    }

    @Override
    public TreeNode getChildNode(int i) {
        return FilterChildren.get(i);
    }

    /** 更新关键字过滤本节点和子节点，返回是否适配 */
    public boolean updateFilter(String filter) {
        // Keeps a node if any descendant matches or its own Name contains the filter; an empty or
        // null filter keeps every node. For example, with filter "A", a parent "X" with child "AB"
        // returns true early, so its own name is never checked.
        boolean accept = true;
        if (Children != null) {
            if (FilterChildren == null) FilterChildren = new ArrayList<>();
            else FilterChildren.clear();
            for (TrainingOrg child : Children) {
                if (child.updateFilter(filter)) {
                    FilterChildren.add(child);
                }
            }
            if (FilterChildren.size() > 0) return true;
        }
        if (!TextUtils.isEmpty(filter) && !Name.contains(filter)) accept = false;
        return accept;
    }
}
