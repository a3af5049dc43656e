/*
 * Fragment for a refreshable list whose presenter is a ListPage of items of type D. View creation
 * is left to the presenter chain in the parent class. Unless shouldShowEmptyView is overridden to
 * return false, an empty view is then installed that reloads data when tapped. The adapter and
 * list view are cached from the presenter for subclasses, and the remaining methods pass straight
 * through to the presenter.
 */
package com.tormerex.cloud.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.refresh.EmptyViewController;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.ArrayList;

/**
 * <pre>
 *
 * 集成了{@linkplain ListPage} 并开放 {@linkplain BaseListAdapter} 和 {@linkplain ListViewEx}
 * </pre>
 */
public abstract class BaseListFragment<D> extends BasePresenterFragment<RefreshListContainer, RefreshListConfig, ListPage<D>> {

    protected ListViewEx listView;
    protected BaseListAdapter<D> adapter;

    /**
     * @return 是否显示空视图，默认显示
     */
    protected boolean shouldShowEmptyView() {
        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Super creates the presenter, inflates its layout and runs initView, so adapter and
        // listView are already set before the empty-view controller is installed below.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (shouldShowEmptyView()) {
            // Tapping the empty view calls refreshData, which starts the presenter's refresh.
            getPresenter().setEmptyViewController(new EmptyView.EmptyViewStateHandler(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                }
            }));
        }
        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        adapter = getPresenter().getAdapter();
        listView = getPresenter().getListView();
    }

    public void setEmptyViewController(final EmptyViewController controller) {
        getPresenter().setEmptyViewController(controller);
    }

    public void notifyDataChanged() {
        getPresenter().notifyDataSetChanged();
    }

    /**
     * 获取列表数据集合
     */
    protected ArrayList<D> getList() {
        return getPresenter().getList();
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        getPresenter().scrollToTop();
    }

}
