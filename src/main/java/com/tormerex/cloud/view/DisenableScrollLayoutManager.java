/*
 * Lays items out in a line like LinearLayoutManager, but reports that it can scroll in neither
 * direction, so a RecyclerView using it does not scroll horizontally or vertically in response to
 * touch.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 禁止水平和垂直方向的滚动
 */
public class DisenableScrollLayoutManager extends LinearLayoutManager {

    public DisenableScrollLayoutManager(Context context) {
        super(context);
    }

    public DisenableScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public DisenableScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

}
