/*
 * Hooks the shared list refresh logic into a GridView by choosing how its scroll listener is
 * installed.
 */
package com.tormerex.cloud.view.refresh.abslist;

import android.widget.AbsListView;
import android.widget.GridView;

public class GridViewRefreshController extends AbsListRefreshController {
    public GridViewRefreshController(GridView gridView) {
        super(gridView);
    }

    @Override
    protected void setScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // GridViewEx takes the listener through its own setter; a plain GridView has its one
        // scroll listener replaced.
        if (absListView instanceof GridViewEx) {
            ((GridViewEx) absListView).setRefreshScrollListener(onScrollListener);
        } else {
            absListView.setOnScrollListener(onScrollListener);
        }
    }
}
