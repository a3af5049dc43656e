/*
 * A ScrollView that reports its scroll Y to a listener on every touch event. After the finger
 * lifts, it keeps polling through a Handler until the position stops changing, so the listener
 * also sees fling movement and the final resting position. The Handler is bound to the looper of
 * the thread that builds the view.
 */
package com.tormerex.cloud.report.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.android.internal.util.Predicate;

public class VerticalScrollView extends ScrollView {

	public VerticalScrollView(Context context) {
		this(context, null);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollListener != null) {
			// Stored for the handler, which compares later positions against it.
			lastScrollY = getScrollY();
			scrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// The first check after the lift runs 20 ms later; by then a fling may have moved the
			// view.
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public interface ScrollListener {
		void onScroll(int scrollY);
	}

	private ScrollListener scrollListener;
	private int lastScrollY;
	// 手指抬起后持续检查滚动位置，直到停止滚动
	private Handler scrollHandler = new Handler() {
		{
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		public void handleMessage(android.os.Message msg) {
			int scrollY = VerticalScrollView.this.getScrollY();

			// While the position keeps changing, it polls again every 5 ms. Once two reads match
			// it stops, after one last callback with the resting position.
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
			}

			if (scrollListener != null)
				scrollListener.onScroll(scrollY);
		};
	};
}
