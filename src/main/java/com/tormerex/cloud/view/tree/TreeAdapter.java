package com.tormerex.cloud.view.tree;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Supplies a TreeView with its root nodes, each node's layout and its binding. A node is
 * collapsed unless isExpanded says otherwise; without a child container id its children are
 * placed below the node's view.
 */
public abstract class TreeAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getRootNodeCount();

    public abstract TreeNode getRootNode(int index);

    /** The layout of a node of this type. */
    public abstract int getNodeLayout(int nodeType);

    public abstract void updateNodeView(TreeNodeView nodeView, View view, TreeNode node, int depth, int index, int count);

    public boolean isExpanded(TreeNode node, int depth, int index) {
        return false;
    }

    /** The id of the LinearLayout inside the node's layout that holds its children. */
    public int getChildContainerId(int nodeType) {
        return View.NO_ID;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** The tree is built again from the adapter. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
