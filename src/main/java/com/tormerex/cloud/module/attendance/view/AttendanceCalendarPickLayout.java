/*
 * Shows a month calendar for one user's attendance, drawing each day cell with its date number and
 * a shortened shift label, and listing a per-month tally of shift, rest and leave labels under the
 * calendar. The CalendarView listener is installed only in setUserId, so months are loaded only
 * after that call. On each shown month, onMonthShow records currentMonth and either fetches the
 * month through loadMonthShift or reuses shiftCache. A fetched month is cached, the calendar is
 * redrawn, and the tags are rebuilt if that month is still shown. Day clicks set selectedDay and
 * tell the PickerListener, which can close the panel.
 */
package com.tormerex.cloud.module.attendance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.attendance.DayShift;
import com.tormerex.cloud.bean.attendance.StatisticsTag;
import com.tormerex.cloud.module.attendance.constants.AttendanceConstants;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.PinyinUtils;
import com.tormerex.cloud.view.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤日历选择layout
 */
public class AttendanceCalendarPickLayout extends LinearLayout implements View.OnClickListener, CalendarView.DrawListener {

    private View rootLayout;
    private View lastView, nextView;
    private TextView todayView, infoView;
    private CalendarView calendarView;
    private TagLayout tagLayout;

    /**
     * Display density, used to turn dp values into pixels for the padding and the divider line
     * width.
     */
    private float density; // 像素密度

    private Paint backgroundPaint = new Paint(); // 背景画笔
    private Paint dayPaint = new Paint(); // 日期画笔
    private Paint circlePaint = new Paint(); // 圆形画笔
    private Paint weekPaint = new Paint(); // 星期几画笔
    private Paint weekBackgroundPaint = new Paint(); // 星期背景画笔
    /**
     * Paint for the shift label drawn under each day number.
     */
    private Paint subTextPaint = new Paint();
    private Paint linePaint = new Paint(); // 星期栏下边线画笔

    private int themeColor; // 主题色

    private View calendarLayout;

    private String todayString; // 今天
    /**
     * Held as "yyyy-MM-dd" so onDayDraw can compare it with each cell's formatted date; it starts
     * as today.
     */
    private String selectedDay; // 选中日期

    private PickerListener listener;

    /**
     * Day map that refreshTags counts from; its keys are "d" plus the day of the month, as
     * onDayDraw looks them up.
     */
    private Map<String, DayShift> shiftMap; // 当前月份的班次数据
    /**
     * Keyed by "yyyy-MM". A month already present is never fetched again, and the stored map is
     * never null, because a failed parse stores an empty map.
     */
    private Map<String, Map<String, DayShift>> shiftCache; // 月份班次数据缓存

    /**
     * Null until the first onMonthShow; loadMonthShift treats null as "adopt whatever arrives".
     */
    private String currentMonth; // 当前日历上显示的月份
    private String userId;

    public AttendanceCalendarPickLayout(Context context) {
        super(context);
        shiftCache = new HashMap<>();
        initView();
    }

    public AttendanceCalendarPickLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shiftCache = new HashMap<>();
        initView();
    }

    public AttendanceCalendarPickLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shiftCache = new HashMap<>();
        initView();
    }

    /**
     * Inflates the layout into this view, sets up every paint and wires the click handlers; it
     * runs once from each constructor.
     */
    private void initView() {
        density = getResources().getDisplayMetrics().density;
        LayoutInflater.from(getContext()).inflate(R.layout.attendance_view_calendar_pick_layout, this);
        rootLayout = findViewById(R.id.rootLayout);
        todayString = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        selectedDay = todayString;

        // Text sizes are 18, 10 and 17 scaled by the app's screen density.
        dayPaint.setTextSize(App.getInstance().getScreenDensity() * 18);
        dayPaint.setAntiAlias(true);

        // 班次文字画笔
        subTextPaint.setTextSize(App.getInstance().getScreenDensity() * 10);
        subTextPaint.setAntiAlias(true);

        // Reads the theme's themeColor attribute and falls back to black if the theme lacks it;
        // the TypedArray must be recycled after use.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.themeColor});
        themeColor = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();

        weekPaint.setTextSize(App.getInstance().getScreenDensity() * 17);
        weekPaint.setAntiAlias(true);

        // 背景
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);

        // 圆背景
        circlePaint.setAntiAlias(true);

        // 星期背景画笔
        weekBackgroundPaint.setColor(0xfffafafa);
        weekBackgroundPaint.setAntiAlias(true);

        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(density * 0.5f);
        linePaint.setStyle(Paint.Style.FILL);

        lastView = findViewById(R.id.lastView);
        todayView = (TextView) findViewById(R.id.todayView);
        nextView = findViewById(R.id.nextView);
        lastView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        // A tap on the outer layout, outside the calendar, closes the panel through onClick.
        setOnClickListener(this);

        calendarView = (CalendarView) findViewById(R.id.calendarView);
        calendarView.setDrawListener(this);
        calendarLayout = findViewById(R.id.calendarLayout);
        // The calendar area gets a listener only so that it consumes its own taps; onClick has no
        // branch for it, so taps inside the calendar do not reach the outer layout and close the
        // panel.
        calendarLayout.setOnClickListener(this);

        long time = TimeManager.getInstance().getServerTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        infoView = (TextView) findViewById(R.id.infoView);
        tagLayout = (TagLayout) findViewById(R.id.tagLayout);
        // Tag padding 6/4/6/4, spacing 5 and corner 4 are in dp; TagLayout converts them.
        tagLayout.setTagPadding(6, 4, 6, 4);
        tagLayout.setSpacing(5, 5);
        tagLayout.setTagCorner(4);
    }

    /**
     * <b>功能描述：</b>刷新tag
     */
    private void refreshTags() {
        // Builds one tag per distinct label over shiftMap's days and counts the days per label, so
        // shiftMap must be set first. Type 0 is a plain shift, 1 is a morning rest shown as "休/"
        // plus the shift, 2 is the shift plus "/休", 3 is leave, and 4 is any other rest shown by
        // RestName.
        List<DayShift> dayShifts = new ArrayList<>(shiftMap.values());
        List<StatisticsTag> tags = new ArrayList<>(); // tag列表
        Map<String, StatisticsTag> map = new HashMap<>(); // 班次/休假/请假集合
        for (int i = 0, size = dayShifts.size(); i < size; i++) {
            int type = 0;
            String tagName;
            // Leave wins over rest: a day with both Leave and Rest above zero is counted under
            // "请假".
            if (dayShifts.get(i).Leave > 0) { // 请假
                type = 3;
                tagName = "请假";
            } else if (dayShifts.get(i).Rest > 0) { // 休假
                if (dayShifts.get(i).Rest == 1) {
                    type = 1;
                    tagName = "休/" + dayShifts.get(i).ShiftName;
                } else if (dayShifts.get(i).Rest == 2) {
                    type = 2;
                    tagName = dayShifts.get(i).ShiftName + "/休";
                } else {
                    type = 4;
                    tagName = dayShifts.get(i).RestName;
                }
            } else {
                tagName = dayShifts.get(i).ShiftName;
            }

            // Days with an empty label add no tag, such as a plain day whose ShiftName was null
            // and became "" in loadMonthShift.
            if (TextUtils.isEmpty(tagName))
                continue;
            StatisticsTag tag;
            // The first day with a label creates its tag, and later days only raise its count;
            // three days with ShiftName "A" give one tag "A" with count 3.
            if (map.containsKey(tagName)) {
                tag = map.get(tagName);
            } else {
                tag = new StatisticsTag();
                tag.name = tagName;
                tag.type = type;
                map.put(tagName, tag);
                tags.add(tag);
            }
            tag.count++;
        }

        // Sorts by type in ascending order, so plain shifts come first, then half-day rests, leave
        // and other rests. Within one type, tags are ordered by the pinyin initials of their
        // names.
        Collections.sort(tags, new Comparator<StatisticsTag>() {
            @Override
            public int compare(StatisticsTag lhs, StatisticsTag rhs) {
                if (lhs.type == rhs.type) {
                    return PinyinUtils.toPinyinInitials(lhs.name).compareTo(PinyinUtils.toPinyinInitials(rhs.name));
                } else {
                    return lhs.type - rhs.type;
                }
            }
        });

        if (tags.size() > 0) {
            infoView.setVisibility(VISIBLE);
            tagLayout.setVisibility(VISIBLE);
            // Calendar.MONTH is zero-based, so 1 is added for the heading.
            infoView.setText((calendarView.getCurCalendar().get(Calendar.MONTH) + 1) + "月份班次小计");
            // Moves the previous chips into TagLayout's pool so that addTag reuses them instead of
            // creating new views.
            tagLayout.recycleViews();
            for (int i = 0; i < tags.size(); i++) {
                // Types below 3 take a color from AttendanceConstants.colors by the tag's position
                // in the sorted list, cycling every 10 tags; all other types are a fixed gray. The
                // text is name, colon, count and a unit suffix.
                tagLayout.addTag(tags.get(i).type < 3 ? AttendanceConstants.colors[i % 10] : 0xffbbbbbb,
                        tags.get(i).name + ":" + tags.get(i).count + (tags.get(i).type == 201 || tags.get(i).type == 202 ? "次" : "天"), TypedValue.COMPLEX_UNIT_DIP, 12f);
            }
        } else {
            infoView.setVisibility(GONE);
            tagLayout.setVisibility(GONE);
        }
    }

    /**
     * Arguments are in dp and are converted with density and truncated to whole pixels.
     */
    public void setCalendarPadding(int left, int top, int right, int bottom) {
        rootLayout.setPadding((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
    }

    /**
     * Fetches one month's shifts for userId. The month is sent with its dashes removed, so
     * "yyyy-MM" becomes "yyyyMM", and the cache is still keyed by the dashed form.
     */
    public void loadMonthShift(final String month) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetUserId", userId);
        params.put("month", month.replace("-", ""));
        HttpUtil.request(getContext(), "AttendancesShift/GetMonthShiftInfo", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String json) {
                HashMap<String, DayShift> map = (HashMap<String, DayShift>) JsonUtils.toObject(json, new JsonType<HashMap<String, DayShift>>() {
                });
                if (map == null) {
                    // An unparsable or empty response becomes an empty map, so the month counts as
                    // cached and later readers never see null.
                    map = new HashMap<>();
                } else {
                    for (DayShift dayShift : map.values()) {
                        // Fills in missing display names. Leave gets a generic leave name. Rest 1
                        // and 2 get morning and afternoon rest names, and any other rest gets a
                        // generic one. Because of the else-if, a day on leave keeps its RestName
                        // as it came.
                        if (dayShift.Leave > 0 && TextUtils.isEmpty(dayShift.LeaveName)) {
                            dayShift.LeaveName = "请假";
                        } else if (dayShift.Rest > 0 && TextUtils.isEmpty(dayShift.RestName)) {
                            dayShift.RestName = dayShift.Rest == 1 ? "上午休息" : (dayShift.Rest == 2 ? "下午休息" : "休息");
                        }
                        // A null ShiftName becomes "" so that the concatenation and length checks
                        // in onDayDraw and refreshTags never see null.
                        if (dayShift.ShiftName == null)
                            dayShift.ShiftName = "";
                    }
                }
                // Cached even if the user has moved to another month, so coming back to it needs
                // no request.
                shiftCache.put(month, map);
                calendarView.refresh();
                // The response is adopted only if its month is still shown, or if no month has
                // been shown yet. Without this, a slow reply for an earlier month would replace
                // the tags of the month now on screen.
                if (currentMonth == null || TextUtils.equals(month, currentMonth)) {
                    shiftMap = map;
                    refreshTags();
                }
            }
        });
    }

    @Override
    public float getWeekHeight() {
        // Header height is 44 scaled by screen density.
        return App.getInstance().getScreenDensity() * 44;
    }

    @Override
    public void onClick(View view) {
        // Only the previous and next arrows and the outer layout act; taps on the calendar area
        // match no branch and do nothing.
        if (view == lastView) {
            calendarView.animateToPrevious();
        } else if (view == nextView) {
            calendarView.animateToNext();
        } else if (view == this) {
            setVisibility(GONE);
            if (listener != null)
                listener.onPanelToggled(false);
        }
    }

    @Override
    public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF rect, boolean currentMonthDay, boolean isCurrent) {
        canvas.drawRect(rect, backgroundPaint);
        String shiftName = "";
        String dateString = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dayString = String.valueOf(day);
        // Labels appear only on days of the shown month whose month map holds the key "d" plus the
        // day. The lookup uses currentMonth, not the cell's own date, and cells from the
        // neighbouring months get no label.
        if (currentMonthDay && shiftCache.containsKey(currentMonth) && shiftCache.get(currentMonth) != null && shiftCache.get(currentMonth).containsKey("d" + day)) {
            DayShift dayShift = shiftCache.get(currentMonth).get("d" + day);
            if (dayShift != null) {
                // Labels are cut to fit the cell. A leave name, another rest name or a plain shift
                // keeps at most 3 characters. For Rest 1, "休/" plus the shift keeps 4, so "休/ABC"
                // becomes "休/AB". For Rest 2, the shift is cut to 2 before "/休" is added.
                if (dayShift.Leave > 0) {
                    String leaveName = dayShift.LeaveName;
                    if (leaveName.length() > 3)
                        leaveName = leaveName.substring(0, 3);
                    shiftName = leaveName;
                } else if (dayShift.Rest > 0) {
                    if (dayShift.Rest == 1) {
                        String current = "休/" + dayShift.ShiftName;
                        if (current.length() > 4)
                            current = current.substring(0, 4);
                        shiftName = current;
                    } else if (dayShift.Rest == 2) {
                        String current = dayShift.ShiftName;
                        if (current.length() > 2)
                            current = current.substring(0, 2);
                        current = current + "/休";
                        shiftName = current;
                    } else {
                        String current = dayShift.RestName;
                        if (current.length() > 3)
                            current = current.substring(0, 3);
                        shiftName = current;
                    }
                } else {
                    String current = dayShift.ShiftName;
                    if (current.length() > 3)
                        current = current.substring(0, 3);
                    shiftName = current;
                }
            }
        }
        // Today and the selected day get a filled circle with white text. The selected color is
        // checked first, so a day that is both uses themeColor, and today alone is gray. The
        // radius is half the shorter side so the circle fits the cell.
        if (TextUtils.equals(dateString, todayString) || TextUtils.equals(dateString, selectedDay)) {
            dayPaint.setColor(Color.WHITE);
            subTextPaint.setColor(Color.WHITE);
            float maxLength = Math.min(rect.height(), rect.width());
            float radius = maxLength / 2f;
            circlePaint.setColor(TextUtils.equals(dateString, selectedDay) ? themeColor : 0xffcccccc);
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, circlePaint);
        } else {
            // 星期
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            // 如果为星期日或星期六,则着主题色
            if (currentMonthDay && (weekDay == Calendar.SUNDAY || weekDay == Calendar.SATURDAY)) {
                dayPaint.setColor(themeColor);
            } else
                dayPaint.setColor(currentMonthDay ? 0xff333333 : 0xff999999);

            subTextPaint.setColor(0xff999999);
        }

        float dayWidth = dayPaint.measureText(dayString);
        float subTextWidth = subTextPaint.measureText(shiftName);
        FontMetrics dayFontMetrics = dayPaint.getFontMetrics();
        FontMetrics subFontMetrics = subTextPaint.getFontMetrics();
        // The day number's baseline sits at rect.top minus the font top, so its glyph box starts
        // at the cell top. The label's baseline is one day-text height lower, so it starts right
        // under the number, and both are centred across the cell.
        float maxHeight = dayFontMetrics.bottom - dayFontMetrics.top;
        canvas.drawText(dayString, rect.left + (rect.width() - dayWidth) / 2, rect.top - dayFontMetrics.top, dayPaint);
        canvas.drawText(shiftName, rect.left + (rect.width() - subTextWidth) / 2, rect.top + maxHeight - subFontMetrics.top, subTextPaint);
        return true;
    }

    @Override
    public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weekStrings) {
        canvas.drawRect(rect, weekBackgroundPaint);
        // Splits the header into one equal column per week string and centres each string in its
        // column.
        float weekWidth = rect.width() / weekStrings.length;
        for (int i = 0; i < weekStrings.length; i++) {
            FontMetrics fontMetrics = weekPaint.getFontMetrics();
            float stringWidth = weekPaint.measureText(weekStrings[i]);
            // The first and seventh columns are drawn in themeColor, the rest in black.
            weekPaint.setColor(i == 0 || i == 6 ? themeColor : 0xff000000);
            // textHeight is the vertical space left around the glyph box; half of it, minus the
            // negative font top, gives a baseline that centres the text.
            float textHeight = rect.height() - fontMetrics.bottom + fontMetrics.top;
            canvas.drawText(weekStrings[i], weekWidth * i + (weekWidth - stringWidth) / 2, rect.top + textHeight / 2 - fontMetrics.top, weekPaint);
        }
        // Draws the 0.5 dp divider across the bottom edge of the header.
        canvas.drawLine(0, rect.height(), rect.width(), rect.height(), linePaint);
        return true;
    }

    public void setCalendarBackground(Drawable drawable) {
        calendarLayout.setBackgroundDrawable(drawable);
    }

    public void setCalendarListener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * onDayPicked returns true to have the panel close; onPanelToggled(false) is called whenever
     * this class hides the panel.
     */
    public interface PickerListener {

        boolean onDayPicked(Calendar calendar);

        void onPanelToggled(boolean opened);
    }

    /**
     * Expects "yyyy-MM-dd" to match onDayDraw's comparison; it does not redraw by itself.
     */
    public void setSelectDayString(String dayString) {
        selectedDay = dayString;
    }

    /**
     * Stores the user used by loadMonthShift and installs the calendar listener; each call
     * replaces the previous listener.
     */
    public void setUserId(String userId) {
        this.userId = userId;

        calendarView.setCalendarListener(new CalendarView.CalendarListener() {

            @Override
            public void onMonthShow(Calendar calendar) {
                // currentMonth is updated before the cache check, so a response that arrives later
                // is compared with this month.
                currentMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
                todayView.setText(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy年MM月"));
                if (!shiftCache.containsKey(currentMonth)) { // 如果当前月份的班次数据未缓存
                    loadMonthShift(currentMonth);
                } else {
                    shiftMap = shiftCache.get(currentMonth);
                    refreshTags();
                }
            }

            @Override
            public boolean onDayClick(Calendar calendar, boolean isMonthDay) {
                // Only days of the shown month can be selected, and other cells return false. The
                // panel closes only when the listener returns true from onDayPicked.
                if (isMonthDay) {
                    selectedDay = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
                    if (listener != null && listener.onDayPicked(calendar)) {
                        setVisibility(GONE);
                        if (listener != null)
                            listener.onPanelToggled(false);
                    }
                }
                return isMonthDay;
            }

            @Override
            public boolean onDayLongClick(Calendar calendar, boolean isMonthDay) {
                // Long presses are never handled.
                return false;
            }
        });
    }

    /**
     * <b>功能描述：</b>不显示下边框
     */
    @Override
    public boolean showLine() {
        return false;
    }

}
