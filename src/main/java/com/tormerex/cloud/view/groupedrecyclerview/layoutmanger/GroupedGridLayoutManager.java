/*
 * Grid layout manager that starts with one span and drops any span-size lookup passed in from
 * outside.
 */
package com.tormerex.cloud.view.groupedrecyclerview.layoutmanger;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Description:GridLayoutManager for GroupedRecyclerView
 */
public class GroupedGridLayoutManager extends GridLayoutManager {

    /**
     * Protected, so only subclasses or same-package code can create one.
     */
    protected GroupedGridLayoutManager() {
        super(null, 1);
    }

    // 忽略外部设置的SpanSizeLookup
    @Override
    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
    }
}
