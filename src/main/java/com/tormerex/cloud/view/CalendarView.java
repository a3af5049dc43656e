/*
 * Draws a Monday-first month calendar with a weekday header and lets the user drag vertically
 * between months. Five Month objects sit in a list, with the shown month at index 2 and two
 * neighbours on each side. Each frame stacks them around the grid top, shifted by the
 * OffsetScroller offset. A finished drag, or a tap on a day from an adjacent month, sets
 * pendingAction and starts the animator. When the animation ends, slidePrevious or slideNext moves
 * the farthest Month to the opposite end, so index 2 stays the current month, while touches also
 * flow through each Month to its DayCells, which report to the listeners.
 */
package com.tormerex.cloud.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.tormerex.cloud.app.App;
import com.tormerex.core.chart.OffsetScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends View
        implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Header labels in Monday-to-Sunday order, matching the Monday-based firstDayOffset computed
     * in Month.layoutDays.
     */
    public static final String[] WEEK_NAMES = new String[]{"一", "二", "三", "四", "五", "六", "日"};

    private boolean scrollable = true;

    /**
     * Set in init to three times the system slop; until vertical travel reaches it, onScroll
     * leaves the drag direction undecided.
     */
    private int touchSlop;
    /**
     * Canvas size, refreshed at the start of every onDraw and also used by Month.draw to skip
     * off-screen rows.
     */
    private float viewHeight, viewWidth;
    private float weekHeight;
    /**
     * Height of the area below the weekday row; rowHeight is a sixth of it, so six week rows would
     * fill the grid.
     */
    private float gridHeight;
    private float dayWidth, rowHeight;
    /**
     * Holds five consecutive months in order in the shown code: index 2 is the current month, 0
     * and 1 come before it, 3 and 4 after it.
     */
    private List<Month> months = new ArrayList<>();
    private Paint blankPaint = new Paint();
    private Paint selectedBgPaint = new Paint();
    private Paint weekTextPaint = new Paint();
    private Paint selectedTextPaint = new Paint();
    private Paint dayTextPaint = new Paint();
    private Paint linePaint = new Paint();
    private CalendarListener calendarListener;
    private DayTouchListener dayTouchListener;
    /**
     * Millis of the date last reported to dayTouchListener, shared by all cells so that repeated
     * MOVE events on one day are dropped.
     */
    private long lastClickTime;
    private DrawListener drawListener;
    /**
     * Vertical shift applied to all five months; a positive value moves them down and reveals the
     * previous month.
     */
    private OffsetScroller offsetScroller = new OffsetScroller();
    private Handler handler = new Handler();
    /**
     * Runs from 0 to 1 over 100 ms; its fractions go to offsetScroller.applyFraction, and its end
     * carries out pendingAction.
     */
    private ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    private int pendingAction = -2;//0代表保持原样，-1代表上一个月，1代表下一个月，-2表示空闲
    /**
     * Null until a drag passes touchSlop, then fixed for that gesture; reset on UP, CANCEL and in
     * each animateTo method.
     */
    private Boolean verticalScroll;
    private GestureDetector gestureDetector;

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void drawWeekRow(Canvas canvas, RectF r) {
        // A listener returning true from onWeekDraw replaces the default labels, but the bottom
        // divider is still drawn when showLine is true.
        boolean custom = drawListener != null && drawListener.onWeekDraw(canvas, r, WEEK_NAMES);
        if (!custom) {
            // Each label is centred in one seventh of the width; the baseline at (weekHeight +
            // textSize) / 2 puts it near the middle, e.g. a 90 px row with 39 px text gives 64.5.
            float dw = r.width() / WEEK_NAMES.length;
            for (int i = 0; i < WEEK_NAMES.length; i++) {
                float x = i * dw;
                float tw = weekTextPaint.measureText(WEEK_NAMES[i]);
                x += (dw - tw) / 2;
                float y = (weekHeight + weekTextPaint.getTextSize()) / 2;
                canvas.drawText(WEEK_NAMES[i], x, y, weekTextPaint);
            }
        }
        if (drawListener != null && drawListener.showLine()) {
            canvas.drawLine(r.left, r.bottom, r.right, r.bottom, linePaint);
        }
    }

    private void drawMonthRows(Canvas canvas, RectF cr) {
        // This local array shadows the gridHeight field, and its five slots match the five months.
        float[] gridHeight = new float[5];
        for (int i = 0; i < months.size(); i++) {
            gridHeight[i] = rowHeight * months.get(i).getWeekCount();
        }
        float top, bottom;
        // Months stack with no gaps: index 2 starts at the grid top, 1 and 0 sit above it, 3 and 4
        // below. With 100 px rows and week counts 4,5,5,4,5, the tops are -900, -500, 0, 500 and
        // 900 relative to cr.top, all plus the offset.
        for (int i = 0; i < months.size(); i++) {
            if (i == 0) {
                top = cr.top - gridHeight[0] - gridHeight[1] + offsetScroller.getOffset();
            } else if (i == 1) {
                top = cr.top - gridHeight[1] + offsetScroller.getOffset();
            } else if (i == 2) {
                top = cr.top + offsetScroller.getOffset();
            } else if (i == 3) {
                top = cr.top + gridHeight[2] + offsetScroller.getOffset();
            } else if (i == 4) {
                top = cr.top + gridHeight[2] + gridHeight[3] + offsetScroller.getOffset();
            } else top = 0;
            bottom = top + gridHeight[i];
            // The rect passed here becomes the Month's bounds for hit-testing taps, touches and
            // long presses.
            months.get(i).draw(canvas, new RectF(cr.left, top, cr.right, bottom));
        }
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Called by every constructor; it wires up the animator, the paints and the starting five
     * months around the current date.
     */
    public void init(Context context) {
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                offsetScroller.applyFraction(percent);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The offset goes back to 0 before any slide, so the rotated list is drawn at
                // rest; a pendingAction of 0 or -2 only redraws and marks the view idle.
                offsetScroller.setOffset(0, false);
                if (pendingAction == -1) {
                    slidePrevious();
                } else if (pendingAction == 1) {
                    slideNext();
                } else {
                    invalidate();
                    pendingAction = -2;
                }
            }
        });

        gestureDetector = new GestureDetector(this);
        // Tripled, so a drag must travel further before onScroll fixes its direction.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
        setOnTouchListener(this);
        // 30 dp by default; a DrawListener that returns a positive getWeekHeight overrides it in
        // onDraw.
        weekHeight = getResources().getDisplayMetrics().density * 30;
        float textSize = 13 * App.getInstance().getScreenDensity();
        weekTextPaint.setTextSize(textSize);
        weekTextPaint.setAntiAlias(true);
        weekTextPaint.setColor(Color.parseColor("#333333"));

        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#ebebeb"));

        selectedBgPaint.setColor(0xffffffff);
        blankPaint.setColor(Color.parseColor("#f6f6f6"));

        selectedTextPaint.setTextSize(textSize);
        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setColor(Color.parseColor("#333333"));

        dayTextPaint.setTextSize(textSize);
        dayTextPaint.setAntiAlias(true);
        dayTextPaint.setColor(Color.parseColor("#666666"));

        // The neighbours are built from clones of this month, so all five start on the 1st of
        // consecutive months.
        Month month = new Month(Calendar.getInstance());
        months.add(month.createOffsetMonth(-2));
        months.add(month.createOffsetMonth(-1));
        months.add(month);
        months.add(month.createOffsetMonth(1));
        months.add(month.createOffsetMonth(2));

        // A constructor reaches this point before any listener can be set, so it only fires if
        // init is called again later.
        if (calendarListener != null) {
            calendarListener.onMonthShow((Calendar) months.get(2).calendar.clone());
        }
    }

    /**
     * Unlike setCalendarListener, this reports the current month only when initial is true.
     */
    public void setListener(CalendarListener l, boolean initial) {
        calendarListener = l;
        if (initial && calendarListener != null) {
            calendarListener.onMonthShow((Calendar) months.get(2).calendar.clone());
        }
    }

    /**
     * The argument itself is advanced and ends two months past its input, while each Month keeps
     * its own clone. For example, passing March fills January through May and leaves the argument
     * at May.
     */
    public void setMonth(Calendar calendar) {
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

        if (calendarListener != null) {
            calendarListener.onMonthShow((Calendar) months.get(2).calendar.clone());
        }

        invalidate();
    }

    /**
     * The last Month is reused as the new first one; shifting it back five months places it just
     * before the old index 0. For example, Jan..May with March current becomes Dec..Apr with
     * February current.
     */
    public void slidePrevious() {
        Month month = months.remove(4);
        month.shiftMonths(-5);
        months.add(0, month);
        offsetScroller.setOffset(0, false);
        pendingAction = -2;
        if (calendarListener != null) {
            calendarListener.onMonthShow((Calendar) months.get(2).calendar.clone());
        }
        invalidate();
    }

    /**
     * Mirror of slidePrevious: the first Month moves forward five months to the end, so index 2
     * advances by one month.
     */
    public void slideNext() {
        Month month = months.remove(0);
        month.shiftMonths(5);
        months.add(month);
        offsetScroller.setOffset(0, false);
        pendingAction = -2;
        if (calendarListener != null) {
            calendarListener.onMonthShow((Calendar) months.get(2).calendar.clone());
        }
        invalidate();
    }

    /**
     * Ending a running animation first fires onAnimationEnd, which may apply an earlier pending
     * slide. This call then starts from a quarter-grid offset, and pendingAction -1 makes the end
     * call slidePrevious.
     */
    public void animateToPrevious() {
        if (animator.isRunning()) animator.end();
        offsetScroller.setOffset((int) (gridHeight / 4), true);
        verticalScroll = null;
        pendingAction = -1;
        animator.start();
    }

    /**
     * Same as animateToPrevious but with a negative offset, and it ends in slideNext.
     */
    public void animateToNext() {
        if (animator.isRunning()) animator.end();
        offsetScroller.setOffset(-(int) (gridHeight / 4), true);
        verticalScroll = null;
        pendingAction = 1;
        animator.start();
    }

    /**
     * Returns a clone, so callers cannot move the month shown at index 2.
     */
    public Calendar getCurCalendar() {
        return (Calendar) months.get(2).calendar.clone();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true lets the GestureDetector go on to report scroll, fling, tap and long
        // press for this gesture.
        Log.e("CalendarView", "onDown");
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes are recomputed every frame, so the thresholds in onTouch and onFling use the most
        // recently drawn size.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        if (drawListener != null) {
            float h = drawListener.getWeekHeight();
            if (h > 0) weekHeight = h;
        }
        // For example, an 800 px canvas with a 90 px weekday row leaves a 710 px grid and rows
        // about 118 px high.
        gridHeight = canvas.getHeight() - weekHeight;
        dayWidth = viewWidth / 7;
        rowHeight = gridHeight / 6;

        RectF cr = new RectF(0, weekHeight, viewWidth, viewHeight);
        // Clipping to the grid stops months shifted upward from painting over the weekday row,
        // which is drawn last.
        canvas.save();
        canvas.clipRect(cr);
        drawMonthRows(canvas, cr);
        canvas.restore();

        if (drawListener != null && drawListener.showLine()) {
            // Six vertical dividers between the seven columns, drawn over the grid area only.
            for (int i = 1; i < 7; i++) {
                canvas.drawLine(dayWidth * i, weekHeight, dayWidth * i, canvas.getHeight(), linePaint);
            }
        }

        drawWeekRow(canvas, new RectF(0, 0, viewWidth, weekHeight));
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.e("CalendarView", "onFling");
        if (scrollable) {
            float limit = gridHeight / 500;
            velocityY /= 1000;
            // onTouch runs before the detector, so pendingAction already holds the drag's decision
            // for this UP. A fling against that direction resets it to 0, which keeps
            // onAnimationEnd from sliding.
            if (pendingAction == 1) {
                //向上投掷
                if (!(velocityY < -limit) && velocityY > 0) {
                    pendingAction = 0;
                    offsetScroller.setOffset(0, true);
                }
            } else if (pendingAction == -1) {
                //向下投掷
                if (velocityY < 0) {
                    pendingAction = 0;
                    offsetScroller.setOffset(0, true);
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.e("CalendarView", "onLongPress");
        // Each Month checks its own bounds, so only the month under the finger reacts.
        for (Month month : months) {
            month.handleLongPress(e.getX(), e.getY());
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.e("CalendarView", "onScroll");
        if (!scrollable) return false;
        // The direction is decided once per gesture, as vertical when the travel is more than
        // twice as steep as it is wide. For example, dy 60 and dx 20 give 3; a dx of 0 gives an
        // infinite ratio, which also counts as vertical.
        if (verticalScroll == null && Math.abs(e2.getY() - e1.getY()) >= touchSlop) {
            verticalScroll = Math.abs((e2.getY() - e1.getY()) / (e2.getX() - e1.getX())) > 2;
        }
        // Comparing with Boolean.TRUE also rules out null, and an autoboxed true is that same
        // cached instance.
        if (verticalScroll == Boolean.TRUE) {
            // The offset is the total travel since ACTION_DOWN, not the step distance, so the
            // months follow the finger directly.
            offsetScroller.setOffset((int) (e2.getY() - e1.getY()), false);
            invalidate();
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.e("CalendarView", "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.e("CalendarView", "onSingleTapUp");
        // Stops at the first month whose day consumes the tap; a current-month day with no
        // consuming listener returns false and the search goes on.
        for (Month month : months) {
            if (month.handleTap(e.getX(), e.getY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.e("CalendarView", "onTouch" + event.getAction());

        // Every event goes first to the month under it, so a DayTouchListener also sees DOWN, MOVE
        // and UP during drags.
        for (Month month : months) {
            if (month.dispatchTouch(event.getAction(), event.getX(), event.getY())) {
                break;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            verticalScroll = null;
            // Dragging past a fifth of the grid commits a month change, e.g. 120px on a 600px
            // grid. The target offset is the height of the month crossing the grid's top edge.
            if (offsetScroller.getOffset() >= gridHeight / 5) {
                pendingAction = -1;
                offsetScroller.setOffset((int) (months.get(1).getWeekCount() * rowHeight), true);
            } else if (offsetScroller.getOffset() <= -gridHeight / 5) {
                pendingAction = 1;
                offsetScroller.setOffset((int) (-months.get(2).getWeekCount() * rowHeight), true);
            } else {
                // Short drags spring back: a pendingAction of 0 makes onAnimationEnd only redraw.
                pendingAction = 0;
                offsetScroller.setOffset(0, true);
            }
            animator.start();
        }
        // The detector runs after the decision above, so onFling and onSingleTapUp can still
        // change pendingAction.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Reports the current month right away to a non-null listener.
     */
    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
        if (calendarListener != null) {
            calendarListener.onMonthShow((Calendar) months.get(2).calendar.clone());
        }
    }

    public void setDayTouchListener(DayTouchListener dayTouchListener) {
        this.dayTouchListener = dayTouchListener;
    }

    public void setDrawListener(DrawListener listener) {
        drawListener = listener;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Hooks for custom drawing: a draw method returning true suppresses the default drawing of
     * that element, and showLine switches all divider lines.
     */
    public interface DrawListener {

        /**
         * A value of 0 or less keeps the default weekday-row height.
         */
        float getWeekHeight();

        boolean onWeekDraw(Canvas canvas, RectF dst, String[] weekdays);

        /**
         * animating is true whenever the scroll offset is non-zero, during a drag as well as
         * during an animation.
         */
        boolean onDayDraw(Canvas canvas, Calendar calendar, RectF dst, boolean selectedMonth, boolean animating);

        boolean showLine();
    }

    public interface CalendarListener {

        /**
         * 日期被点击
         *
         * @param calendar      日期
         * @param inCurrentPage 是否是本月页面
         * @return true代表已经处理，拦截；false代表事件继续传递默认处理
         */
        boolean onDayClick(Calendar calendar, boolean inCurrentPage);

        /**
         * 日期被长按
         *
         * @param calendar      日期
         * @param inCurrentPage 是否是本月页面
         * @return true代表已经处理，拦截；false代表事件继续传递默认处理
         */
        boolean onDayLongClick(Calendar calendar, boolean inCurrentPage);

        /**
         * Receives a copy of the 1st of the month at index 2 whenever the shown month changes and
         * when a listener is registered.
         */
        void onMonthShow(Calendar calendar);
    }

    public interface DayTouchListener {
        /**
         * time is the touched day's midnight in millis; MOVE events over the same day are reported
         * only once.
         */
        void onDayTouch(int action, long time, boolean selectedMonth);
    }

    /**
     * One page of whole Monday-first weeks; its calendar is pinned to midnight on the 1st of the
     * month.
     */
    class Month {

        private Calendar calendar;
        /**
         * 35 cells cover the largest page: (6 + 31) / 7 = 5 weeks.
         */
        private DayCell[] days;

        private int dayCount;
        private int weekCount;
        /**
         * Days from Monday back to the 1st, from 0 to 6, e.g. 2 when the month starts on a
         * Wednesday.
         */
        private int firstDayOffset;
        /**
         * Set by draw and null until the first frame, so hit tests before then return false.
         */
        private RectF bounds;

        public Month(Calendar calendar) {
            days = new DayCell[35];
            setCalendar(calendar);
        }

        private void layoutDays() {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so a Sunday gives -1, which wraps to
            // 6.
            firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (firstDayOffset < 0)
                firstDayOffset += 7;
            dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // 最后不满一周的部分由下一个月的第一行显示
            weekCount = (firstDayOffset + dayCount) / 7;
            // From here on, dayCount counts the cells drawn, not the days in the month.
            dayCount = weekCount * 7;
            for (int i = 0; i < dayCount; i++) {
                // Cells are created once and reused after shifts; only their dates are refreshed.
                if (days[i] == null) {
                    days[i] = new DayCell(i);
                } else {
                    days[i].refreshDate();
                }
            }
        }

        public int getWeekCount() {
            return weekCount;
        }

        /**
         * 根据偏移量,挪动月份，向前（未来）或向后（过去）
         */
        public void shiftMonths(int offset) {
            // calendar stays on the 1st, so adding months never overflows the day of the month.
            calendar.add(Calendar.MONTH, offset);
            layoutDays();
        }

        public void draw(Canvas canvas, RectF r) {
            bounds = r;
            for (int row = 0; row < weekCount; row++) {
                float top = r.top + row * rowHeight;
                float bottom = r.top + (row + 1) * rowHeight;
                // Rows wholly outside the view are skipped, and the canvas clip hides any part
                // that lies over the weekday row.
                if ((top > 0 && top < viewHeight) || (bottom > 0 && bottom < viewHeight)) {
                    for (int col = 0; col < 7; col++) {
                        float left = col * dayWidth;
                        float right = (col + 1) * dayWidth;
                        days[row * 7 + col].draw(canvas, left, top, right, bottom);
                    }
                    // The separator above a row is drawn only when the row starts below the
                    // weekday row.
                    if (drawListener != null && drawListener.showLine() && top < viewHeight && top > weekHeight) {
                        canvas.drawLine(r.left, top - 1, r.right, top - 1, linePaint);
                    }
                }
            }
        }

        public void setCalendar(Calendar calendar) {
            // Cloned before being set to midnight, so the caller's Calendar is left unchanged.
            this.calendar = (Calendar) calendar.clone();
            this.calendar.set(Calendar.HOUR_OF_DAY, 0);
            this.calendar.set(Calendar.MINUTE, 0);
            this.calendar.set(Calendar.SECOND, 0);
            this.calendar.set(Calendar.MILLISECOND, 0);
            layoutDays();
        }

        public boolean handleTap(float x, float y) {
            if (bounds == null || !bounds.contains(x, y))
                return false;
            // Only cells laid out for this month are checked; cells beyond dayCount may still hold
            // dates from an earlier, longer layout.
            for (int i = 0; i < dayCount; i++) {
                DayCell day = days[i];
                if (day.onTap(x, y)) {
                    return true;
                }
            }
            return false;
        }

        public boolean dispatchTouch(int action, float x, float y) {
            if (bounds == null || !bounds.contains(x, y))
                return false;
            for (int i = 0; i < dayCount; i++) {
                DayCell day = days[i];
                // A true result ends the search here and, in onTouch, across the other months too.
                if (day.onTouchAt(action, x, y)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds a separate Month from a clone and leaves this one unchanged.
         */
        public Month createOffsetMonth(int offset) {
            Calendar c = (Calendar) calendar.clone();
            c.add(Calendar.MONTH, offset);
            return new Month(c);
        }

        public void handleLongPress(float x, float y) {
            if (bounds == null || !bounds.contains(x, y))
                return;
            // Every cell is asked, but only the one whose bounds contain the point acts.
            for (int i = 0; i < dayCount; i++) {
                days[i].onLongPressAt(x, y);
            }
        }

        /**
         * One grid position; index 0 is the Monday on or before the 1st.
         */
        class DayCell {

            private int index;
            private Calendar date;
            private RectF bounds = new RectF();

            public DayCell(int index) {
                this.index = index;
                refreshDate();
            }

            private void refreshDate() {
                if (date == null) {
                    date = (Calendar) calendar.clone();
                } else {
                    date.setTimeInMillis(calendar.getTimeInMillis());
                }
                // For example, with firstDayOffset 2, index 0 is two days before the 1st and index
                // 2 is the 1st itself.
                date.add(Calendar.DAY_OF_MONTH, index - firstDayOffset);
            }

            public void draw(Canvas canvas, float left, float top, float right, float bottom) {
                bounds.set(left, top, right, bottom);
                // Only month numbers are compared; the cells span at most six consecutive months,
                // so none of the others repeats the current month's number.
                boolean curMonth = date.get(Calendar.MONTH) == months.get(2).calendar.get(Calendar.MONTH);
                canvas.drawRect(bounds, curMonth ? selectedBgPaint : blankPaint);
                // A DrawListener returning true takes over the cell after its background has
                // already been filled.
                if (drawListener != null && drawListener.onDayDraw(canvas, date, bounds, curMonth, offsetScroller.getOffset() != 0)) {
                    return;
                }
                String text = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
                Paint p = curMonth ? selectedTextPaint : dayTextPaint;
                float textSize = p.measureText(text);
                // Centred horizontally, with the baseline half the text size below the cell's
                // middle.
                canvas.drawText(text, bounds.left + (bounds.width() - textSize) / 2,
                        bounds.top + (bounds.height() + p.getTextSize()) / 2,
                        p);
            }

            public boolean onTap(float x, float y) {
                if (bounds.contains(x, y)) {
                    int month = date.get(Calendar.MONTH);
                    int curMonth = months.get(2).calendar.get(Calendar.MONTH);
                    if (calendarListener != null) {
                        // A listener returning true consumes the tap and suppresses paging.
                        if (calendarListener.onDayClick((Calendar) date.clone(),
                                month == curMonth)) {
                            return true;
                        }
                    }
                    // A day from the month just before or after pages the calendar toward it; the
                    // January/December checks cover the year wrap, where the month numbers differ
                    // by 11.
                    if (curMonth - month == 1 || (curMonth == Calendar.JANUARY && month == Calendar.DECEMBER)) {
                        animateToPrevious();
                    } else if (curMonth - month == -1 || (curMonth == Calendar.DECEMBER && month == Calendar.JANUARY)) {
                        animateToNext();
                    } else return false;
                    return true;
                } else {
                    return false;
                }
            }

            public boolean onTouchAt(int action, float x, float y) {
                if (bounds.contains(x, y)) {
                    int month = date.get(Calendar.MONTH);
                    int curMonth = months.get(2).calendar.get(Calendar.MONTH);
                    if (dayTouchListener != null) {
                        //同一个日期上的移动事件不重复回调
                        if (lastClickTime != date.getTimeInMillis() || action != MotionEvent.ACTION_MOVE) {
                            lastClickTime = date.getTimeInMillis();
                            dayTouchListener.onDayTouch(action, lastClickTime, month == curMonth);
                        }
                    }
                    // Returns true for the cell under the point even without a listener, which
                    // ends the search in onTouch.
                    return true;
                } else {
                    return false;
                }
            }

            public void onLongPressAt(float x, float y) {
                if (bounds.contains(x, y)) {
                    int month = date.get(Calendar.MONTH);
                    int curMonth = months.get(2).calendar.get(Calendar.MONTH);
                    if (calendarListener != null) {
                        // The long-click callback goes first; if it is unhandled, the same date is
                        // offered to onDayClick before the default paging.
                        if (calendarListener.onDayLongClick((Calendar) date.clone(),
                                month == curMonth)) {
                            return;
                        }
                        if (calendarListener.onDayClick((Calendar) date.clone(),
                                month == curMonth)) {
                            return;
                        }
                    }
                    if (curMonth - month == 1 || (curMonth == Calendar.JANUARY && month == Calendar.DECEMBER)) {
                        animateToPrevious();
                    } else if (curMonth - month == -1 || (curMonth == Calendar.DECEMBER && month == Calendar.JANUARY)) {
                        animateToNext();
                    }
                }
            }
        }
    }
}
