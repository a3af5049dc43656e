/*
 * A calendar panel with previous and next month buttons, a month title, a CalendarView whose week
 * header and day cells it paints itself, and a row of shift count tags under the calendar. Once
 * setUserId installs the CalendarView listener, each month change sets monthKey and either reuses
 * monthShiftCache or fetches that month's shifts over HTTP. The response is given default names,
 * cached under its yyyy-MM key and redrawn, and for the shown month refreshTags rebuilds the
 * summary tags. drawDay reads the same cache to print a short shift label under each day number,
 * and picking a day stores selectedDay and asks the CalendarPickListener whether to hide the
 * panel.
 */
package com.tormerex.cloud.attendance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.attendance.R;
import com.tormerex.cloud.attendance.constant.ColorPalette;
import com.tormerex.cloud.bean.DayShift;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.StatisticsTag;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.SortKeyUtil;
import com.tormerex.cloud.view.CalendarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤日历选择布局的视图
 */
public class AttendanCalendarPickLayout extends LinearLayout implements View.OnClickListener, CalendarView.DrawListener {
    /**
     * Display density, used to turn dp into pixels for the root padding and the border stroke
     * width.
     */
    private float density;

    public AttendanCalendarPickLayout(Context context) {
        super(context);
        init();
    }

    public AttendanCalendarPickLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttendanCalendarPickLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private View prevButton;
    private View nextButton;
    private TextView todayLabel;
    private CalendarView calendarView;
    private View calendarContainer; //日历的容器
    private CalendarPickListener pickListener;
    /**
     * The shown month as yyyy-MM, which is the key into monthShiftCache; it stays null until the
     * first onMonthChanged.
     */
    private String monthKey;
    /**
     * Date as yyyy-MM-dd, compared as a string with each cell's dateKey in drawDay.
     */
    private String selectedDay;
    private String todayKey; //当前日期

    private Paint dayTextPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint whitePaint = new Paint();
    private Paint shiftTextPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint weekTextPaint = new Paint();
    private Paint weekBackgroundPaint = new Paint();

    private int themeColor;
    //月份班次信息缓存
    private Map<String, Map<String, DayShift>> monthShiftCache = new HashMap<>();
    private String userId; //用户id，获取班次接口要用
    /**
     * Shifts of the month that refreshTags summarizes; it must be non-null before refreshTags
     * runs.
     */
    private Map<String, DayShift> dayShifts;
    private TextView infoView;
    private TagLayout statisticsTags; //统计标签

    /**
     * Called by every constructor; inflates the layout into this view, sets up the paints from the
     * app scale and theme, and wires the click listeners.
     */
    private void init() {
        density = getResources().getDisplayMetrics().density;
        LayoutInflater.from(getContext()).inflate(R.layout.attendance_view_calendar_pick_layout, this);
        rootView = findViewById(R.id.rootLayout);
        // Both keys start as today's date from the device clock, so today is drawn as selected
        // until setSelectDayString or a tap changes selectedDay.
        selectedDay = todayKey = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");

        dayTextPaint.setTextSize(18 * AppContext.getInstance().getScale());
        dayTextPaint.setAntiAlias(true);
        shiftTextPaint.setTextSize(10 * AppContext.getInstance().getScale());
        shiftTextPaint.setAntiAlias(true);
        // Reads the theme's themeColor attribute, falling back to black when the theme does not
        // define it; the TypedArray must be recycled after use.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{
                com.tormerex.cloud.core.R.attr.themeColor
        });
        themeColor = a.getColor(0, Color.BLACK);
        a.recycle();
        weekTextPaint.setTextSize(17 * AppContext.getInstance().getScale());
        weekTextPaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        circlePaint.setAntiAlias(true);
        weekBackgroundPaint.setColor(0xfffafafa);
        weekBackgroundPaint.setAntiAlias(true);
        borderPaint.setColor(0xffdddddd);
        borderPaint.setStrokeWidth(0.5f * density);
        borderPaint.setStyle(Paint.Style.FILL);

        prevButton = findViewById(com.tormerex.cloud.core.R.id.lastView);
        todayLabel = (TextView) findViewById(com.tormerex.cloud.core.R.id.todayView);
        nextButton = findViewById(com.tormerex.cloud.core.R.id.nextView);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Taps on this layout itself, outside the calendar, close the panel through onClick.
        setOnClickListener(this);

        calendarView = (CalendarView) findViewById(com.tormerex.cloud.core.R.id.calendarView);
        calendarView.setDrawListener(this);
        calendarContainer = findViewById(R.id.calendarLayout);
        // The container consumes its own taps, which match no branch in onClick, so taps inside
        // the calendar area do not bubble up to this layout and close it.
        calendarContainer.setOnClickListener(this);

        long now = AppSession.getInstance().getCurrentTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        infoView = (TextView) findViewById(R.id.infoView);
        statisticsTags = (TagLayout) findViewById(R.id.tagLayout);
        // These values are in dp; TagLayout converts them to pixels.
        statisticsTags.setTagPadding(6, 4, 6, 4);
        statisticsTags.setScaledSize(5, 5);
        statisticsTags.setTagCorner(4);
    }

    /**
     * Arguments are in dp and are truncated to whole pixels, e.g. 16 at density 2.75 gives 44.
     */
    public void setRootPadding(int left,int top,int right,int bottom){
        rootView.setPadding((int)(left * density),(int)(top * density),(int)(right * density),(int)(bottom * density));
    }
    private View rootView;

    // 刷新考勤统计标签
    private void refreshTags() {
        // Each day maps to one key and type: leave is keyed by the word for leave (type 3), Rest 1
        // by "休/" plus the shift name (type 1), Rest 2 by the shift name plus "/休" (type 2), other
        // rest values by RestName (type 4), and a normal day by ShiftName (type 0). Days with the
        // same key are merged into one tag whose count goes up.
        List<DayShift> shifts = new ArrayList<>(dayShifts.values());
        List<StatisticsTag> tags = new ArrayList<>();
        Map<String, StatisticsTag> tagMap = new HashMap<>();
        for (int i = 0; i < shifts.size(); i++) {
            String key;
            int type;
            if (shifts.get(i).Leave > 0) { //请假
                key = "请假";
                type = 3;
            } else if (shifts.get(i).Rest > 0) { //休息
                if (shifts.get(i).Rest == 1) { //上半安排休息
                    key = "休" + '/' + shifts.get(i).ShiftName;
                    type = 1;
                } else if (shifts.get(i).Rest == 2) { //下半安排休息
                    key = shifts.get(i).ShiftName + '/' + "休";
                    type = 2;
                } else { //其他休息类型
                    key = shifts.get(i).RestName;
                    type = 4;
                }
            } else {  //正常班次
                key = shifts.get(i).ShiftName;
                type = 0;
            }

            // Empty keys are skipped, e.g. a normal day whose ShiftName was null and was set to ""
            // by loadMonthShift.
            if (!TextUtils.isEmpty(key)) {
                StatisticsTag tag;
                if (tagMap.containsKey(key)) {
                    tag = tagMap.get(key);
                } else {
                    tag = new StatisticsTag();
                    tag.name = key;
                    tag.type = type;
                    tagMap.put(key, tag);
                    tags.add(tag);
                }
                tag.count++;
            }
        }

        // Tags are sorted by type first, then by the sort key of the name within a type.
        Collections.sort(tags, new Comparator<StatisticsTag>() {
            @Override
            public int compare(StatisticsTag o1, StatisticsTag o2) {
                return o1.type == o2.type ? SortKeyUtil.getSortKey(o1.name).compareTo(SortKeyUtil.getSortKey(o2.name)) : o1.type - o2.type;
            }
        });

        if (tags.size() > 0) {
            infoView.setVisibility(VISIBLE);
            statisticsTags.setVisibility(VISIBLE);
            // Calendar.MONTH is zero-based, hence the +1 in the heading.
            infoView.setText(calendarView.getCurCalendar().get(Calendar.MONTH) + 1 + "月份班次小计");
            // Existing tag views go back to TagLayout's pool and are reused by addTag below.
            statisticsTags.recycleTags();
            for (int i = 0; i < tags.size(); i++) {
                String unit = tags.get(i).type == 201 || tags.get(i).type == 202 ? "次" : "天";
                // Types 0 to 2 cycle through ten palette colors by their sorted position, so the
                // eleventh tag repeats the first color; leave and other rest tags are gray.
                int color = tags.get(i).type < 3 ? ColorPalette.TAG_COLORS[i % 10] : 0xffbbbbbb;
                // The label reads name, colon, count and unit, e.g. 早班:3天.
                statisticsTags.addTag(color, tags.get(i).name + ':' + tags.get(i).count + unit, TypedValue.COMPLEX_UNIT_SP, 12);
            }
        } else {
            infoView.setVisibility(GONE);
            statisticsTags.setVisibility(GONE);
        }
    }

    @Override
    public boolean isSelectableOutside() {
        return false;
    }

    @Override
    public boolean drawWeekHeader(Canvas canvas, RectF bounds) {
        canvas.drawRect(bounds, weekBackgroundPaint);

        String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
        float cellWidth = bounds.width() / weeks.length;
        for (int i = 0; i < weeks.length; i++) {
            float textWidth = weekTextPaint.measureText(weeks[i]);
            weekTextPaint.setColor((i == 0 || i == 6) ? themeColor : 0xff000000);
            Paint.FontMetrics fontMetrics = weekTextPaint.getFontMetrics();
            // Baseline that centers the text box vertically: (height minus text height) / 2 minus
            // top, where top is negative.
            float height = (bounds.height() - fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top;
            canvas.drawText(weeks[i], i * cellWidth + (cellWidth - textWidth) / 2f, height + bounds.top, weekTextPaint);
        }
        canvas.drawLine(0, bounds.height(), bounds.width(), bounds.height(), borderPaint);
        return true;
    }

    @Override
    public boolean drawDay(Canvas canvas, Calendar curCalendar, RectF rectF, boolean inToday, boolean canSelect) {
        canvas.drawRect(rectF, whitePaint);
        String dateKey = DateUtils.format(curCalendar.getTimeInMillis(), "yyyy-MM-dd");
        int dayOfMonth = curCalendar.get(Calendar.DAY_OF_MONTH);
        String dayValue = dayOfMonth + "";

        String shiftInfo = "";
        // Looks up monthShiftCache[monthKey]["d" + day]; before the month loads, the lookup misses
        // and the label stays empty.
        if (inToday && monthShiftCache.containsKey(monthKey) &&
                monthShiftCache.get(monthKey) != null &&
                monthShiftCache.get(monthKey).containsKey("d" + dayOfMonth)) {
            DayShift dayShifts = monthShiftCache.get(monthKey).get("d" + dayOfMonth);
            if (dayShifts != null) {
                // Labels are cut to fit the cell: leave name to 3 chars; Rest 1 as "休/" plus the
                // name, cut to 4, e.g. "休/早班次" becomes "休/早班"; Rest 2 as the name cut to 2 plus
                // "/休"; other rest and normal shift names to 3. The length calls depend on
                // loadMonthShift filling in the names read here.
                if (dayShifts.Leave > 0) {
                    shiftInfo = dayShifts.LeaveName;
                    if (shiftInfo.length() > 3) {
                        shiftInfo = shiftInfo.substring(0, 3);
                    }
                } else if (dayShifts.Rest > 0) {
                    if (dayShifts.Rest == 1) {
                        shiftInfo = "休" + '/' + dayShifts.ShiftName;
                        if (shiftInfo.length() > 4) {
                            shiftInfo = shiftInfo.substring(0, 4);
                        }
                    } else if (dayShifts.Rest == 2) {
                        shiftInfo = dayShifts.ShiftName;
                        if (shiftInfo.length() > 2) {
                            shiftInfo = shiftInfo.substring(0, 2);
                        }
                        shiftInfo = shiftInfo + '/' + "休";
                    } else if (dayShifts.Rest >= 3) {
                        shiftInfo = dayShifts.RestName;
                        if (shiftInfo.length() > 3) {
                            shiftInfo = shiftInfo.substring(0, 3);
                        }
                    }
                } else {
                    shiftInfo = dayShifts.ShiftName;
                    if (shiftInfo.length() > 3) {
                        shiftInfo = shiftInfo.substring(0, 3);
                    }
                }
            }
        }


        // Today and the selected day get a filled circle with white text; the selected day uses
        // themeColor, and today alone uses light gray.
        boolean isTodayOrSelected = TextUtils.equals(dateKey, todayKey) || TextUtils.equals(dateKey, selectedDay);
        if (!isTodayOrSelected) {
            int dayOfWeek = curCalendar.get(Calendar.DAY_OF_WEEK);
            if (inToday && (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)) {
                dayTextPaint.setColor(themeColor);
            } else {
                dayTextPaint.setColor(inToday ? 0xff333333 : 0xff999999);
            }
            shiftTextPaint.setColor(0xff999999);
        } else {
            dayTextPaint.setColor(0xffffffff);
            shiftTextPaint.setColor(0xffffffff);
            // Half the shorter side, so the circle fits inside the cell.
            float radius = Math.min(rectF.height(), rectF.width()) / 2f - 0;
            circlePaint.setColor(TextUtils.equals(dateKey, selectedDay) ? themeColor : 0xffcccccc);
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), radius, circlePaint);
        }

        float dayTextWidth = dayTextPaint.measureText(dayValue);
        float shiftTextWidth = shiftTextPaint.measureText(shiftInfo);

        Paint.FontMetrics fontMetrics = dayTextPaint.getFontMetrics();
        Paint.FontMetrics subFontMetrics = shiftTextPaint.getFontMetrics();
        float height = fontMetrics.bottom - fontMetrics.top;
        // Subtracting the negative top puts the top of the day number at the cell's top; the shift
        // label's baseline sits one day-text line height lower.
        canvas.drawText(dayValue, rectF.left + (rectF.width() - dayTextWidth) / 2f, rectF.top + 0 - fontMetrics.top, dayTextPaint);
        canvas.drawText(shiftInfo, rectF.left + (rectF.width() - shiftTextWidth) / 2f, rectF.top + 0 + height - subFontMetrics.top, shiftTextPaint);

        return true;
    }

    @Override
    public float getWeekHeight() {
        // Header height scales with the app scale factor, like the text sizes set in init.
        return 44 * AppContext.getInstance().getScale();
    }

    @Override
    public void onClick(View v) {
        if (v == prevButton) { //上月
            calendarView.showLastMonth();
        } else if (v == nextButton) { //下月
            calendarView.showNextMonth();
        } else if (v == this) {  //关闭日历
            setVisibility(GONE);
            if (pickListener != null) {
                pickListener.onVisibilityChanged(false);
            }
        }
    }

    /**
     * 加载指定月份的班次信息
     *
     * @param month 月份，格式 yyyy-MM
     */
    public void loadMonthShift(final String month) {
        RequestParams params = new RequestParams(AppContext.baseParams);
        // userId comes from setUserId; that method also installs the listener that calls this
        // method.
        params.put("targetUserId", userId);
        params.put("month", month.replace("-", ""));
        HttpHelper.request(getContext(), "AttendancesShift/GetMonthShiftInfo", params, new RequestCallback2() {

            @Override
            public void onSuccess(String responseJson) {
                HashMap<String, DayShift> shifts = JsonUtil.fromJson(responseJson, new JsonType<HashMap<String, DayShift>>() {
                });

                // A null parse result is cached as an empty map, so the month is not fetched again
                // and its tags are hidden.
                if (shifts == null) {
                    shifts = new HashMap<>();
                } else {
                    // Fills in empty leave and rest names and turns a null ShiftName into "", so
                    // drawDay and refreshTags can read lengths and concatenate without nulls.
                    for (DayShift shift : shifts.values()) {
                        if (shift.Leave > 0 && TextUtils.isEmpty(shift.LeaveName)) {
                            shift.LeaveName = "请假";
                        } else if (shift.Rest > 0 && TextUtils.isEmpty(shift.RestName)) {
                            if (shift.Rest == 1) { //上半安排休息
                                shift.RestName = "上午休息";
                            } else if (shift.Rest == 2) { //下半安排休息
                                shift.RestName = "下午休息";
                            } else {
                                shift.RestName = "休息";
                            }
                        }
                        if (shift.ShiftName == null) {
                            shift.ShiftName = "";
                        }
                    }
                }
                // Cached under the requested month even if the user has since moved to another
                // month.
                monthShiftCache.put(month, shifts);
                calendarView.refresh();
                // Tags update only for the month on screen, or when no month has been shown yet,
                // so a late reply for a month the user has left does not replace them.
                if (monthKey == null || TextUtils.equals(month, monthKey)) {
                    dayShifts = shifts;
                    refreshTags();
                }
            }
        });
    }

    public void setCalendarBackground(Drawable bgDrawable) {
        calendarContainer.setBackgroundDrawable(bgDrawable);
    }

    /**
     * Receives panel visibility changes and day picks; this class only calls onVisibilityChanged
     * with false.
     */
    public interface CalendarPickListener {
        /**
         * 日历可见状态改变
         *
         * @param visible true -> 可见, false -> 不可见
         */
        void onVisibilityChanged(boolean visible);

        /**
         * 日期被选定
         *
         * @param curCalendar 被选定的日期
         * @return true 时关闭日历面板
         */
        boolean onDateSelected(Calendar curCalendar);
    }

    public void setCalendarListener(CalendarPickListener calendarListener) {
        pickListener = calendarListener;
    }

    /**
     * Expects yyyy-MM-dd to match drawDay's dateKey; it does not redraw by itself.
     */
    public void setSelectDayString(String selectDay) {
        this.selectedDay = selectDay;
    }

    /**
     * Must be called to wire month changes and day picks; until then no shifts load. A later call
     * replaces the listener.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        calendarView.setCalendarListener(new CalendarView.CalendarListener() {
            @Override
            public void onMonthChanged(Calendar curCalendar) {
                // monthKey is set before the cache check, so drawDay and a pending response
                // compare against the new month.
                monthKey = DateUtils.format(curCalendar.getTimeInMillis(), "yyyy-MM");
                todayLabel.setText(DateUtils.format(curCalendar.getTimeInMillis(), "yyyy年MM月"));

                if (monthShiftCache.containsKey(monthKey)) {
                    dayShifts = monthShiftCache.get(monthKey);
                    refreshTags();
                } else {
                    loadMonthShift(monthKey);
                }
            }

            @Override
            public void onDateSelected(Calendar calendar) {
                // Stored before the callback so the next redraw circles the new day.
                selectedDay = DateUtils.format(calendar.getTimeInMillis(), "yyyy-MM-dd");
                if (pickListener != null) {
                    // A true result from the callback hides the panel and reports it as hidden.
                    if (pickListener.onDateSelected(calendar)) {
                        setVisibility(GONE);
                        if (pickListener != null) {
                            pickListener.onVisibilityChanged(false);
                        }
                    }
                }
            }

            @Override
            public boolean onDayLongPressed(Calendar calendar) {
                // Returns false, so long presses are not consumed here.
                return false;
            }
        });

    }

}
