/*
 * Draws a vertically scrolling month calendar inside a fragment and reports taps and month changes
 * to a listener. The fragment builds a CalendarView2 in onCreateView and forwards date and scroll
 * calls to it. The view keeps a window of five MonthView objects, with the shown month at index 2.
 * onDraw stacks them around the top of the grid, shifted by scrollOffset, and touch gestures
 * change that offset. On release, ScrollTask animates either a bounce back or a one-month rotation
 * of the window, and an optional DayDecorator can take over header and day-cell drawing.
 */
package com.tormerex.cloud.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tormerex.cloud.app.AppContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarFragment extends Fragment {
	
	/**
	 * Read by the view's constructor, by layoutMonths, by the cell touch handlers and by
	 * ScrollTask. A null listener makes taps on adjacent-month cells scroll the calendar instead.
	 */
	private OnDateSelectedListener dateListener;
	private DayDecorator decorator;
	private CalendarView2 calendarView;
	/**
	 * Sunday comes first, so index i matches Calendar.DAY_OF_WEEK minus 1, which is the column
	 * used for each day cell.
	 */
	public static final String[] WEEK_DAY_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		calendarView = new CalendarView2(getContext());
		return calendarView;
	}
	
	public void refresh() {
		calendarView.invalidate();
	}
	
	/**
	 * If the view already exists, the new listener is told the shown month at once, so it does not
	 * have to wait for the next scroll.
	 */
	public void setOnDateSelectedListener(OnDateSelectedListener l) {
		this.dateListener = l;
		if (l != null && calendarView != null) {
			l.onDateChanged((Calendar) calendarView.months.get(2).calendar.clone());
		}
	}
	
	public void setDecorator(DayDecorator d) {
		this.decorator = d;
	}
	
	/**
	 * Does nothing before onCreateView. Otherwise the caller's Calendar is advanced in place by
	 * layoutMonths and ends two months after the month passed in.
	 */
	public void setDate(Calendar cal) {
		if (calendarView != null) {
			calendarView.layoutMonths(cal);
		}
	}
	
	/**
	 * Returns a copy of the shown month's calendar, which updateCells has moved to the 1st at
	 * midnight. Before the view exists, it returns the current time instead.
	 */
	public Calendar getDate() {
		return calendarView == null ? Calendar.getInstance() : (Calendar) calendarView.months.get(2).calendar.clone();
	}
	
	public void scrollToPrevious() {
		if (calendarView != null) {
			calendarView.scrollToPrevious();
		}
	}
	
	public void scrollToNext() {
		if (calendarView != null) {
			calendarView.scrollToNext();
		}
	}
	

	/**
	 * 日历控件
	 */
	private class CalendarView2 extends View implements GestureDetector.OnGestureListener, View.OnTouchListener {
		private Handler handler;
		/**
		 * -2 means idle, since no ScrollTask case matches it. -1 rolls in the previous month, 1
		 * rolls in the next month, and 0 springs back to offset 0.
		 */
		private int scrollState;
		private float scrollVelocity;
		private int scrollOffset;					// 垂直方向的滚动距离
		private int touchSlop;						// 用于判断当前处理的事件是否滚动事件
		/**
		 * Null until one gesture has moved far enough to decide its direction. settleScroll resets
		 * it for the next gesture.
		 */
		private Boolean isVerticalScroll;
		private float viewWidth;					// 日历控件总宽度
		private float viewHeight;					// 日历控件高度
		private float gridHeight;					// 日期表格区的高度
		private float headerHeight;					// 表头区域的高度
		private float columnWidth;					// 日期表格区的列宽
		private float rowHeight;					// 日期表格区的行高
		private ScrollTask scrollTask;
		private Paint otherMonthPaint = new Paint();
		private Paint selectedMonthPaint = new Paint();
		private Paint weekTextPaint = new Paint();
		private Paint selectedTextPaint = new Paint();
		private Paint otherTextPaint = new Paint();
		private Paint dividerPaint = new Paint();
		private List<MonthView> months;
		private GestureDetector gestureDetector;

		public CalendarView2(Context context) {
			super(context);
			this.handler = new Handler();
			this.scrollTask = new ScrollTask();
			// Starts idle, so a ScrollTask posted before any gesture does nothing.
			this.scrollState = -2;
			this.months = new ArrayList<MonthView>();
			this.gestureDetector = new GestureDetector(this);
			// Triples the system touch slop, so a drag must travel well vertically before onScroll
			// decides its direction.
			this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
			this.setOnTouchListener(this);
			// A 30dp default header. onDraw replaces it whenever the decorator reports a positive
			// height.
			this.headerHeight = this.getResources().getDisplayMetrics().density * 30;
			float scale = AppContext.getInstance().getFontScale();
			this.weekTextPaint.setTextSize(13 * scale);
			this.weekTextPaint.setAntiAlias(true);
			this.weekTextPaint.setColor(Color.parseColor("#333333"));
			this.dividerPaint.setAntiAlias(true);
			this.dividerPaint.setColor(Color.parseColor("#ebebeb"));
			this.selectedMonthPaint.setColor(Color.WHITE);
			this.otherMonthPaint.setColor(Color.parseColor("#f6f6f6"));
			this.selectedTextPaint.setTextSize(13 * scale);
			this.selectedTextPaint.setAntiAlias(true);
			this.selectedTextPaint.setColor(Color.parseColor("#333333"));
			this.otherTextPaint.setTextSize(13 * scale);
			this.otherTextPaint.setAntiAlias(true);
			this.otherTextPaint.setColor(Color.parseColor("#666666"));
			// Builds five consecutive months centred on today's month, for example Mar, Apr, May,
			// Jun and Jul when today is in May.
			MonthView m0 = new MonthView(Calendar.getInstance());
			this.months.add(m0.getAdjacentMonth(-2));
			this.months.add(m0.getAdjacentMonth(-1));
			this.months.add(m0);
			this.months.add(m0.getAdjacentMonth(1));
			this.months.add(m0.getAdjacentMonth(2));
			if (dateListener != null) {
				dateListener.onDateChanged((Calendar) months.get(2).calendar.clone());
			}
		}
		
		/**
		 * 绘制固定的表头区域
		 */
		private void drawWeekHeader(Canvas canvas, RectF rect) {
			boolean handled = decorator == null ? false : decorator.onDrawWeekHeader(canvas, rect);
			if (!handled) {
				float w = rect.width() / WEEK_DAY_NAMES.length;
				for (int i = 0; i < WEEK_DAY_NAMES.length; i++) {
					float x = i * w + (w - weekTextPaint.measureText(WEEK_DAY_NAMES[i])) / 2;
					float y = (headerHeight + weekTextPaint.getTextSize()) / 2;
					canvas.drawText(WEEK_DAY_NAMES[i], x, y, weekTextPaint);
				}
			}
			if (decorator != null && decorator.drawDividers()) {
				canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, dividerPaint);
			}
		}
		
		/**
		 * Each setCalendar call clones the shared calendar before it is advanced again, so the
		 * five months stay independent. Index 2 gets the month passed in.
		 */
		private void layoutMonths(Calendar calendar) {
			calendar.add(Calendar.MONTH, -2);
			months.get(0).setCalendar(calendar);
			calendar.add(Calendar.MONTH, 1);
			months.get(1).setCalendar(calendar);
			calendar.add(Calendar.MONTH, 1);
			months.get(2).setCalendar(calendar);
			calendar.add(Calendar.MONTH, 1);
			months.get(3).setCalendar(calendar);
			calendar.add(Calendar.MONTH, 1);
			months.get(4).setCalendar(calendar);
			if (dateListener != null) {
				dateListener.onDateChanged((Calendar) months.get(2).calendar.clone());
			}
			invalidate();
		}
		
		/**
		 * 绘制日历区域
		 */
		private void drawMonths(Canvas canvas, RectF rect) {
			// Sized for exactly five months, which is the size the window keeps through every
			// rotation in ScrollTask.
			float[] rowHeights = new float[5];
			for (int i = 0; i < months.size(); i++) {
				rowHeights[i] = rowHeight * months.get(i).getWeekCount();
			}
			for (int i = 0; i < months.size(); i++) {
				float y = 0;
				// Index 2 sits at the grid top and the others stack above and below it, all
				// shifted by scrollOffset. For example, with rowHeight 100, months of 5, 4 and 5
				// rows at indexes 1, 2 and 3, and offset 30, index 1 spans top-470 to top+30.
				// Index 3 then starts at top+430.
				if (i == 0) {
					y = rect.top - rowHeights[0] - rowHeights[1] + scrollOffset;
				} else if (i == 1) {
					y = rect.top - rowHeights[1] + scrollOffset;
				} else if (i == 2) {
					y = rect.top + scrollOffset;
				} else if (i == 3) {
					y = rect.top + rowHeights[2] + scrollOffset;
				} else if (i == 4) {
					y = rect.top + rowHeights[2] + rowHeights[3] + scrollOffset;
				}
				months.get(i).drawMonth(canvas, new RectF(rect.left, y, rect.right, y + rowHeights[i]));
			}
		}
		
		/**
		 * Chooses the animation from the offset at release. Past a fifth of the grid height it
		 * rolls to the adjacent month, otherwise it springs back. Example: gridHeight 600 gives a
		 * threshold of 120 and a speed of 1.2 px/ms, which is 48 px per 40 ms frame.
		 */
		private void settleScroll() {
			isVerticalScroll = null;
			if (scrollOffset >= gridHeight / 5) {
				scrollState = -1;
				scrollVelocity = gridHeight / 500f;
			} else if (scrollOffset <= -gridHeight / 5) {
				scrollState = 1;
				scrollVelocity = -gridHeight / 500f;
			} else if (scrollOffset < 0) {
				scrollState = 0;
				scrollVelocity = gridHeight / 500f;
			} else {
				scrollState = 0;
				scrollVelocity = -gridHeight / 500f;
			}
			// Removing first keeps only one task chain running when a release or button press
			// repeats during an animation.
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, 20);
		}
		
		public void scrollToPrevious() {
			// A quarter of the grid height is past the one-fifth threshold, so settleScroll always
			// chooses the previous-month roll here.
			scrollOffset = (int) (gridHeight / 4f);
			settleScroll();
		}
		
		public void scrollToNext() {
			scrollOffset = -(int) (gridHeight / 4f);
			settleScroll();
		}
		
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Stops any pending ScrollTask frames, which would otherwise keep invalidating a
			// detached view.
			handler.removeCallbacksAndMessages(null);
		}

		class MonthView {
			private int firstDayOffset;				// 月份首日在日历表格中的偏移量
			private int weekCount;
			private int dayCount;
			private Calendar calendar;
			private RectF bounds;					// 月份矩形边界
			private DayCell[] cells = new DayCell[35];
			
			public MonthView(Calendar calendar) {
				setCalendar(calendar);
			}
			
			/**
			 * Moves the month to its 1st and derives the grid size from it. Example: a February
			 * starting on Sunday has offset 0 and 28 days, giving 28/7 = 4 rows and 28 cells.
			 * Existing cells are reused and only their dates are recomputed.
			 */
			private void updateCells() {
				calendar.set(Calendar.DATE, 1);	// 月份的第一天
				firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				weekCount = (firstDayOffset + dayCount) / 7;
				dayCount = weekCount * 7;
				for (int i = 0; i < dayCount; i++) {
					if (cells[i] == null) {
						cells[i] = new DayCell(i);
					} else {
						cells[i].updateDate();
					}
				}
			}
			
			public int getWeekCount() {
				return weekCount;
			}
			
			/**
			 * Long-press path. The bounds from the last draw decide whether this month holds the
			 * touch, and then every live cell tests its own bounds.
			 */
			public void handleTouch(float touchX, float touchY) {
				if (bounds != null && bounds.contains(touchX, touchY)) {
					for (int i = 0; i < dayCount; i++) {
						cells[i].handleTouch(touchX, touchY);
					}
				}
			}
			
			public void shiftMonth(int offset) {
				calendar.add(Calendar.MONTH, offset);
				updateCells();
			}
			
			/**
			 * Stores the bounds for hit testing and draws only rows whose top or bottom edge lies
			 * inside the view. A row divider is drawn only below the header, so lines never cross
			 * the week names.
			 */
			public void drawMonth(Canvas canvas, RectF bounds) {
				this.bounds = bounds;
				for (int i = 0; i < weekCount; i++) {
					float top = bounds.top + i * rowHeight;
					float bottom = bounds.top + (i + 1) * rowHeight;
					boolean topVisible = top > 0 && top < viewHeight;
					boolean bottomVisible = bottom > 0 && bottom < viewHeight;
					if (topVisible || bottomVisible) {
						for (int j = 0; j < 7; j++) {
							float left = j * columnWidth;
							float right = (j + 1) * columnWidth;
							cells[i * 7 + j].drawDay(canvas, left, top, right, bottom);
						}
						if (decorator != null && decorator.drawDividers() && top < viewHeight && top > headerHeight) {
							canvas.drawLine(bounds.left, top - 1, bounds.right, top - 1, dividerPaint);
						}
					}
				}
			}
			
			/**
			 * Works on a midnight copy, so later shifts never touch the caller's object and day
			 * arithmetic stays at whole days.
			 */
			public void setCalendar(Calendar calendar) {
				this.calendar = (Calendar) calendar.clone();
				this.calendar.set(Calendar.HOUR_OF_DAY, 0);
				this.calendar.set(Calendar.MINUTE, 0);
				this.calendar.set(Calendar.SECOND, 0);
				this.calendar.set(Calendar.MILLISECOND, 0);
				updateCells();
			}
			
			public MonthView getAdjacentMonth(int offset) {
				Calendar c = (Calendar) calendar.clone();
				c.add(Calendar.MONTH, offset);
				return new MonthView(c);
			}
			
			/**
			 * Returns true only if a cell consumed the tap, either through the listener or by
			 * scrolling. An unhandled tap on a cell of the shown month returns false.
			 */
			public boolean onClick(float touchX, float touchY) {
				boolean ret = false;
				if (bounds != null && bounds.contains(touchX, touchY)) {
					for (int i = 0; i < dayCount; i++) {
						if (cells[i].onClick(touchX, touchY)) {
							ret = true;
							break;
						}
					}
				}
				return ret;
			}
		
			class DayCell {
				private Calendar date;		// 当前日期
				private RectF bounds;		// 日期矩形边界
				private int index;			// 日期格子序数（从日历表格左上角从左往右，从上到下依次计数）
				
				public DayCell(int index) {
					this.bounds = new RectF();
					this.index = index;
					updateDate();
				}
				
				/**
				 * Date = 1st of the month + (index - firstDayOffset) days. Example: with the 1st
				 * on a Wednesday (offset 3), index 0 is the Sunday three days before the 1st, in
				 * the previous month.
				 */
				private void updateDate() {
					if (date == null) {
						date = (Calendar) MonthView.this.calendar.clone();
					} else {
						date.setTimeInMillis(MonthView.this.calendar.getTimeInMillis());
					}
					date.add(Calendar.DATE, index - firstDayOffset);
				}
				
				public void handleTouch(float touchX, float touchY) {
					if (bounds.contains(touchX, touchY)) {
						int month = date.get(Calendar.MONTH);
						int currMonth = months.get(2).calendar.get(Calendar.MONTH);
						// onDateSelected runs only when onDatePreselected returns false. The
						// calendar scrolls only if both return false or there is no listener.
						if (dateListener == null ||
								!dateListener.onDatePreselected((Calendar) date.clone(), month == currMonth)
								&& !dateListener.onDateSelected((Calendar) date.clone(), month == currMonth)) {
							// Months are compared without the year, so a December/January pair is
							// matched separately to keep the scroll direction right across the
							// year boundary.
							if (currMonth - month == 1) {
								scrollToPrevious();
							} else if (currMonth - month == -1) {
								scrollToNext();
							} else if (currMonth == 11 && month == 0) {
								scrollToNext();
							} else if (month == 11 && currMonth == 0) {
								scrollToPrevious();
							}
						}
					}
				}
				
				public boolean onClick(float touchX, float touchY) {
					boolean ret = false;
					if (bounds.contains(touchX, touchY)) {
						int month = date.get(Calendar.MONTH);
						int currMonth = months.get(2).calendar.get(Calendar.MONTH);
						if (dateListener == null || 
								!dateListener.onDateSelected((Calendar) date.clone(), month == currMonth)) {
							if (currMonth - month == 1) {
								scrollToPrevious();
							} else if (currMonth - month == -1) {
								scrollToNext();
							} else if (currMonth == 11 && month == 0) {
								scrollToNext();
							} else if (month == 11 && currMonth == 0) {
								scrollToPrevious();
							} else {
								return ret;
							}
						}
						ret = true;
					}
					return ret;
				}
				
				/**
				 * The background is filled before the decorator runs, so a decorator that handles
				 * the day draws on top of it. isScrolling is true whenever the offset is not zero.
				 */
				public void drawDay(Canvas canvas, float left, float top, float right, float bottom) {
					bounds.set(left, top, right, bottom);
					boolean currMonthCell = date.get(Calendar.MONTH) == months.get(2).calendar.get(Calendar.MONTH);
					canvas.drawRect(bounds, currMonthCell ? selectedMonthPaint : otherMonthPaint);
					boolean handled = decorator == null ? false : decorator.onDrawDay(canvas, date, bounds, currMonthCell, scrollOffset != 0);
					if (!handled) {
						String dayText = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
						Paint textPaint = currMonthCell ? selectedTextPaint : otherTextPaint;
						float textWidth = textPaint.measureText(dayText);
						float x = bounds.left + (bounds.width() - textWidth) / 2;
						float y = bounds.top + (bounds.height() + textPaint.getTextSize()) / 2;
						canvas.drawText(dayText, x, y, textPaint);
					}
				}
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Sizes are recomputed on every frame from the canvas. The row height is a sixth of
			// the grid, while a month shows at most five rows.
			viewWidth = canvas.getWidth();
			viewHeight = canvas.getHeight();
			if (decorator != null) {
				float hh = decorator.getHeaderHeight();
				if (hh > 0) {
					headerHeight = hh;
				}
			}
			gridHeight = canvas.getHeight() - headerHeight;
			columnWidth = viewWidth / 7;
			rowHeight = gridHeight / 6;
			RectF bounds = new RectF(0, headerHeight, viewWidth, viewHeight);
			// Clipping to the grid keeps months that are scrolled above the top out of the header
			// area. The header is drawn after the months and outside the clip.
			canvas.save();
			canvas.clipRect(bounds);
			drawMonths(canvas, bounds);
			canvas.restore();
			if (decorator != null && decorator.drawDividers()) { // 绘制列间分隔线
				for (int i = 1; i < 7; i++) {
					canvas.drawLine(i * columnWidth, headerHeight, i * columnWidth, canvas.getHeight(), dividerPaint);
				}
			}
			drawWeekHeader(canvas, new RectF(0, 0, viewWidth, headerHeight));
		}

		
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Converts the fling speed to px/ms. It only adjusts a roll that settleScroll already
			// chose on ACTION_UP: a faster fling in the same direction adopts the fling speed, and
			// a fling the opposite way turns it into a spring back.
			float maxVelocity = gridHeight / 500f;
			velocityY = velocityY / 1000;
			if (scrollState == 1) {
				if (velocityY < -maxVelocity) {
					scrollVelocity = velocityY;
				} else if (velocityY > 0) {
					scrollVelocity = maxVelocity;
					scrollState = 0;
				}
			} else if (scrollState == -1) {
				if (velocityY < 0) {
					scrollVelocity = -maxVelocity;
					scrollState = 0;
				} else if (velocityY > maxVelocity) {
					scrollVelocity = velocityY;
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			// Passes the long press to each month, and each one ignores touches outside its own
			// bounds.
			Log.e("CalendarView", "onLongPress");
			for (MonthView m : months) {
				m.handleTouch(event.getX(), event.getY());
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Decides the direction once per gesture: vertical if |dy/dx| > 2. A dx of 0 gives an
			// infinite ratio and counts as vertical.
			if (isVerticalScroll == null && Math.abs(e2.getY() - e1.getY()) >= touchSlop) {
				isVerticalScroll = Math.abs((e2.getY() - e1.getY()) / (e2.getX() - e1.getX())) > 2;
			}
			if (isVerticalScroll == Boolean.TRUE) {
				// The offset is the total vertical travel since the gesture began, not a running
				// sum of the distance arguments.
				scrollOffset = (int) (e2.getY() - e1.getY());
				invalidate();
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
			Log.e("CalendarView", "onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			Log.e("CalendarView", "onSingleTapUp");
			boolean ret = false;
			for (MonthView m : months) {
				if (m.onClick(event.getX(), event.getY())) {
					ret = true;
					break;
				}
			}
			return ret;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// settleScroll runs before the detector sees ACTION_UP. This way onFling, which fires
			// on that same event, finds the roll direction already set.
			if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				settleScroll();
			}
			return gestureDetector.onTouchEvent(event);
		}

		/**
		 * Each frame moves by velocity × 40 ms. When the offset passes the height of the month
		 * crossing the grid top, the window rotates and the offset resets to 0.
		 */
		class ScrollTask implements Runnable {
			int frameDelay = 40;
			@Override
			public void run() {
				// Each case adds velocity × 40 ms to the offset and reposts itself until it
				// reaches its limit. Reaching the limit sets the idle state -2, so nothing is
				// reposted.
				switch (scrollState) {
				case -1: // 上一个月滚进滚出边界
					scrollOffset += scrollVelocity * frameDelay;
					// Rotation example: for Mar through Jul with May shown, Jul is shifted by -5
					// to Feb and inserted at the front. The window becomes Feb through Jun, with
					// April shown.
					if (scrollOffset >= months.get(1).getWeekCount() * rowHeight) {
						MonthView mn = months.remove(4); // 移除最下侧的一个月
						mn.shiftMonth(-5);
						months.add(0, mn);
						scrollOffset = 0;
						scrollState = -2;
						if (dateListener != null) {
							dateListener.onDateChanged((Calendar) months.get(2).calendar.clone());
						}
					} else {
						handler.postDelayed(scrollTask, frameDelay);
					}
					invalidate();
					break;
				case 0: // 回弹到当前月份
					scrollOffset += scrollVelocity * frameDelay;
					// Stops once the offset crosses zero in the direction of travel, then pins it
					// to exactly 0.
					if (scrollVelocity < 0 && scrollOffset < 0 || scrollVelocity > 0 && scrollOffset > 0) {
						scrollOffset = 0;
						scrollState = -2;
					} else {
						handler.postDelayed(scrollTask, frameDelay);
					}
					invalidate();
					break;
				case 1: // 下一个月滚进滚出边界
					scrollOffset += scrollVelocity * frameDelay;
					// The limit is the height of the shown month, which is the amount it must move
					// up before index 3 reaches the grid top.
					if (scrollOffset < -months.get(2).getWeekCount() * rowHeight) {
						MonthView m0 = months.remove(0);
						m0.shiftMonth(5);
						months.add(m0);
						scrollOffset = 0;
						scrollState = -2;
						if (dateListener != null) {
							dateListener.onDateChanged((Calendar) months.get(2).calendar.clone());
						}
					} else {
						handler.postDelayed(scrollTask, frameDelay);
					}
					invalidate();
					break;
				}
			}
		}
	}

	
	
	
	
	/**
	 * Returning true from onDrawWeekHeader or onDrawDay replaces the default text drawing.
	 * getHeaderHeight is read on every draw, and a value of 0 or less keeps the current header
	 * height. drawDividers turns on the header line, the row lines and the column lines.
	 */
	public interface DayDecorator {
		/**
		 * 绘制日历表头元素
		 * 
		 * @param hearderRect 表头矩形范围
		 * @return 是否绘制成功
		 */
		boolean onDrawWeekHeader(Canvas canvas, RectF hearderRect);
		/**
		 * @param canvas 用于绘制的canvas对象
		 * @param date 日期
		 * @param rect 日期格子矩形范围
		 * @param isCurrentMonth 是否是当前显示月份
		 * @param isScrolling 是否正在滚动
		 * @return 是否绘制成功
		 */
		boolean onDrawDay(Canvas canvas, Calendar date, RectF rect, boolean isCurrentMonth, boolean isScrolling);
		/**
		 * @return 表头高度
		 */
		float getHeaderHeight();
		/**
		 * 是否绘制分隔线
		 */
		boolean drawDividers();
	}

	/**
	 * 日期选中回调
	 */
	public interface OnDateSelectedListener {
		/**
		 * 点击日期
		 * 
		 * @param calendar 日期
		 * @param currMonth 是否为当前显示月份中的日期
		 * @return 是否处理了该事件
		 */
		boolean onDateSelected(Calendar calendar, boolean currMonth);
		/**
		 * 长按日期
		 * 
		 * @param calendar 日期
		 * @param currMonth 是否为当前显示月份中的日期
		 * @return 是否处理了该事件
		 */
		boolean onDatePreselected(Calendar calendar, boolean currMonth);
		/**
		 * 当前日期改变
		 * @param cal 当前日期
		 */
		void onDateChanged(Calendar cal);
	}
}
