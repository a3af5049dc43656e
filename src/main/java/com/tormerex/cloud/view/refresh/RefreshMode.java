package com.tormerex.cloud.view.refresh;

/**
 * Which gestures a RefreshView answers: pull from the top to refresh, reach the bottom to load more.
 */
public enum RefreshMode {
    TOP, BOTTOM, BOTH, NONE;

    public boolean canRefresh() {
        return this == TOP || this == BOTH;
    }

    public boolean canLoadMore() {
        return this == BOTTOM || this == BOTH;
    }
}
