/*
 * Shows a calendar where the user picks two days no later than today and returns them as a start
 * and end range. CalendarView calls onDayClick, onMonthShow and the draw hooks, and the activity
 * paints each day cell itself with the day number, a lunar label and start or end markers. The
 * first accepted click sets startDay and the second sets endDay. Each click plays a radius
 * animation on the shared Circle that redraws the view, and when the animation after the second
 * click ends, submitResult puts the dates in order, sets the result and closes after a short
 * delay. initView must run before any callback because it sets the density, paints and animator.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Circle;
import com.tormerex.cloud.bean.LunarCalendar;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.LunarUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.core.toast.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日历选择
 */
public class SelectTwoDateActivity extends BaseActivity implements CalendarView.CalendarListener, CalendarView.DrawListener {
    private CalendarView calendarView;
    /**
     * Set to 12dp in initView. Each cell's circle is centered at bounds.top + cellSize, and the
     * day number is centered in a box 2 * cellSize tall.
     */
    private float cellSize;
    private float density;
    private int blueColor;
    private String todayString;
    private String currentMonth;
    /**
     * The day drawn with the animated ring; cleared in submitResult so the ring is no longer
     * drawn.
     */
    private String clickedDay;
    private Calendar lastClickedDay;
    private ObjectAnimator radiusAnimator;
    /**
     * The animator changes this object's radius, and onDayDraw reads it on every frame to draw the
     * ring.
     */
    private Circle circle;
    /**
     * Keyed by the yyyy-MM-dd string so each day's lunar conversion is done once and reused on
     * every redraw, including every animation frame.
     */
    private Map<String, LunarCalendar> lunarCache = new HashMap<String, LunarCalendar>();
    private Paint textPaint = new Paint();
    private Paint weekPaint = new Paint();
    private Paint lunarPaint = new Paint();
    private Paint weekBackgroundPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint markerPaint = new Paint();;
    //固定的颜色
    private int textDarkColor = Color.parseColor("#333333");
    private int textLightColor = Color.parseColor("#666666");
    private int selectedLightColor = Color.parseColor("#96d9f3");
    private int lunarTextColor = Color.parseColor("#999999");
    private int lunarFestivalColor = Color.parseColor("#2eb3e8");
    private Paint fillPaint = new Paint();

    private int saturdayColor = Color.parseColor("#36bc99");
    private int saturdayLightColor = Color.parseColor("#82ceb8");
    private int sundayColor = Color.parseColor("#f96268");
    private int sundayLightColor = Color.parseColor("#f8979b");
    /**
     * yyyy-MM-dd strings from the first and second accepted clicks; submitResult swaps them when
     * they are in reverse order.
     */
    private String startDay,endDay;

    /**
     * Parses the yyyy-MM-dd strings compared in isBefore.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Counts accepted clicks from 0 to 2; once it reaches 2, onDayClick ignores further clicks.
     */
    private int clickCount = 0;
    /**
     * 初始化界面
     */
    private void initView() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        density = App.getInstance().getScreenDensity();
        cellSize = 12 * density;
        dotRadius = (int) (5 * density);
        circle = new Circle();
        // Grows the ring from 2dp to cellSize - 2dp over 200 ms; at density 3 that is 6px to 30px,
        // and every update refreshes the calendar so the ring is redrawn at the new radius.
        radiusAnimator = ObjectAnimator.ofFloat(circle, "radius", 2 * density, cellSize - 2 * density);
        radiusAnimator.setDuration(200);
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                calendarView.refresh();
            }
        });
        radiusAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Submitting only after the second animation ends lets the end-day ring finish
                // growing before the screen closes.
                if (clickCount == 2) {
                    submitResult();
                }

            }
        });

        blueColor = getResources().getColor(R.color.defaultBlue);
        // Worked out once, so "today" stays fixed while the screen is open.
        todayString = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        calendarView.setCalendarListener(this);
        calendarView.setDrawListener(this);
        textPaint.setTextSize(14 * density);
        textPaint.setAntiAlias(true);
        weekPaint.setTextSize(14*density);
        weekPaint.setAntiAlias(true);
        weekBackgroundPaint.setAntiAlias(true);
        weekBackgroundPaint.setColor(Color.parseColor("#fafafa"));
        markerPaint.setTextSize(14 * density);
        markerPaint.setAntiAlias(true);
        lunarPaint.setTextSize(10 * density);
        lunarPaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(blueColor);
        circlePaint.setStyle(Paint.Style.FILL);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(blueColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
    }

    private void submitResult() {
        LogManager.debug("startDay--------"+startDay+"---endDay-----"+endDay);
        // Puts the range in order: if the 10th was clicked first and the 3rd second, the result
        // has start on the 3rd and end on the 10th. Equal days are not swapped.
        if (isBefore(endDay,startDay)){
            String temp = new String(endDay);
            endDay = startDay;
            startDay = temp;

        }
        // Clearing it stops the ring from being drawn on later redraws.
        clickedDay = "";
        LogManager.debug("startDay-------"+startDay);
        LogManager.debug("endDay---------"+endDay);
        Intent intent = new Intent();
        intent.putExtra("StartDate",startDay);
        intent.putExtra("EndDate",endDay);
        setResult(RESULT_OK,intent);
        showMyDialog();
        // The Handler is created on the main thread, so the runnable already runs there. The
        // dialog shows for 800 ms before the screen closes with the result already set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeMyDialog();
                        destroyCurrentActivity();
                    }
                });
            }
        },800);
    }

    @Override
    public float getWeekHeight() {
        return -1f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_select_two_date_inspection);
        initView();
    }

    @Override
    public boolean onDayClick(Calendar calendarDate, boolean inMonth) {
        // Days outside the shown month are ignored and return false; in-month days return true
        // unless they are rejected below.
        if (inMonth) {
            String dayString = DateUtil.formatTime(calendarDate.getTimeInMillis(), "yyyy-MM-dd");
            LogManager.debug("mTodayString--------"+todayString+"---dayString-----"+dayString);
            // Future days are rejected with a toast. Today is accepted because isBefore of two
            // equal dates is false.
            if (isBefore(todayString,dayString)){
                ToastUtil.showToast("请选择今天以前的日期");
                return false;
            }
            // A third or later click is ignored and does not change the range.
            if (clickCount >= 2) return false;
            clickCount += 1;
            if (clickCount == 1) startDay = dayString;
            if (clickCount == 2) endDay = dayString;
            clickedDay = dayString;
            lastClickedDay = calendarDate;
            radiusAnimator.start();

        }
        return inMonth;
    }

    @Override
    public boolean onDayLongClick(Calendar calendarDate, boolean inMonth) {
        return false;
    }

    @Override
    public void onMonthShow(Calendar calendarDate) {
        // The header shows the year and month now on screen; currentMonth keeps only the first
        // month shown.
        getHeadBar().setTitleText(DateUtil.formatTime(calendarDate.getTimeInMillis(), "yyyy年M月"));
        String month = DateUtil.formatTime(calendarDate.getTimeInMillis(), "yyyy-MM");
        if (currentMonth == null) {
            currentMonth = month;
        }
    }

    @Override
    public boolean onWeekDraw(Canvas canvas, RectF bounds, String[] weeks) {
        canvas.drawRect(bounds, weekBackgroundPaint);
        float interval = bounds.width() / weeks.length;
        for (int i = 0; i < weeks.length; i++) {
            float textWidth = weekPaint.measureText(weeks[i]);
            float leftMargin = i * interval + (interval - textWidth) / 2;
            // Adding the text size to the height and halving it puts the baseline near the
            // vertical middle of the header.
            float baseLine = (bounds.height() + weekPaint.getTextSize()) / 2;
            weekPaint.setColor(i == 0 ? sundayColor : (i == 6 ? saturdayColor : textDarkColor));
            canvas.drawText(weeks[i], leftMargin, baseLine, weekPaint);
        }
        return true;
    }
    /**
     * True only if the first date is strictly earlier than the second; equal dates or an
     * unparsable string give false.
     */
    public boolean isBefore(String beforeDate,String afterDate){
        try {
            Date date1 = dateFormat.parse(beforeDate);
            Date date2 = dateFormat.parse(afterDate);
            return date1.before(date2);
        }catch (ParseException e){

        }
        return false;
    }

    @Override
    public boolean showLine() {
        return true;
    }

    private int dotRadius;

    @Override
    public boolean onDayDraw(Canvas canvas, Calendar calendarDate, RectF bounds, boolean inMonth, boolean isDisabled) {
        int day = calendarDate.get(Calendar.DAY_OF_MONTH);
        int week = calendarDate.get(Calendar.DAY_OF_WEEK);
        String dayString = DateUtil.formatTime(calendarDate.getTimeInMillis(), "yyyy-MM-dd");
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Centers the day number in a box 2 * cellSize tall: half the space left after the text
        // height (bottom - top), then shifted by -top because top is negative above the baseline.
        float baseline = (cellSize * 2 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        boolean isToday = false;
        // Today always gets a filled circle, and this takes precedence, so a clicked day that is
        // today shows no ring.
        if (todayString.equals(dayString)) {
            circlePaint.setColor(inMonth ? blueColor : selectedLightColor);
            canvas.drawCircle(bounds.left + bounds.width() / 2, bounds.top + cellSize, cellSize - density, circlePaint);
            isToday = true;
        } else if (dayString.equals(clickedDay)) {
            strokePaint.setColor(inMonth ? blueColor : selectedLightColor);
            canvas.drawCircle(bounds.left + bounds.width() / 2, bounds.top + cellSize, circle.getRadius(), strokePaint);
        }
        // 阳历
        String text = String.valueOf(day);
        // 阴历
        LunarCalendar lunar = null;
        if (lunarCache.containsKey(dayString)) {
            lunar = lunarCache.get(dayString);
        } else {
            lunar = LunarUtil.toLunar(calendarDate);
            lunarCache.put(dayString, lunar);
        }
        // Today's number is white on its circle. Otherwise Sunday and Saturday get their own
        // colors, other days get dark text, and each uses a lighter shade outside the shown month.
        int textColor = isToday ? Color.WHITE : (week == Calendar.SUNDAY ? (inMonth ? sundayColor : sundayLightColor) : (week == Calendar.SATURDAY ? (inMonth ? saturdayColor : saturdayLightColor) : (inMonth ? textDarkColor : textLightColor)));
        textPaint.setColor(textColor);
        float textWidth = textPaint.measureText(text);
        float leftMargin = bounds.left + (bounds.width() - textWidth) / 2;
        canvas.drawText(text, leftMargin, bounds.top + baseline, textPaint);
        // 绘制阴历
        LunarCalendar.Attach attach = lunar.getAttach();
        // 阴历标记(节日、二十四节气、初一、其他)
        String markerLunar = "";
        lunarPaint.setColor(lunarFestivalColor);
        // The lunar label is chosen in this order: lunar festival, solar term, festival, and
        // otherwise the lunar day name, or the month name on the first lunar day. Only this last
        // case is drawn in grey.
        if (!TextUtils.isEmpty(attach.getLunarFestival())) {
            markerLunar = attach.getLunarFestival();
        } else if (!TextUtils.isEmpty(attach.getSolarterms())) {
            markerLunar = attach.getSolarterms();
        } else if (!TextUtils.isEmpty(attach.getFestival())) {
            markerLunar = attach.getFestival();
        } else {
            markerLunar = lunar.getDay() != 1 ? attach.getDayString() : attach.getMonthString();
            lunarPaint.setColor(lunarTextColor);
        }
        float textLunarWidth = lunarPaint.measureText(markerLunar);
        leftMargin = bounds.left + (bounds.width() - textLunarWidth) / 2;
        canvas.drawText(markerLunar, leftMargin, (float) (bounds.top + cellSize * 2 + lunarPaint.getTextSize() * 1.1)+(bounds.top-bounds.top)/2, lunarPaint);
        // Both markers are centered using the width of "开始".
        float textMarkerWidget = markerPaint.measureText("开始");
        leftMargin = bounds.left + (bounds.width() - textMarkerWidget) / 2;
        if (clickCount > 0){
            markerPaint.setColor(getResources().getColor(R.color.defaultRed));
            // When start and end are the same day, only "结束" is drawn. Before the second click
            // endDay is still null, so the start marker shows alone.
            if (TextUtils.equals(dayString,startDay) && !TextUtils.isEmpty(startDay) && !TextUtils.equals(startDay,endDay)){
                canvas.drawText("开始", leftMargin,bounds.top + baseline + (bounds.bottom-bounds.top)/2, markerPaint);
            }

            if (TextUtils.equals(dayString,endDay)){
                canvas.drawText("结束", leftMargin,bounds.top + baseline + (bounds.bottom-bounds.top)/2, markerPaint);
            }
        }
        return true;
    }
}
