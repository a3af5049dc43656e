package com.tormerex.cloud.view.refresh.abslist;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a list keep its own scroll listeners beside the one its refresh controller sets: all get
 * every event.
 */
class RefreshScrollListeners implements AbsListView.OnScrollListener {
    AbsListView.OnScrollListener refreshListener;
    AbsListView.OnScrollListener listener;
    final List<AbsListView.OnScrollListener> added = new ArrayList<AbsListView.OnScrollListener>();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (refreshListener != null) refreshListener.onScrollStateChanged(view, scrollState);
        if (listener != null) listener.onScrollStateChanged(view, scrollState);
        for (AbsListView.OnScrollListener l : added) l.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (refreshListener != null) refreshListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (listener != null) listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        for (AbsListView.OnScrollListener l : added) l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
