package com.tormerex.cloud.module.news.view.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Layout of a main view (first child) and a panel (second child) that slides up from the bottom.
 * Collapsed, the panel shows panelHeight pixels; expanded, all of it. When touch is enabled the
 * panel follows a vertical drag and settles on the nearer state.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    private int panelHeight;
    private boolean touchEnabled = true;
    private PanelState panelState = PanelState.COLLAPSED;
    /** 0 = collapsed, 1 = expanded. */
    private float slideOffset;
    private float downY;
    private float downOffset;
    private boolean dragging;
    private final int touchSlop;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            return;
        }
        panelState = state;
        slideOffset = state == PanelState.EXPANDED ? 1f : state == PanelState.ANCHORED ? 0.5f : 0f;
        requestLayout();
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeightSpec = i == 0
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, r - l, main.getMeasuredHeight());
        }
        View panel = panel();
        if (panel != null) {
            int full = panel.getMeasuredHeight();
            int visible = panelState == PanelState.HIDDEN ? 0
                    : (int) (panelHeight + (Math.max(full, panelHeight) - panelHeight) * slideOffset);
            int top = height - visible;
            panel.layout(0, top, r - l, top + full);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled || panel() == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downOffset = slideOffset;
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop
                && downY >= panel().getTop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = panel();
        if (!touchEnabled || panel == null) {
            return false;
        }
        int range = panel.getMeasuredHeight() - panelHeight;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                return downY >= panel.getTop();
            case MotionEvent.ACTION_MOVE:
                if (range > 0) {
                    slideOffset = Math.max(0f, Math.min(1f, downOffset + (downY - ev.getY()) / range));
                    panelState = PanelState.DRAGGING;
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setPanelState(slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                return true;
            default:
                return true;
        }
    }
}
