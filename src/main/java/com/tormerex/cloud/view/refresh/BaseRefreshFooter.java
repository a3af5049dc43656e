package com.tormerex.cloud.view.refresh;

import android.view.View;

/**
 * Describes the load-more footer: its layout, and how it shows the loading state.
 */
public class BaseRefreshFooter {
    private final int layoutId;

    public BaseRefreshFooter(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void initView(View footer) {
        onViewCreated(footer);
    }

    public void updateView(View footer, boolean loading) {
        onLoadingChanged(footer, loading);
    }

    public void onViewCreated(View footer) {
    }

    public void onLoadingChanged(View footer, boolean loading) {
    }
}
