/*
 * List screen built on the proxy base. After the base onCreate has created the list proxy, it
 * caches the proxy's adapter and list view and runs the initViews hook. It may then install a
 * default empty-view controller whose click starts a refresh. The other methods forward list,
 * paging and scrolling calls to the proxy.
 */
package com.tormerex.cloud.activity;

import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.refresh.EmptyViewController;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.abslist.ListViewEx;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;

import java.util.ArrayList;

public abstract class RefreshListActivity<D>
        extends RefreshActivity<RefreshListContainer, RefreshListConfig, ListPage<D>> {
    //=====成员变量===========
    protected ListViewEx listView;
    protected BaseListAdapter<D> adapter;

    /**
     * Hook called from onCreate once adapter and listView are set. A controller set here is
     * replaced when userDefaultEmptyViewController returns true, because the default one is
     * installed afterwards.
     */
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read after super.onCreate, which is where the proxy is created.
        adapter = getRefreshProxy().getAdapter();
        listView = getRefreshProxy().getListView();
        initViews();
        if (userDefaultEmptyViewController()) {
            getRefreshProxy().setEmptyViewController(new EmptyView.EmptyViewStateHandler(true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Qualified with the outer class so the click reaches the activity's own
                    // null-checked forwarder rather than a method of the listener.
                    RefreshListActivity.this.startRefreshing();
                }
            }));
        }
    }

    public void notifyDataSetChanged() {
        getRefreshProxy().notifyDataSetChanged();
    }

    /**
     * 是否使用默认的emptyViewController, 默认true
     */
    protected boolean userDefaultEmptyViewController() {
        return true;
    }

    public void setEmptyViewController(EmptyViewController controller) {
        getRefreshProxy().setEmptyViewController(controller);
    }

    public ArrayList<D> getList() {
        return getRefreshProxy().getList();
    }

    public void scrollToTop(){
        getRefreshProxy().scrollToTop();
    }
    public void scrollToBottom(){
        getRefreshProxy().scrollToBottom();
    }




    protected void addItem(D obj) {
        getRefreshProxy().addItem(obj);
    }

    protected boolean canCache() {
        return getRefreshProxy().canCache();
    }

    protected int getPage() {
        return getRefreshProxy().getPage();
    }

    protected int getRowCounts() {
        return getRefreshProxy().getRowCounts();
    }

    protected boolean isEmpty() {
        return getRefreshProxy().isEmpty();
    }

}
