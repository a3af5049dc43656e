/*
 * Watches touches on their way to the children and takes over the gesture once the finger moves at
 * least the system touch slop from the down point along the chosen axis. Orientation 0 means
 * horizontal and 1 means vertical; any other value never starts a drag. After the takeover, start,
 * moves and end are reported to the listener.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DragLayout extends FrameLayout {
	private int touchSlop;
	private float downX, downY;
	private boolean dragging;
	private DragListener listener;
	private int orientation;

	public DragLayout(@NonNull Context context) {
		super(context);
	}

	public DragLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public DragLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取Down事件位置
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// The touch slop is read from ViewConfiguration only once, on the first down event.
			if (touchSlop == 0)
				touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			break;
		case MotionEvent.ACTION_MOVE:
			// 判断Down事件位置和Move事件位置相差是否大于等于最小滑动距离
			if (!dragging) {
				if ((orientation == 0 && Math.abs(downX - ev.getX()) >= touchSlop)
						|| (orientation == 1 && Math.abs(downY - ev.getY()) >= touchSlop)) {
					dragging = true;
					if (listener != null)
						listener.onDragStart();
				}
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down event keeps the rest of the gesture coming here when no child
			// takes it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging && listener != null) {
				if (orientation == 0)
					listener.onDragMove(event.getX() - downX);
				else if (orientation == 1)
					listener.onDragMove(event.getY() - downY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging && listener != null)
				listener.onDragEnd();
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setOrientation(@Orientation int orientation) {
		this.orientation = orientation;
	}

	public void setOnDragListener(DragListener listener) {
		this.listener = listener;
	}

	public interface DragListener {
		void onDragStart();

		void onDragMove(float delta);

		void onDragEnd();
	}

	// 0：水平拖动，1：垂直拖动
	public @interface Orientation {
	}
}
