package com.tormerex.cloud.view.refresh.abslist;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * ListView with swipe menus whose refresh controller's scroll listener sits beside the list's own.
 */
public class ListViewEx extends SwipeMenuListView {
    private RefreshScrollListeners scrollListeners;

    public ListViewEx(Context context) {
        super(context);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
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

    public void addOnScrollListener(OnScrollListener l) {
        scrollListeners().added.add(l);
    }

    public void setRefreshScrollListener(OnScrollListener l) {
        scrollListeners().refreshListener = l;
    }
}
