/*
 * Wraps one TreeNode in a vertical container holding its inflated node view and, once expanded, a
 * layout of child node views. The nested NodeAdapter inflates layouts by node type, caches
 * expanded state per node id and pools recycled views per node type. refreshChildren recycles the
 * current children, binds this node and, if it is expanded, adds children that each refresh in
 * turn, so an expanded subtree is built depth-first. A click goes first to onNodeClick and toggles
 * expansion only when that returns false.
 */
package com.tormerex.cloud.view.tree;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.List;

public class TreeNodeView implements View.OnClickListener {

	private TreeNode node;
	private int depth;
	private int index;
	private TreeNodeView parent;
	private NodeAdapter adapter;
	private LinearLayout container;
	private View nodeView;
	private LinearLayout childLayout;
	private List<TreeNodeView> childViews = new ArrayList<>();
	private OnExpandChangeListener expandListener;
	
	public interface OnExpandChangeListener {
		void onExpandChanged(TreeNodeView node, boolean newState);
	}
	
	/**
	 * 缓存已刷新状态
	 */
	abstract static class NodeAdapter {

		private Context context;
		private LayoutInflater inflater;
		/**
		 * Filled lazily by node id and kept across recycling and rebuilds, so a node with the same
		 * id keeps its expanded state.
		 */
		private SparseArray<Boolean> expandedStates = new SparseArray<>();
		/**
		 * Pools are split by node type because each type inflates its own layout.
		 */
		private SparseArray<List<TreeNodeView>> recycledViews = new SparseArray<>();
		
		NodeAdapter(Context context) {
			super();
			
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		@LayoutRes
		public abstract int getLayoutId(int nodeType);
		public abstract void bindNodeView(TreeNodeView node);
		public abstract boolean isNodeExpanded(TreeNode node, int depth, int index);
		@IdRes
		public abstract int getChildContainerId(int nodeType);
		public abstract boolean onNodeClick(TreeNode node);
		
		private View inflateNodeView(ViewGroup viewGroup, int nodeType) {
			return inflater.inflate(getLayoutId(nodeType), viewGroup, false);
		}
		
		private void setExpandedState(TreeNode node, boolean state) {
			expandedStates.put(node.getNodeId(), state);
		}
		
		/**
		 * Only the first query calls isNodeExpanded; later answers come from the cache.
		 */
		private boolean getExpandedState(TreeNodeView node) {
			Boolean state = expandedStates.get(node.node.getNodeId());
			if (state == null) {
				//缓存数据
				state = isNodeExpanded(node.node, node.depth, node.index);
				expandedStates.put(node.node.getNodeId(), state);
			}
			return state;
		}
		
		TreeNodeView obtainNodeView(TreeNode node) {
			TreeNodeView view = null;
			List<TreeNodeView> cache = recycledViews.get(node.getNodeType());
			if (cache != null && cache.size() > 0) {
				// A pooled view keeps the node view already inflated for this type; only its node
				// is swapped.
				view = cache.remove(0);
				view.setNode(node);
			} else {
				view = new TreeNodeView(context, this, node);
			}
			return view;
		}
		
		void recycleNodeView(int nodeType, TreeNodeView node) {
			List<TreeNodeView> cache = recycledViews.get(nodeType);
			if (cache == null) {
				cache = new ArrayList<>();
				recycledViews.put(nodeType, cache);
			}
			
			node.setNode(null);
			node.setParent(null);
			cache.add(node);
		}
	}
	
	private TreeNodeView(Context context, NodeAdapter adapter, TreeNode node) {
		super();
		
		this.node = node;
		this.adapter = adapter;
		this.container = new LinearLayout(context);
		this.container.setOrientation(LinearLayout.VERTICAL);
		// The container is passed only for layout params; the view is attached on the next line.
		this.nodeView = adapter.inflateNodeView(container, node.getNodeType());
		this.container.addView(nodeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.container.setOnClickListener(this);
	}

	public TreeNode getNode() {
		return node;
	}
	
	private void setNode(TreeNode node) {
		this.node = node;
	}
	
	void setParent(TreeNodeView parent) {
		this.parent = parent;
	}
	
	public TreeNodeView getParent() {
		return parent;
	}
	
	void setDepthAndIndex(int depth, int index) {
		this.depth = depth;
		this.index = index;
	}
	
	public int getDepth() {
		return depth;
	}
	
	public int getIndex() {
		return index;
	}
	
	public View getNodeView() {
		return nodeView;
	}
	
	public void setExpandListener(OnExpandChangeListener listener) {
		expandListener = listener;
	}
	
	public void setExpanded(boolean expanded) {
		// Toggles only when the requested state differs from the current one.
		if (expanded != isExpanded()) {
			toggleExpand();
		}
	}
	
	public boolean toggleExpand() {
		// A node without children never changes state and returns false.
		if (node.getChildNodeCount() > 0) {
			boolean expand = !isExpanded();
			LogManager.debug("-----------------------switchExpand " + expand + "  " + childViews.size() + " " + childLayout);
			// The state is saved first, so the listener and later isExpanded calls already see the
			// new value.
			adapter.setExpandedState(node, expand);
			
			// Children are built only on the first expand; later toggles just change the child
			// layout's visibility.
			if (expand && childViews.size() == 0) {
				addChildren();
			}
			if (expandListener != null) {
				expandListener.onExpandChanged(this, expand);
			}
			if (childLayout != null) {
				LogManager.debug("-----------------------childLayout " + expand + "  " + childViews.size() + " " + childLayout.getChildCount());
				childLayout.setVisibility(expand?View.VISIBLE:View.GONE);
			}
			return true;
		}
		return false;
	}

	public boolean isExpanded() {
		return adapter.getExpandedState(this);
	}
	
	public void refreshChildren() {
		if (childLayout != null) {
			childLayout.removeAllViews();
			for(TreeNodeView view:childViews)
			{
				view.recycle();
			}
			childViews.clear();
		}
		// The node is bound after its old children are cleared and before new ones are added.
		adapter.bindNodeView(this);
		
		if (isExpanded()) {
			addChildren();
		}
	}
	
	public LinearLayout getContainer() {
		return container;
	}
	
	void recycle() {
		adapter.recycleNodeView(node.getNodeType(), this);
	}

	private void addChildren() {
		int count = node.getChildNodeCount();
		if (count > 0) {
			if (childLayout == null) {
				// The child layout is looked up by the id the adapter gives for this type. If none
				// is found, or it is not a LinearLayout, a new one is appended below the node
				// view.
				View view = nodeView.findViewById(adapter.getChildContainerId(node.getNodeType()));
				if (view != null && view instanceof LinearLayout) {
					childLayout = (LinearLayout)view;
				}
			}
			if (childLayout == null) {
				childLayout = new LinearLayout(container.getContext());
				container.addView(childLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			childLayout.setOrientation(LinearLayout.VERTICAL);
			childLayout.setVisibility(View.VISIBLE);
		}
		
		// For example, children of a depth 1 node get depth 2 and indexes 0 to count - 1.
		int childDepth = depth + 1;
		for (int i = 0; i < count; i++) {
			TreeNode childNode = node.getChildNode(i);
			TreeNodeView node = adapter.obtainNodeView(childNode);
			node.setParent(this);
			node.setDepthAndIndex(childDepth, i);
			childLayout.addView(node.container);
			childViews.add(node);
			
			// Each child refreshes itself, which builds its own subtree if it is expanded.
			node.refreshChildren();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (!adapter.onNodeClick(node)) {
			toggleExpand();
		}
	}
	
}
