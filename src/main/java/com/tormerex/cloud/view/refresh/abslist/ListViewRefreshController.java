/*
 * Hooks the shared list refresh logic into a ListView by choosing how its scroll listener is
 * installed.
 */
package com.tormerex.cloud.view.refresh.abslist;

import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewRefreshController extends AbsListRefreshController {
    public ListViewRefreshController(ListView listView) {
        super(listView);
    }

    @Override
    protected void setScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // ListViewEx takes the listener through its own setter; a plain ListView has its one
        // scroll listener replaced.
        if (absListView instanceof ListViewEx) {
            ((ListViewEx) absListView).setRefreshScrollListener(onScrollListener);
        } else {
            absListView.setOnScrollListener(onScrollListener);
        }
    }

}
