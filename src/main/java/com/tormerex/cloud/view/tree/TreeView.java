/*
 * A vertical LinearLayout that shows the root nodes of a TreeAdapter as TreeNodeViews. NodeBridge
 * adapts the TreeAdapter and the optional click listener to TreeNodeView.NodeAdapter, so layouts,
 * binding, initial expanded state and child container ids all come from the TreeAdapter.
 * rebuildTree runs on setAdapter and on each change reported to the observer: it recycles the
 * current roots, then obtains one view per root and refreshes its subtree.
 */
package com.tormerex.cloud.view.tree;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TreeView extends LinearLayout {

	private TreeAdapter adapter;
	private NodeBridge bridge;
	private List<TreeNodeView> rootViews = new ArrayList<>();
	

	public static abstract class OnNodeClickListener {
		public abstract boolean onNodeClick(TreeNode node);
	}
	
	private DataSetObserver adapterObserver = new DataSetObserver() {
		@Override public void onChanged() {
			rebuildTree();
		}
	};
	
	private void rebuildTree() {
		// Roots are removed and pooled first, so obtainNodeView below can reuse them.
		removeAllViews();
		
		for (TreeNodeView view : rootViews) {
			view.recycle();
		}
		rootViews.clear();
		
		if (adapter != null) {
			int count = adapter.getRootNodeCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					TreeNode node = adapter.getRootNode(i);
					TreeNodeView view = bridge.obtainNodeView(node);
					// Roots have no parent; bindNodeView relies on depth 0 to take the sibling
					// count from the adapter instead.
					view.setParent(null);
					view.setDepthAndIndex(0, i);
					addView(view.getContainer());
					rootViews.add(view);
					
					view.refreshChildren();
				}
			}
		}
	}
	
	public class NodeBridge extends TreeNodeView.NodeAdapter {

		NodeBridge(Context context) {
			super(context);
		}

		@Override
		public int getLayoutId(int nodeType) {
			return adapter.getNodeLayout(nodeType);
		}

		@Override
		public void bindNodeView(TreeNodeView node) {
			// Sibling count passed to updateNodeView. For example, the third of five children has
			// index 2 and count 5.
			int count = 0;
			if (node.getDepth() == 0) {
				count = adapter.getRootNodeCount();
			} else {
				count = node.getParent().getNode().getChildNodeCount();
			}
			adapter.updateNodeView(node, node.getNodeView(), node.getNode(), node.getDepth(), node.getIndex(), count);
		}

		@Override
		public boolean isNodeExpanded(TreeNode node, int depth, int index) {
			return adapter.isExpanded(node, depth, index);
		}

		@Override
		public int getChildContainerId(int nodeType) {
			return adapter.getChildContainerId(nodeType);
		}

		@Override
		public boolean onNodeClick(TreeNode node) {
			// A listener returning true consumes the click, so the node does not toggle.
			if (TreeView.this.clickListener != null) {
				return TreeView.this.clickListener.onNodeClick(node);
			}
			return false;
		}
	}
	
	public TreeView(Context context) {
		super(context);
		initView(context);
	}
	
	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public TreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		setOrientation(VERTICAL);
		// The bridge is created once per view, so its expanded-state cache and pools persist
		// across adapter changes.
		bridge = new NodeBridge(context);
	}
	
	public TreeAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(TreeAdapter adapter) {
		if (this.adapter != adapter) {
			if (this.adapter != null) {
				this.adapter.unregisterDataSetObserver(adapterObserver);
			}
			this.adapter = adapter;
			if (this.adapter != null) {
				this.adapter.registerDataSetObserver(adapterObserver);
			}
		}
		// Rebuilds even when the same adapter is set again.
		rebuildTree();
	}
	
	/**
	 * Read at click time through the bridge, so it can be set after the tree is built.
	 */
	private OnNodeClickListener clickListener;
	public void setOnNodeClickListener(OnNodeClickListener listener) {
		this.clickListener = listener;
	}
}
