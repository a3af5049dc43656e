/*
 * One row of an expandable tree: a name, a check box, an indicator image and a container in which
 * child rows are nested. bindItem stores the row's place in the tree, and bindView asks the
 * adapter for the row's flags and children, obtaining one child item per child so whole subtrees
 * bind recursively. Check state moves both ways: setChecked and applyChecked push a value down to
 * the leaves, which report it through adapter.setItemChecked, while refreshParentChecked marks an
 * ancestor checked only when every child is checked.
 */
package com.tormerex.cloud.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 可扩展树节点
 */
class ExpandableTreeItem<T> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ExpandableTreeAdapter<T> adapter;
	private boolean leaf;
	private boolean expandable;
	private LinearLayout container;
	
	private View wrapView;
	private TextView nameView;
	private CheckBox checkView;
	private ImageView indicatorView;
	private View itemLayout;
	
	private T data;
	private boolean expanded;
	private boolean checked;
	private List<T> childData = new ArrayList<>();
	private List<ExpandableTreeItem<T>> childItems = new ArrayList<>();
	private ExpandableTreeItem<T> parent;
	private int level;
	private int brothers;
	private int position;
	
	public ExpandableTreeItem(Context context, ExpandableTreeAdapter<T> adapter) {
		super();
		this.adapter = adapter;
		// Inflated without a parent; whoever adds the container supplies its layout params.
		container = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.view_expandable_check_layout, null);
		wrapView = container.findViewById(R.id.wrapView);
		nameView = (TextView)container.findViewById(R.id.nameView);
		checkView = (CheckBox)container.findViewById(R.id.checkView);
		indicatorView = (ImageView)container.findViewById(R.id.indicatorView);
		itemLayout = container.findViewById(R.id.itemLayout);
		
		itemLayout.setOnClickListener(this);
		checkView.setOnCheckedChangeListener(this);
	}
	
	public void bindItem(T data, ExpandableTreeItem<T> parent, int level, int brothers, int position, int level0Padding) {
		this.data = data;
		this.level = level;
		this.brothers = brothers;
		this.parent = parent;
		this.position = position;
		
		wrapView.setPadding(level0Padding, 0, 0, 0);
		
		LogManager.debug("---------------" + adapter.getItemName(data) + "  " + level0Padding);
		
		bindView();
	}
	
	public void bindView() {
		if (data != null) {
			// Children from an earlier bind are recycled before the new ones are obtained.
			for (ExpandableTreeItem<T> item : childItems) {
				item.recycle();
			}
			childItems.clear();
			indicatorView.setOnClickListener(null);
			
			leaf = adapter.isLeaf(data);
			// In a checkable tree no row is expandable, so neither the indicator nor a row tap
			// reports selection there.
			expandable = adapter.isCheckable()?false:adapter.isExpandable(data);
			expanded = adapter.isItemExpanded(data, level);
			nameView.setText(adapter.getItemName(data));
			indicatorView.setVisibility(leaf?View.GONE:View.VISIBLE);
			if (leaf) {
				// A leaf takes its checked state from the adapter only in a checkable tree.
				checked = adapter.isCheckable()?adapter.isChecked(data):false;
			} else {
				if (expandable)
					indicatorView.setOnClickListener(this);
					
				childData = adapter.getChildren(data);
				if (childData != null && childData.size() > 0) {
					// A parent starts checked, and any unchecked child clears it. For example,
					// children bound as checked then unchecked leave the parent unchecked; each
					// child's state is computed by its own bind first.
					checked = true;
					for (int i = 0; i < childData.size(); i++) {
						ExpandableTreeItem<T> item = adapter.obtainItem(this, level + 1, 
								childData.size(), i, childData.get(i), false);
						container.addView(item.container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						// Children of a collapsed row are hidden, not removed.
						item.container.setVisibility(expanded?View.VISIBLE:View.GONE);
						
						childItems.add(item);
						if (!item.isChecked()) 
							checked = false;
					}
					indicatorView.setImageResource(expanded?R.drawable.ic_is_showing:R.drawable.ic_no_showing);
				} else {
					// A parent with no children binds unchecked.
					checked = false;
				}
				// Outside a checkable tree a parent binds unchecked, as a leaf does.
				if (!adapter.isCheckable()) checked = false;
			}
			
			//设置是否显示checkbox
			if (adapter.isCheckable()) {
				checkView.setVisibility(View.VISIBLE);
				// The listener is detached so that showing the bound state does not re-enter
				// onCheckedChanged.
				checkView.setOnCheckedChangeListener(null);
				checkView.setChecked(checked);
				checkView.setOnCheckedChangeListener(this);
			} else {
				checkView.setVisibility(View.GONE);
			}
			
			adapter.onBindItemLayout(container, data, level, brothers, position);
		}
	}
	
	public void updateChecked(boolean isChecked) {
		setChecked(isChecked, false);
	}
	
	/**
	 * Acts only when the value changes. isResetChild true means the box itself already shows the
	 * value. A leaf reports to the adapter, a parent pushes the value to every descendant, and
	 * then the ancestors are recomputed.
	 */
	public void setChecked(boolean checkValue, boolean isResetChild) {
		if (checked != checkValue) {
			if (!isResetChild) {
				checkView.setOnCheckedChangeListener(null);
				checkView.setChecked(checkValue);
				checkView.setOnCheckedChangeListener(this);
			}
			checked = checkValue;
			if (leaf) {
				adapter.setItemChecked(data, checked);
			} else {
				for (ExpandableTreeItem<T> item : childItems) {
					item.applyChecked(checked);
				}
			}
			if (parent != null) parent.refreshParentChecked();
		}
	}
	
	/**
	 * Unlike setChecked, this applies the value even when it is unchanged and does not touch the
	 * parent; setChecked refreshes the ancestors once, after the whole subtree is updated.
	 */
	private void applyChecked(boolean isChecked) {
		checked = isChecked;
		checkView.setOnCheckedChangeListener(null);
		checkView.setChecked(isChecked);
		checkView.setOnCheckedChangeListener(this);
		
		if (leaf) {
			adapter.setItemChecked(data, isChecked);
		} else {
			for (ExpandableTreeItem<T> item : childItems) {
				item.applyChecked(isChecked);
			}
		}
	}
	
	private void refreshParentChecked() {
		// A row without children is never counted as checked.
		boolean isChecked = childItems.size() > 0;
		for (ExpandableTreeItem<T> item : childItems) {
			if (!item.checked) {
				isChecked = false;
				break;
			}
		}
		
		// The climb stops at the first ancestor whose state does not change.
		if (checked != isChecked) {
			checked = isChecked;
			checkView.setOnCheckedChangeListener(null);
			checkView.setChecked(checked);
			checkView.setOnCheckedChangeListener(this);
			
			if (parent != null) {
				parent.refreshParentChecked();
			}
		}
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setExpanded(boolean isExpanded) {
		expanded = isExpanded;
		for (ExpandableTreeItem<T> item : childItems) {
			item.container.setVisibility(expanded?View.VISIBLE:View.GONE);
		}
		indicatorView.setImageResource(expanded?R.drawable.ic_is_showing:R.drawable.ic_no_showing);
	}
	
	public LinearLayout getContainer() {
		return container;
	}
	
	public void recycle() {
		// Children are recycled depth-first, then this item detaches from its parent's container.
		// Only items with a parent go back to the pool.
		for(ExpandableTreeItem<T> item:childItems){
			item.recycle();
		}
		childItems.clear();
		if (parent != null) {
			parent.container.removeView(container);
			adapter.recycleItem(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The first call applies the new value when it differs from the stored state. By the
		// second call the state already matches, so it changes nothing.
		updateChecked(isChecked);
		setChecked(isChecked, true);
	}

	@Override
	public void onClick(View v) {
		if (v == itemLayout) {
			if (leaf) {
				// A row tap on a leaf reports selection only in a non-checkable tree when the leaf
				// is expandable, and it never toggles expansion.
				if (!adapter.isCheckable() && expandable)
					adapter.setItemChecked(data, true);
				return;
			} else {
				// An expandable parent reports the tap instead of toggling; a non-expandable
				// parent falls through to toggle.
				if(expandable){
					adapter.setItemChecked(data, true);
					return;
				}
			}
		}
		else if (v != indicatorView) {
			// An indicator click toggles; clicks from any other view are ignored.
			return;
		}
		setExpanded(!expanded);
	}
}
