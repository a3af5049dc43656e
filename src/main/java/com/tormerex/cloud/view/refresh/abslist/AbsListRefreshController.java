package com.tormerex.cloud.view.refresh.abslist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tormerex.cloud.view.refresh.BaseRefreshFooter;
import com.tormerex.cloud.view.refresh.RefreshController;

/**
 * Refresh controller for an AbsListView: reads its scroll state, starts load-more when its last
 * item shows, and on a ListView shows the footer as a list footer view.
 */
public abstract class AbsListRefreshController extends RefreshController {
    protected final AbsListView absListView;
    private View footerView;
    private boolean footerAdded;

    public AbsListRefreshController(AbsListView absListView) {
        this.absListView = absListView;
        setScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                checkLoadMore();
            }
        });
    }

    protected abstract void setScrollListener(AbsListView.OnScrollListener onScrollListener);

    @Override
    public boolean canScrollUp() {
        return absListView.canScrollVertically(-1);
    }

    @Override
    public boolean isLastItemVisible() {
        int count = absListView.getCount();
        if (count <= 0 || absListView.getLastVisiblePosition() != count - 1) {
            return false;
        }
        View last = absListView.getChildAt(absListView.getChildCount() - 1);
        return last != null && last.getBottom() <= absListView.getHeight() - absListView.getPaddingBottom();
    }

    @Override
    protected void setFooterVisible(boolean visible) {
        if (!(absListView instanceof ListView) || footerAdded == visible) {
            return;
        }
        ListView listView = (ListView) absListView;
        if (visible) {
            listView.addFooterView(getFooterView(), null, false);
        } else {
            listView.removeFooterView(footerView);
        }
        footerAdded = visible;
    }

    @Override
    protected void notifyFooterChanged(boolean loading) {
        if (footerView != null) {
            refreshView.getRefreshFooter().updateView(footerView, loading);
        }
    }

    private View getFooterView() {
        if (footerView == null) {
            BaseRefreshFooter footer = refreshView.getRefreshFooter();
            footerView = LayoutInflater.from(absListView.getContext()).inflate(footer.getLayoutId(), absListView, false);
            footer.initView(footerView);
            footer.updateView(footerView, refreshView.isLoadingMore());
        }
        return footerView;
    }
}
