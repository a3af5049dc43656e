/*
 * Binds BaseRefreshPage to a plain list view. onCreateView wraps the shared item list in an
 * adapter whose row layouts come from initItemLayoutProvider and whose binding goes to
 * bindItemData.
 */
package com.tormerex.cloud.refresh;

import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

public abstract class ListPage<D> extends BaseRefreshPage<D, RefreshListContainer> {
	protected BaseListAdapter<D> adapter;
	protected ListViewEx listView;

	public ListPage(BaseActivity context) {
		super(context);
	}

	protected abstract void bindItemData(ViewHolder holder, D d, int position);
	
	public final BaseListAdapter<D> getAdapter() {
		return adapter;
	}

	public final ListViewEx getListView() {
		return listView;
	}

	protected abstract ViewTypeProvider<D> initItemLayoutProvider();

	protected void initListViewBeforeSetAdapter(ListViewEx listView) {

	}

	@Override
	public void onCreateView(View contentView) {
		// super runs first, so cached items are in getList() before the adapter wraps it.
		super.onCreateView(contentView);
		listView = refreshLayout.getRefreshableView();
		initListViewBeforeSetAdapter(listView);
		adapter = new BaseListAdapter<D>(context, getList(), initItemLayoutProvider()) {
			@Override
			public void bindData(ViewHolder vh, D t, int position) {
				bindItemData(vh, t, position);
			}
		};
		refreshLayout.setAdapter(adapter);
	}

	@Override
	protected void refreshAdapter() {
		// Ignored until onCreateView has created the adapter.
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
			// Jumps without animation, unlike the expandable page.
			listView.setSelection(0);
		}
	}
}
