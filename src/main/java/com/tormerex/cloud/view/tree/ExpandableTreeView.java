/*
 * A ScrollView holding a vertical LinearLayout into which an ExpandableTreeAdapter adds its root
 * rows. setAdapter detaches any previous adapter, attaches the new one and rebuilds. After that,
 * each data-change notification rebuilds through the same refreshItems path. The indent per level
 * is 15 density-independent pixels unless setWrapValue changes it.
 */
package com.tormerex.cloud.view.tree;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 可扩展树
 */
public class ExpandableTreeView extends ScrollView {

	private LinearLayout contentView;
	private ExpandableTreeAdapter adapter;
	private ExpandableDataObserver observer;
	private int indent;
	
	public ExpandableTreeView(Context context) {
		super(context);
		initLayout(context);
	}
	
	public ExpandableTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}
	
	public ExpandableTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}
	
	LinearLayout getContentView() {
		return contentView;
	}
	
	public int getWrapValue() {
		return indent;
	}
	
	public void setWrapValue(int value) {
		indent = value;
	}
	
	/**
	 * 设置适配器
	 */
	public void setAdapter(ExpandableTreeAdapter adapter) {
		if(this.adapter != adapter) {
			// clearItems must run before setTreeView(null), since it needs the tree view to remove
			// the rows.
			if(this.adapter != null && observer != null) {
				this.adapter.unregisterObserver(observer);
				this.adapter.clearItems();
				this.adapter.setTreeView(null);
				this.adapter.clearRecycled();
			}
			
			this.adapter = adapter;
			if(this.adapter == null) {
				return;
			}
			
			if (observer == null) {
				// One observer is created lazily and reused for every later adapter.
				observer = new ExpandableDataObserver();
			}
			this.adapter.registerObserver(observer);
			this.adapter.setTreeView(this);
		}
		// Runs even when the same adapter is passed again, so setAdapter also serves as a refresh.
		refreshItems();
	}
	
	//设置全选状态
	public void setChecked(boolean isChecked) {
		// Needs an adapter to have been set first.
		adapter.setAllChecked(isChecked);
	}
	
	class ExpandableDataObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			refreshItems();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	}
	
	private void refreshItems() {
		if (adapter != null) {
			adapter.buildItems();
		}
	}
	
	private void initLayout(Context context) {
		contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		
		addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		float density = dm.density;
		// For example, a density of 3 gives an indent of 45 px per level.
		indent = (int)(density * 15);
	}
}
