/*
 * Binds BaseRefreshPage to an expandable list. Each item of the shared list is a group, and its
 * children come from getChilds. Subclasses supply layouts and bind callbacks through an adapter
 * built in onCreateView.
 */
package com.tormerex.cloud.refresh;

import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.GroupedListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.view.refresh.abslist.ExpandableListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshExpandableListContainer;

import java.util.List;

public abstract class ExpandableListPage<T, D> extends BaseRefreshPage<T, RefreshExpandableListContainer> {
	protected GroupedListAdapter<T, D> adapter;
	protected ExpandableListViewEx listView;

	public ExpandableListPage(BaseActivity context) {
		super(context);
	}

	protected abstract void bindChildData(ViewHolder holder, D d, int position, int isLastChild);

	protected abstract void bindGroupData(ViewHolder holder, T t, int position, boolean isExpanded);

	/**
	 * Needs onCreateView to have set listView; expands one group per list item.
	 */
	public void expandAll() {
		for (int i = 0; i < getList().size(); i++) {
			listView.expandGroup(i);
		}
	}

	public final GroupedListAdapter<T, D> getAdapter() {
		return adapter;
	}

	protected abstract List<D> getChilds(T headerItem);

	public final ExpandableListViewEx getListView() {
		return listView;
	}

	protected abstract int initChildLayout();

	protected abstract int initGroupLayout();

	protected void initListViewBeforeSetAdapter(ExpandableListViewEx listView) {

	}

	@Override
	public void onCreateView(View contentView) {
		// super runs first, so cached items are already in getList() when the adapter wraps that
		// same list.
		super.onCreateView(contentView);
		listView = refreshLayout.getRefreshableView();
		initListViewBeforeSetAdapter(listView);
		adapter = new GroupedListAdapter<T, D>(context, getList(), initGroupLayout(), initChildLayout()) {

			@Override
			public void bindChild(ViewHolder holder, D d, int position, int isLastChild) {
				bindChildData(holder, d, position, isLastChild);
			}

			@Override
			public void bindGroup(ViewHolder holder, T t, int position, boolean isExpanded) {
				bindGroupData(holder, t, position, isExpanded);
			}

			@Override
			public D getChild(int groupPosition, int childPosition) {
				return getChilds(getGroup(groupPosition)).get(childPosition);
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// A null child list counts as zero children.
				List<D> childs = getChilds(getGroup(groupPosition));
				if (childs != null) {
					return childs.size();
				}
				return 0;
			}

		};
		refreshLayout.setAdapter(adapter);
	}

	@Override
	protected void refreshAdapter() {
		// adapter is null until onCreateView, so earlier updates do nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void scrollToBottom() {
		if (listView != null) {
			listView.setSelection(Integer.MAX_VALUE);
		}
	}

	@Override
	public void scrollToTop() {
		if (listView != null) {
			// When far down the list, a jump to row 5 first keeps the smooth scroll to the top
			// short.
			if (listView.getFirstVisiblePosition() > 10) {
				listView.setSelection(5);
			}
			listView.smoothScrollToPosition(0);
		}
	}

}
