package com.tormerex.cloud.view.refresh.abslist;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.GridView;

/**
 * GridView whose refresh controller's scroll listener sits beside the grid's own.
 */
public class GridViewEx extends GridView {
    private RefreshScrollListeners scrollListeners;

    public GridViewEx(Context context) {
        super(context);
    }

    public GridViewEx(Context context, AttributeSet attrs) {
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
