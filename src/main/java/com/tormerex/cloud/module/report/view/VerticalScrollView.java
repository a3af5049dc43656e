/*
 * Scroll view that reports its vertical scroll offset to a ScrollListener both during touches and
 * while the scroll settles after the finger lifts. On ACTION_UP it posts a message to a Handler.
 * The Handler compares the current offset with lastScrollY and re-posts itself every 5 ms until
 * two reads match, reporting the offset on each pass.
 */
package com.tormerex.cloud.module.report.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
	
	public interface ScrollListener {
	
		void onScroll(int scrollY);
	
	}
	
	private ScrollListener scrollListener;
	
	public VerticalScrollView(Context context) {
		this(context, null);
	}
	
	public VerticalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	private int lastScrollY;
	
	// keeps polling the scroll position until it stops changing
	private Handler scrollHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			int scrollY = VerticalScrollView.this.getScrollY();
			// The handler re-posts only while the offset still changes, so the last pass reports
			// the settled offset once more and stops.
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
			}
			if (VerticalScrollView.this.scrollListener != null) {
				VerticalScrollView.this.scrollListener.onScroll(scrollY);
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollListener != null) {
			// This also seeds lastScrollY, but only when a listener is set, so polling compares
			// against the offset at the last touch.
			lastScrollY = getScrollY();
			scrollListener.onScroll(lastScrollY);
		}
		// Polling starts only when the finger lifts, since each touch event during the gesture
		// already reports the offset.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
		}
		return super.onTouchEvent(ev);
	}
	
}
