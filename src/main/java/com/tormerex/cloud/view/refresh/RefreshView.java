package com.tormerex.cloud.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh container around one refreshable view, with load-more at the bottom: the
 * mode says which of the two it answers, the controller reports the list's scroll state and shows
 * the footer (none until the app sets a default footer or this view gets its own).
 */
public class RefreshView<T extends View> extends SwipeRefreshLayout {
    private static BaseRefreshFooter defaultFooter;
    protected T refreshableView;
    protected BaseRefreshFooter refreshFooter = defaultFooter;
    private RefreshController refreshController;
    private RefreshMode mode = RefreshMode.BOTH;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private boolean hasMore = true;
    private boolean loadingMore;
    private boolean refreshEnabled = true, loadMoreEnabled = true, autoLoadMore = true, interceptHorizontal;
    private float downX, downY;

    public RefreshView(Context context) {
        super(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    /**
     * A view that is not yet in a layout is added as this container's content.
     */
    public void setRefreshableView(T view) {
        refreshableView = view;
        if (view.getParent() == null) {
            addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setRefreshController(RefreshController controller) {
        refreshController = controller;
        controller.refreshView = this;
        updateFooter();
    }

    public static void setDefaultLoadController(BaseRefreshFooter footer) {
        defaultFooter = footer;
    }

    public BaseRefreshFooter getRefreshFooter() {
        return refreshFooter;
    }

    public void setLoadController(BaseRefreshFooter footer) {
        refreshFooter = footer;
    }

    public void setMode(RefreshMode mode) {
        this.mode = mode;
        setEnabled(mode.canRefresh() && isRefreshEnabled());
        updateFooter();
    }

    public RefreshMode getMode() {
        return mode;
    }

    protected boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        setEnabled(mode.canRefresh() && isRefreshEnabled());
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        updateFooter();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * With false (the default), a drag that moves more sideways than up or down stays with the
     * content, so a swipe menu or a pager inside keeps its gestures.
     */
    public void setInterceptHorizontal(boolean interceptHorizontal) {
        this.interceptHorizontal = interceptHorizontal;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (!interceptHorizontal && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    protected boolean supportsLoadMore() {
        return false;
    }

    public boolean isLoadMoreEnabled() {
        return mode.canLoadMore() && supportsLoadMore() && loadMoreEnabled;
    }

    public boolean isAutoLoadMore() {
        return autoLoadMore;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        onRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    /**
     * Shows the refresh indicator; with notify the refresh listener starts the refresh too.
     */
    public void startRefresh(boolean notify) {
        setRefreshing(true);
        if (refreshController != null) {
            refreshController.setRefreshing(true);
        }
        if (notify && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void startRefresh(long delayMillis, final boolean notify) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefresh(notify);
            }
        }, delayMillis);
    }

    /**
     * True while neither a refresh nor a load runs.
     */
    public boolean isIdle() {
        return !isRefreshing() && !loadingMore;
    }

    public void loadMore() {
        if (loadingMore || onLoadListener == null) {
            return;
        }
        loadingMore = true;
        if (refreshController != null) {
            refreshController.setLoading(true);
        }
        onLoadListener.onLoad();
    }

    /**
     * Ends a refresh or a load, whichever runs.
     */
    public void refreshComplete() {
        setRefreshing(false);
        if (refreshController != null) {
            refreshController.setRefreshing(false);
        }
        if (loadingMore) {
            loadingMore = false;
            if (refreshController != null) {
                refreshController.setLoading(false);
            }
        }
    }

    public void refreshComplete(long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshComplete();
            }
        }, delayMillis);
    }

    @Override
    public boolean canChildScrollUp() {
        if (refreshController != null) {
            return refreshController.canScrollUp();
        }
        return super.canChildScrollUp();
    }

    private void updateFooter() {
        if (refreshController != null) {
            refreshController.setFooterVisible(refreshFooter != null && isLoadMoreEnabled() && hasMore && refreshController.canLoadMore());
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
