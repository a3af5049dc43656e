package com.tormerex.cloud.view.refresh.abslist;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ExpandableListView;

/**
 * ExpandableListView whose refresh controller's scroll listener sits beside the list's own.
 */
public class ExpandableListViewEx extends ExpandableListView {
    private RefreshScrollListeners scrollListeners;

    public ExpandableListViewEx(Context context) {
        super(context);
    }

    public ExpandableListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RefreshScrollListeners scrollListeners() {
        if (scrollListeners == null) {
            scrollListeners = new RefreshScrollListeners();
            super.setOnScrollListener(scrollListeners);
        }
        return scrollListeners;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListeners().listener = l;
    }

    public void setRefreshScrollListener(OnScrollListener l) {
        scrollListeners().refreshListener = l;
    }
}
