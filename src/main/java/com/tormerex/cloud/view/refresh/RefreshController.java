package com.tormerex.cloud.view.refresh;

/**
 * Tells a RefreshView about the list it holds: whether the list is scrolled away from its top
 * (then a pull scrolls the list instead of refreshing), whether its last item shows, and how the
 * load-more footer is shown. Subclasses override the parts their list supports.
 */
public abstract class RefreshController {
    protected RefreshView refreshView;

    /**
     * True when the content can still scroll towards its top.
     */
    public boolean canScrollUp() {
        return isScrolledFromTop();
    }

    protected boolean isScrolledFromTop() {
        return false;
    }

    public boolean isLastItemVisible() {
        return false;
    }

    /**
     * False for content that has no load-more footer.
     */
    protected boolean canLoadMore() {
        return true;
    }

    protected void setRefreshing(boolean isRefreshing) {
    }

    protected void setLoading(boolean isLoading) {
        notifyFooterChanged(isLoading);
    }

    protected void setFooterVisible(boolean visible) {
    }

    protected void notifyFooterChanged(boolean loading) {
    }

    /**
     * Starts a load when the list reached its end and the refresh view may load more now.
     */
    protected void checkLoadMore() {
        if (refreshView != null && refreshView.isLoadMoreEnabled() && refreshView.isAutoLoadMore() && refreshView.hasMore()
                && !refreshView.isRefreshing() && !refreshView.isLoadingMore() && canScrollUp() && isLastItemVisible()) {
            refreshView.loadMore();
        }
    }
}
