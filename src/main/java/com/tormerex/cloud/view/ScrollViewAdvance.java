package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener each time it scrolls.
 */
public class ScrollViewAdvance extends ScrollView {

    public interface OnScrollListener {
        void onScroll();
    }

    private OnScrollListener onScrollListener;

    public ScrollViewAdvance(Context context) {
        super(context);
    }

    public ScrollViewAdvance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewAdvance(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll();
        }
    }
}
