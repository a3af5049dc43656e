/*
 * Drives load-more for an ExpandableListView: it installs the scroll listener, toggles the footer
 * group through an ExpandableFooterAdapter when the list holds one, and rebuilds the list when the
 * footer's state changes.
 */
package com.tormerex.cloud.view.refresh.abslist;

import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class ExpandableListRefreshController extends AbsListRefreshController {


    public ExpandableListRefreshController(ExpandableListView listView) {
        super(listView);
    }

    @Override
    protected void setScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // An ExpandableListViewEx takes the listener through its own setter; any other list has
        // its single scroll listener replaced.
        if (absListView instanceof ExpandableListViewEx) {
            ((ExpandableListViewEx) absListView).setRefreshScrollListener(onScrollListener);
        } else {
            absListView.setOnScrollListener(onScrollListener);
        }
    }

    @Override
    protected void setFooterVisible(boolean visible) {
        ExpandableListAdapter adapter = ((ExpandableListView) absListView).getExpandableListAdapter();
        // With any other adapter on the list this does nothing, so no footer group appears.
        if (adapter instanceof ExpandableFooterAdapter) {
            ((ExpandableFooterAdapter) adapter).setFooterVisible(visible);
        }
    }

    @Override
    public void notifyFooterChanged(boolean visible) {
        ExpandableListAdapter adapter = ((ExpandableListView) absListView).getExpandableListAdapter();
        // Rebuilds the whole list so the footer group's view is bound again with the new loading
        // state.
        if (adapter instanceof BaseExpandableListAdapter) {
            ((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
        }
    }

}
