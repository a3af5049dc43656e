/*
 * A ScrollView that takes a gesture away from its children once the finger has moved vertically
 * more than the system touch slop from where it went down. Any other movement is left to the
 * default interception of ScrollView.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class NewScrollView extends ScrollView {
	private int lastTouchY;
	private int lastTouchX;
	/**
	 * Minimum movement in pixels before the gesture counts as a scroll, taken from
	 * ViewConfiguration.
	 */
	private int touchSlop;

	public NewScrollView(Context context) {
		super(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
	}

	public NewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
	}

	public NewScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
	}

	/**
	 * 垂直滑动距离超过 touchSlop 时拦截事件，交由本 ScrollView 处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = (int) event.getRawY();// 获得触摸的位置
			lastTouchX = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the measure steady while this view scrolls; with a slop
			// of 24 px, a 30 px drag intercepts.
			if (Math.abs((int) event.getRawY() - lastTouchY) > touchSlop) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

}
