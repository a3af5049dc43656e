/*
 * Base adapter for ExpandableTreeView: subclasses describe nodes of type T, and the adapter turns
 * the root list into ExpandableTreeItem rows in the view's content layout. buildItems clears the
 * current rows and obtains one item per root, and each item binds its own children recursively
 * through obtainItem. Items are reused from a pool filled by recycleItem. setData notifies the
 * registered observers so the tree view rebuilds. setTreeView must run before buildItems or
 * obtainItem, since both read the tree view.
 */
package com.tormerex.cloud.view.tree;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可扩展树适配器
 */
public abstract class ExpandableTreeAdapter<T> {

	private Context context;
	private List<T> data;
	private boolean checkable;
	/**
	 * Keyed by data, so binding equal data again overwrites the earlier entry.
	 */
	private Map<T, ExpandableTreeItem<T>> itemMap = new HashMap<>();
	/**
	 * Holds only root rows, the ones obtained with isVisible true. clearItems and setAllChecked
	 * walk this list.
	 */
	private List<ExpandableTreeItem<T>> visibleItems = new ArrayList<>();
	/**
	 * Pool of unbound items, taken from the head by obtainItem.
	 */
	private List<ExpandableTreeItem<T>> recycledItems = new ArrayList<>();
	private ExpandableTreeView treeView;
	
	private DataSetObservable observable = new DataSetObservable();
	
	public ExpandableTreeAdapter(Context context, List<T> data, boolean checkable) {
		super();
		this.context = context;
		this.data = data;
		this.checkable = checkable;
	}
	
	void buildItems() {
		clearItems();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				// Roots get level 0, the root count as brothers and their index as position.
				ExpandableTreeItem<T> item = obtainItem(null, 0, data.size(), i, data.get(i), true);
				treeView.getContentView().addView(item.getContainer(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	public void clearRecycled() {
		recycledItems.clear();
	}
	
	void clearItems() {
		for (ExpandableTreeItem<T> item : visibleItems) {
			treeView.getContentView().removeView(item.getContainer());
			// Roots have no parent, so recycle returns only their descendants to the pool; the
			// root item itself is dropped.
			item.recycle();
		}
		visibleItems.clear();
	}
	
	void setAllChecked(boolean isChecked){
		// updateChecked on a root cascades to its children through setChecked, so this checks or
		// unchecks the whole tree.
		for (ExpandableTreeItem<T> item : visibleItems) {
			item.updateChecked(isChecked);
		}
	}
	
	public void setData(List<T> data) {
		this.data = data;
		// ExpandableTreeView's observer answers this by calling buildItems.
		observable.notifyChanged();
	}
	
	public void registerObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}
	
	public void unregisterObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
	
	void setTreeView(ExpandableTreeView treeView) {
		this.treeView = treeView;
	}
	
	/**
	 * Hook run at the end of every bind; it does nothing by default.
	 */
	public void onBindItemLayout(LinearLayout itemLayout, T data, int level, int brothers, int position) {

	}
	
	ExpandableTreeItem<T> obtainItem(ExpandableTreeItem<T> parent, int level, int brothers, int position, T data, boolean isVisible) {
		ExpandableTreeItem<T> item;
		if (recycledItems.size() > 0) {
			item = recycledItems.remove(0);
		} else {
			item = new ExpandableTreeItem<T>(context, this);
		}
		// Indent is wrap value times level. For example, with a wrap value of 30 px, a level 2
		// item gets 60 px of left padding.
		item.bindItem(data, parent, level, brothers, position, treeView.getWrapValue() * level);
		// Child items arrive with isVisible false; their parent sets their visibility from its
		// expanded state.
		if (isVisible) {
			visibleItems.add(item);
			item.getContainer().setVisibility(View.VISIBLE);
		}
		itemMap.put(data, item);
		return item;
	}
	
	void recycleItem(ExpandableTreeItem<T> item) {
		recycledItems.add(item);
	}
	
	//设置数据节点选中状态
	public abstract void setItemChecked(final T data, boolean isChecked);
	//获取数据节点子节点
	public abstract List<T> getChildren(T parent);
	//判断该节点是否是叶子节点
	public abstract boolean isLeaf(T data);
	//判断该节点是否是扩展节点
	public abstract boolean isExpandable(T data);
	//判断该节点是否选中
	public abstract boolean isChecked(T data);
	//获取节点名称
	public abstract String getItemName(T data);
	//判断该节点是否展开
	public abstract boolean isItemExpanded(T data, int level);
	//获取树能否选择
	public boolean isCheckable() {
		return checkable;
	}
}
