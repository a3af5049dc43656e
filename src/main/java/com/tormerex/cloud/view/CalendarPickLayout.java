/*
 * A pop-up calendar that picks one day with a tap, or several days through taps and long-press
 * drags. It is the DrawListener for its CalendarView and paints each day cell and the week header.
 * The painting reads the selection state kept here: selectedDays, selectedDayText, and the drag
 * anchors rangeStart and rangeEnd. In single mode a tap asks SingleCalendarListener for approval
 * and hides the view if approved. multiView turns on multi mode and locks scrolling. OK then
 * passes the sorted days to MultiCalendarListener, and cancel clears them. Tapping the layout
 * itself cancels multi mode and hides the view.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 单选/多选日历
 */
public class CalendarPickLayout extends LinearLayout implements View.OnClickListener, CalendarView.DrawListener {
    private int themeColor;
    private Paint bgPaint = new Paint();
    private Paint dayPaint = new Paint();
    private Paint weekPaint = new Paint();
    private Paint circlePaint = new Paint();
    /**
     * Days picked in multi mode. contains and remove rely on Calendar.equals, which matches only
     * the same instant with the same calendar settings.
     */
    private List<Calendar> selectedDays = new ArrayList<>();
    private TextView curMonthView;
    private View lastView, nextView, okView, multiView, cancelView, rootLayout, calendarLayout;
    private CalendarView calendarView;
    private boolean multiSelectMode;
    /**
     * Anchors of a long-press drag in epoch millis; 0 means no drag. onDayLongClick sets both,
     * touches move rangeEnd, and ACTION_UP clears them.
     */
    private long rangeStart, rangeEnd;
    private Vibrator vibrator;
    /**
     * yyyy-MM-dd strings that onDayDraw compares with each cell's date to mark today and the
     * chosen day.
     */
    private String todayText;
    private String selectedDayText;
    private float density;
    private SingleCalendarListener singleListener;
    private MultiCalendarListener multiListener;

    public CalendarPickLayout(Context context) {
        super(context);
        initView();
    }

    public CalendarPickLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CalendarPickLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        density = getResources().getDisplayMetrics().density;
        LayoutInflater.from(getContext()).inflate(R.layout.view_calendar_pick_layout, this);
        rootLayout = findViewById(R.id.rootLayout);
        // Today comes from the device clock, while the month header below uses TimeManager's
        // server time.
        todayText = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        selectedDayText = todayText;
        dayPaint.setTextSize(App.getInstance().getScreenDensity() * 18);
        dayPaint.setAntiAlias(true);
        // Reads the themeColor attribute, falling back to black; the TypedArray is recycled once
        // the value is read.
        TypedArray themeAttrs = getContext().getTheme().obtainStyledAttributes(new int[] { R.attr.themeColor });
        themeColor = themeAttrs.getColor(0, Color.BLACK);
        themeAttrs.recycle();
        weekPaint.setTextSize(App.getInstance().getScreenDensity() * 17);
        weekPaint.setAntiAlias(true);
        weekPaint.setColor(Color.BLACK);
        bgPaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        lastView = findViewById(R.id.lastView);
        nextView = findViewById(R.id.nextView);
        curMonthView = findViewById(R.id.curMonthView);
        okView = findViewById(R.id.okView);
        cancelView = findViewById(R.id.cancelView);
        multiView = findViewById(R.id.multiView);
        lastView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        multiView.setOnClickListener(this);
        setOnClickListener(this);
        calendarView = findViewById(R.id.calendarView);
        calendarView.setDrawListener(this);
        calendarLayout = findViewById(R.id.calendarLayout);
        long currentTime = TimeManager.getInstance().getServerTime();
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(currentTime);
        curMonthView.setText(DateUtil.formatTime(currentDate.getTimeInMillis(), "yyyy年MM月"));
        calendarView.setDayTouchListener(new CalendarView.DayTouchListener() {
            @Override
            public void onDayTouch(int state, long time, boolean isMonthDay) {
                // During a drag, every touch event moves the range end to the touched day, so the
                // preview follows the finger.
                if (rangeStart > 0) {
                    rangeEnd = time;
                }
                if (state == MotionEvent.ACTION_UP) {
                    if (rangeEnd > 0) {
                        // Puts the anchors in forward order: dragging from the 10th back to the
                        // 7th gives start 7th, end 10th.
                        if (rangeEnd < rangeStart) {
                            long rangeTemp = rangeStart;
                            rangeStart = rangeEnd;
                            rangeEnd = rangeTemp;
                        }
                        // Steps one calendar day at a time, so days stay aligned across clock changes.
                        Calendar step = Calendar.getInstance();
                        step.setTimeInMillis(rangeStart);
                        // Walks from start to end inclusive, one calendar day per step.
                        for (long i = rangeStart; i <= rangeEnd; step.add(Calendar.DAY_OF_MONTH, 1), i = step.getTimeInMillis()) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(i);
                            // Uses hint=false for range filling. Days the listener refuses are
                            // skipped, and with no multi listener nothing is added.
                            if (multiListener != null && multiListener.canSelectDay(i, false)) {
                                // Removing before adding keeps the list free of duplicates when a
                                // range overlaps days already picked.
                                selectedDays.remove(c);
                                selectedDays.add(c);
                            }
                        }
                    }
                    // Any ACTION_UP ends the drag, with or without a range.
                    rangeStart = rangeEnd = 0;
                }
                calendarView.refresh();
            }
        });
        calendarView.setCalendarListener(new CalendarView.CalendarListener() {
            @Override
            public boolean onDayClick(Calendar day, boolean isMonthDay) {
                // Taps on days outside the shown month change nothing; the result is isMonthDay
                // either way.
                if (isMonthDay) {
                    if (multiSelectMode) {
                        if (selectedDays.contains(day)) {
                            selectedDays.remove(day);
                        } else {
                            if (multiListener != null && multiListener.canSelectDay(day.getTimeInMillis(), true)) {
                                selectedDays.add(day);
                            } else {
                                // A refused day returns without a redraw.
                                return isMonthDay;
                            }
                        }
                        calendarView.refresh();
                    } else {
                        // Single mode needs an approving listener. With no listener set, a tap
                        // does nothing.
                        if (singleListener != null && singleListener.onDaySelected(day)) {
                            selectedDayText = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
                            CalendarPickLayout.this.setVisibility(GONE);
                        }
                    }
                }
                return isMonthDay;
            }

            @Override
            public boolean onDayLongClick(Calendar day, boolean isMonthDay) {
                // A drag starts only in multi mode and only on a day the listener accepts;
                // otherwise this returns false.
                if (multiSelectMode && multiListener != null && multiListener.canSelectDay(day.getTimeInMillis(), true)) {
                    vibrate(100);
                    // Both anchors start on the pressed day, so the preview shows that day at
                    // once.
                    rangeStart = rangeEnd = day.getTimeInMillis();
                    calendarView.refresh();
                    return true;
                }
                return false;
            }

            @Override
            public void onMonthShow(Calendar day) {
                curMonthView.setText(DateUtil.formatTime(day.getTimeInMillis(), "yyyy年MM月"));
            }
        });
    }

    /**
     * Any exception while getting or using the vibrator is printed and ignored. The service is
     * looked up once and cached.
     */
    private void vibrate(long duration) {
        try {
            if (vibrator == null) {
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes dp values and scales them by display density: 16 at density 3 becomes 48 px.
     */
    public void setRootPadding(int left, int top, int right, int bottom) {
        rootLayout.setPadding((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
    }

    @Override
    public void onClick(View view) {
        if (view == lastView) {
            calendarView.animateToPrevious();
        } else if (view == nextView) {
            calendarView.animateToNext();
        } else if (view == okView) {
            // OK always leaves multi mode and restores the buttons, then checks whether anything
            // was picked.
            multiSelectMode = false;
            multiView.setVisibility(VISIBLE);
            okView.setVisibility(GONE);
            cancelView.setVisibility(GONE);
            if (selectedDays.size() == 0 && rangeEnd == 0) {
                ToastUtil.show("请选择日期");
            } else {
                // Calendar compares by time, so the days come out ascending and the earliest one
                // becomes the single-mode selected day.
                Collections.sort(selectedDays);
                selectedDayText = DateUtil.formatTime(selectedDays.get(0).getTimeInMillis(), "yyyy-MM-dd");
                if (multiListener != null) {
                    multiListener.onMultiDaysSelected(selectedDays);
                }
                // The listener receives this same list object, so its contents are gone once
                // onMultiDaysSelected returns.
                selectedDays.clear();
                calendarView.setScrollable(true);
                calendarView.refresh();
            }
            // The view hides whether or not any day was chosen.
            setVisibility(GONE);
        } else if (view == cancelView) {
            multiSelectMode = false;
            multiView.setVisibility(VISIBLE);
            okView.setVisibility(GONE);
            cancelView.setVisibility(GONE);
            selectedDays.clear();
            calendarView.setScrollable(true);
            calendarView.refresh();
        } else if (view == multiView) {
            multiSelectMode = true;
            selectedDays.clear();
            multiView.setVisibility(GONE);
            okView.setVisibility(VISIBLE);
            cancelView.setVisibility(VISIBLE);
            calendarView.setScrollable(false);
            calendarView.refresh();
        } else if (view == this) {
            if (multiSelectMode) {
                cancelView.callOnClick();
            }
            setVisibility(GONE);
        }
    }

    @Override
    public float getWeekHeight() {
        // The week header is 44 dp tall.
        return 44 * App.getInstance().getScreenDensity();
    }

    @Override
    public boolean showLine() {
        return false;
    }

    @Override
    public boolean onDayDraw(Canvas canvas, Calendar day, RectF rect, boolean isMonthDay, boolean isLastColumn) {
        canvas.drawRect(rect, bgPaint); // draw day background
        String dayStr = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
        String dayText = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        if (multiSelectMode) { // draw day selected
            boolean daySelect = selectedDays.contains(day);
            // Drag preview: days between the anchors that the listener accepts (hint=false) are
            // drawn as selected before ACTION_UP adds them.
            if (!daySelect && rangeEnd > 0 && multiListener != null && multiListener.canSelectDay(day.getTimeInMillis(), false)) {
                daySelect = Math.min(rangeStart, rangeEnd) <= day.getTimeInMillis() &&
                        Math.max(rangeStart, rangeEnd) >= day.getTimeInMillis();
            }
            if (daySelect) {
                dayPaint.setColor(Color.WHITE);
                // The circle diameter equals the cell's shorter side.
                float circleRadius = Math.min(rect.height(), rect.width()) / 2;
                circlePaint.setColor(Color.LTGRAY);
                canvas.drawCircle(rect.centerX(), rect.centerY(), circleRadius, circlePaint);
            } else {
                int week = day.get(Calendar.DAY_OF_WEEK);
                // Weekend days of the shown month use the theme colour. Other days are dark grey,
                // or light grey when they lie outside the month.
                if (isMonthDay && (week == Calendar.SUNDAY || week == Calendar.SATURDAY)) {
                    dayPaint.setColor(themeColor);
                } else {
                    dayPaint.setColor(isMonthDay ? 0xFF333333 : 0xFF999999);
                }
            }
        } else {
            boolean dayToday = !multiSelectMode && TextUtils.equals(dayStr, todayText);
            boolean daySelect = TextUtils.equals(dayStr, selectedDayText);
            if (dayToday || daySelect) {
                dayPaint.setColor(Color.WHITE);
                float circleRadius = Math.min(rect.height(), rect.width()) / 2;
                // The chosen day is filled with the theme colour and today with light grey; when
                // both fall on the same day, the theme colour wins.
                circlePaint.setColor(daySelect ? themeColor : Color.LTGRAY);
                canvas.drawCircle(rect.centerX(), rect.centerY(), circleRadius, circlePaint);
            } else {
                int week = day.get(Calendar.DAY_OF_WEEK);
                if (isMonthDay && (week == Calendar.SUNDAY || week == Calendar.SATURDAY)) {
                    dayPaint.setColor(themeColor);
                } else {
                    dayPaint.setColor(isMonthDay ? 0xFF333333 : 0xFF999999);
                }
            }
        }
        float textWidth = dayPaint.measureText(dayText);
        Paint.FontMetrics fontMetrics = dayPaint.getFontMetrics();
        // Vertically centres the baseline, since top is negative: height 60, top -40, bottom 10
        // gives (60-50)/2+40 = 45.
        float y = (rect.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(dayText, rect.left + (rect.width() - textWidth) / 2, rect.top + y, dayPaint); // draw day text
        return true;
    }

    @Override
    public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weeks) {
        canvas.drawRect(rect, bgPaint);
        // The week labels share the width equally, with each one centred in its column.
        float dayWidth = rect.width() / weeks.length;
        for (int i = 0; i < weeks.length; i++) {
            float textWidth = weekPaint.measureText(weeks[i]);
            Paint.FontMetrics fontMetrics = weekPaint.getFontMetrics();
            float y = (rect.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            canvas.drawText(weeks[i], dayWidth * i + (dayWidth - textWidth) / 2, rect.top + y, weekPaint);
        }
        return true;
    }

    public void setCalendarBackground(Drawable background) {
        calendarLayout.setBackgroundDrawable(background);
    }

    public void setCalendarListener(SingleCalendarListener listener) {
        this.singleListener = listener;
    }

    public void setMultiCalendarListener(MultiCalendarListener listener) {
        this.multiListener = listener;
    }

    /**
     * Shows or hides the button that switches to multi mode.
     */
    public void setShowMulti(boolean show) {
        multiView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Must be yyyy-MM-dd to match the strings onDayDraw compares against.
     */
    public void setSelectDay(String day) {
        this.selectedDayText = day;
    }

    public interface SingleCalendarListener {
        /**
         * @param selectDay 日期
         * @return 是否允许选择日期
         */
        boolean onDaySelected(Calendar selectDay);
    }

    /**
     * canSelectDay gets hint=true for a tap or long press on a single day, and hint=false when
     * filling or previewing a drag range.
     */
    public interface MultiCalendarListener {
        /**
         * @param time 选中日期时间戳
         * @param hint 点击或长按选择单天日期
         * @return 是否允许选择日期
         */
        boolean canSelectDay(long time, boolean hint);

        void onMultiDaysSelected(List<Calendar> selectDays);
    }
}
