/*
 * Shows a month calendar of the user's task results, one status mark per day. onMonthShow sets the
 * title and fetches a month's history once, caching each result under its yyyy-MM-dd key.
 * onDayDraw paints every cell from these caches: a filled circle for today or an animated ring for
 * the selected day, the day number coloured by weekday, a lunar or festival label, and a coloured
 * status band. Clicking a day in the shown month plays the ring animation, and its end opens
 * MissionShowByDay when that day has a result. A receiver registered in initView and unregistered
 * in onDestroy redraws when the date changes.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Circle;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.LunarCalendar;
import com.tormerex.cloud.module.medalTask.bean.CalendarMissionBean;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.LunarUtil;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.view.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    描述：CalendarMissionActivity 日历的任务界面
 */
public class CalendarMissionActivity extends BaseActivity implements CalendarView.CalendarListener, CalendarView.DrawListener {
    /**
     * Months fetched so far, in yyyy-MM form. A month is added only on a successful response, so a
     * failed request is tried again the next time that month is shown.
     */
    private List<String> mMonths = new ArrayList<>();
    /**
     * Keyed by yyyy-MM-dd, so LunarUtil.toLunar runs once per date instead of on every redraw.
     */
    private Map<String, LunarCalendar> mLunarCalendarMap = new HashMap<>();// 缓存农历日期
    /**
     * Keyed by yyyy-MM-dd; if a response holds two items for one date, the later one wins.
     */
    private Map<String, CalendarMissionBean> mResultMap = new HashMap<>();// 缓存每天的任务结果
    private CalendarView mCalendarView;
    private String date;// 年月
    /**
     * Radius of the day-number circle, 12dp. The number sits in a 2*dayRadiu square at the
     * top-left of each cell.
     */
    private float dayRadiu;
    private int dayPadding;
    private Paint dayPaint = new Paint();
    private Paint weekPaint = new Paint();
    private Paint mWeekBgPaint = new Paint();
    private Paint lunarDayPaint = new Paint();
    private Paint dayTodayPaint = new Paint();
    private Paint daySelectPaint = new Paint();
    private Paint inspectionPaint = new Paint();
    private Paint inspectionBgPaint = new Paint();
    /**
     * Null until today's cell is first drawn, which then defaults it to today. Uses the same
     * yyyy-MM-dd form as the mResultMap keys, which the animation end relies on.
     */
    private String mSeleteDay;// 选中的时间
    private Calendar mSeleteDayCalendar;
    private String mTodayString;
    private float mDensity;
    private int color_default;
    private int color_33 = Color.parseColor("#333333");
    private int color_66 = Color.parseColor("#666666");
    private int color_curday_other_month = Color.parseColor("#96d9f3");
    private int color_lunar = Color.parseColor("#999999");
    private int color_festival = Color.parseColor("#2eb3e8");
    private int color_saturday = Color.parseColor("#36bc99");
    private int color_saturday_unenable = Color.parseColor("#82ceb8");
    private int color_sunday = Color.parseColor("#f96268");
    private int color_sunday_unenable = Color.parseColor("#f8979b");
    private int color_schedule_bg1 = Color.parseColor("#5ecaad");
    private int color_schedule_bg2 = Color.parseColor("#fa8386");
    private ObjectAnimator mSelectAnimator;
    private Circle mCircle;// 选中小圆圈的半径，选中动画用到了
    private String taskId = null;
    private String taskType = null;
    private String inspectionId;


    /**
     * Redraws only when the formatted date actually differs from the cached today string.
     */
    private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String str = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
            if (str.equals(CalendarMissionActivity.this.mTodayString)) {
                return;
            }
            CalendarMissionActivity.this.mTodayString = str;
            CalendarMissionActivity.this.mCalendarView.refresh();
        }
    };

    @Override
    public float getWeekHeight() {
        return -1;
    }

    /**
     * Splits the row into equal cells and centres each label. For example, a 700px row with 7
     * labels gives cellWidth 100, and a 30px label at index 2 starts at 200 + 35 = 235. Index 0 is
     * coloured as Sunday and index 6 as Saturday.
     */
    @Override
    public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weeks) {
        float cellWidth = rect.width() / weeks.length;
        float weekY;
        float weekX;
        for (int i = 0; i < weeks.length; i++) {
            weekX = cellWidth * i + (cellWidth - weekPaint.measureText(weeks[i])) / 2;
            weekY = (rect.height() + weekPaint.getTextSize()) / 2;
            weekPaint.setColor(i == 0 ? color_sunday : (i == 6 ? color_saturday : color_33));
            canvas.drawText(weeks[i], weekX, weekY, weekPaint);
        }
        return true;
    }

    @Override
    public boolean showLine() {
        return true;
    }

    /**
     * taskId and taskType come from the launching intent and are sent with every month request and
     * passed on to the day screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_calendar_activity);
        date = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM");
        taskId = getIntent().getStringExtra("taskId");
        taskType = getIntent().getStringExtra("taskType");
        initView();
    }

    private void initView() {
        mDensity = App.getInstance().getScreenDensity();
        // Derived sizes are scaled by screen density, so at density 2 the radius is 24px and the
        // padding 10px.
        dayRadiu = 12 * mDensity;
        dayPadding = (int) (5 * mDensity);
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        mCircle = new Circle();
        // Animates mCircle's "radius" from 2dp to dayRadiu - 2dp, i.e. 4px to 20px at density 2,
        // over 200ms. Each frame refreshes the view, so the selection ring grows.
        mSelectAnimator = ObjectAnimator.ofFloat(mCircle, "radius", 2 * mDensity, dayRadiu - 2 * mDensity);
        mSelectAnimator.setDuration(200);
        mSelectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                CalendarMissionActivity.this.mCalendarView.refresh();
            }
        });
        mSelectAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Opens the day detail only after the ring animation ends, and only when that day
                // has a cached result.
                if (CalendarMissionActivity.this.mResultMap.containsKey(mSeleteDay)) {
                    Intent intent = new Intent(CalendarMissionActivity.this.mContext, MissionShowByDay.class);
                    intent.putExtra("day", mSeleteDayCalendar.getTimeInMillis());
                    intent.putExtra("taskType", taskType);
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("paramDay", mSeleteDay);
                    intent.putExtra("taskName", getIntent().getStringExtra("taskName"));
                    CalendarMissionActivity.this.jumpToActivity(intent);
                } else {
                    ToastUtil.show("暂无任务");
                }
            }
        });
        color_default = getResources().getColor(R.color.defaultBlue);
        mTodayString = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mCalendarView.setCalendarListener(this);
        mCalendarView.setDrawListener(this);
        dayPaint.setTextSize(14 * mDensity);
        dayPaint.setAntiAlias(true);
        weekPaint.setTextSize(13 * mDensity);
        weekPaint.setAntiAlias(true);
        mWeekBgPaint.setAntiAlias(true);
        mWeekBgPaint.setColor(Color.parseColor("#fafafa"));
        inspectionPaint.setTextSize(16 * mDensity);
        inspectionPaint.setAntiAlias(true);
        inspectionPaint.setColor(Color.WHITE);
        lunarDayPaint.setTextSize(8 * mDensity);
        lunarDayPaint.setAntiAlias(true);
        inspectionBgPaint.setAntiAlias(true);
        inspectionBgPaint.setStyle(Paint.Style.FILL);
        dayTodayPaint.setAntiAlias(true);
        dayTodayPaint.setColor(color_default);
        dayTodayPaint.setStyle(Paint.Style.FILL);
        daySelectPaint.setAntiAlias(true);
        daySelectPaint.setColor(color_default);
        daySelectPaint.setStyle(Paint.Style.STROKE);
        daySelectPaint.setStrokeWidth(mDensity * 2);
        registerReceiver(true);
    }

    /**
     * Fires for each month the view shows; loadMonthData returns early for months already fetched.
     */
    public void onMonthShow(Calendar monthDate) {
        getHeadBar().setTitleText(DateUtil.formatTime(monthDate.getTimeInMillis(), "yyyy年M月") + "任务");
        String month = DateUtil.formatTime(monthDate.getTimeInMillis(), "yyyy-MM");
        LogManager.warn("month=" + month);
        loadMonthData(month);
    }

    /**
     * Only days of the shown month can be selected, and the return value reports whether the click
     * was handled.
     */
    public boolean onDayClick(Calendar day, boolean isThisMonth) {
        if (isThisMonth) {
            mSeleteDay = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
            mSeleteDayCalendar = day;
            mSelectAnimator.start();
        }
        return isThisMonth;
    }

    public boolean onDayLongClick(Calendar day, boolean isThisMonth) {
        return false;
    }

    public boolean onDayDraw(Canvas canvas, Calendar day, RectF dayRect, boolean thisMonth, boolean thisWeek) {
        boolean isCurDay = false;// 是否是今天
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        int week = day.get(Calendar.DAY_OF_WEEK);
        String today = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
        // Today is tested first, so today always gets the filled circle and never the ring, even
        // when selected.
        if (mTodayString.equals(today)) {
            if (mSeleteDay == null)
                mSeleteDay = mTodayString;
            dayTodayPaint.setColor(thisMonth ? color_default : color_curday_other_month);
            // The circle is centred in the top-left 2*dayRadiu square and inset by 1dp.
            canvas.drawCircle(dayRect.left + dayRadiu, dayRect.top + dayRadiu, dayRadiu - mDensity, dayTodayPaint);
            isCurDay = true;
        } else if (today.equals(mSeleteDay)) {
            daySelectPaint.setColor(thisMonth ? color_default : color_curday_other_month);
            canvas.drawCircle(dayRect.left + dayRadiu, dayRect.top + dayRadiu, mCircle.getRadius(), daySelectPaint);
        }
        LunarCalendar lunar;
        if (mLunarCalendarMap.containsKey(today)) {
            lunar = mLunarCalendarMap.get(today);
        } else {
            lunar = LunarUtil.toLunar(day);
            mLunarCalendarMap.put(today, lunar);
        }
        String string1 = String.valueOf(dayOfMonth);

        int dayColor;
        // Today's number is white to stand out on the filled circle. Days outside the shown month
        // get the paler weekday colours.
        if (isCurDay) {
            dayColor = Color.WHITE;
        } else if (week == Calendar.SUNDAY) {
            dayColor = thisMonth ? color_sunday : color_sunday_unenable;
        } else if (week == Calendar.SATURDAY) {
            dayColor = thisMonth ? color_saturday : color_saturday_unenable;
        } else {
            dayColor = thisMonth ? color_33 : color_66;
        }
        dayPaint.setColor(dayColor);
        float x1 = dayPaint.measureText(string1);
        Paint.FontMetrics dayMetrics = dayPaint.getFontMetrics();
        // Centres the number vertically in the 2*dayRadiu square; top is negative. For example,
        // with dayRadiu 24, top -30 and bottom 8: (48 - 8 - 30) / 2 + 30 = 35px below the cell
        // top.
        float y1 = (2 * dayRadiu - dayMetrics.bottom + dayMetrics.top) / 2 - dayMetrics.top;
        canvas.drawText(string1, dayRect.left + dayRadiu - x1 / 2, dayRect.top + y1, dayPaint);
        float x2 = dayRect.left + dayPadding;
        LunarCalendar.Attach attach = lunar.getAttach();
        String string2;
        lunarDayPaint.setColor(color_festival);
        // Label priority: lunar festival, then solar term, then festival, then the lunar day (the
        // month name on lunar day 1). Only the plain lunar day is drawn grey; the others keep the
        // festival colour.
        if (TextUtils.isEmpty(attach.getLunarFestival())) {
            if (TextUtils.isEmpty(attach.getSolarterms())) {
                if (TextUtils.isEmpty(attach.getFestival())) {
                    string2 = lunar.getDay() != 1 ? attach.getDayString() : attach.getMonthString();
                    lunarDayPaint.setColor(color_lunar);
                } else {
                    string2 = attach.getFestival();
                }
            } else {
                string2 = attach.getSolarterms();
            }
        } else {
            string2 = attach.getLunarFestival();
        }
        // Lunar label baseline sits 1.1 text sizes below the circle. statusY adds a further 0.1 as the
        // top of the status band.
        canvas.drawText(string2, x2, (float) (dayRect.top + 2 * dayRadiu + lunarDayPaint.getTextSize() * 1.1), lunarDayPaint);
        float statusY = (float) (dayRect.top + 2 * dayRadiu + lunarDayPaint.getTextSize() * 1.1
                + lunarDayPaint.getTextSize() * 0.1);
        // Status marks are drawn for every day of the shown month and for other-month days when
        // thisWeek is false.
        if (thisMonth || !thisWeek) {//任务的逻辑
            String date = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
            CalendarMissionBean bean = mResultMap.get(date);
            if (bean != null) {
                Paint.FontMetrics inspectionMetrics = inspectionPaint.getFontMetrics();
                RectF bandRect = new RectF();
                // Full height of the status font, used both for the band size and for centring the
                // text.
                float inspection = inspectionMetrics.bottom - inspectionMetrics.top;
                String textByState = getTextByState(bean.status);
                float bandLeft = dayRect.left + 2;
                float bandTop = statusY + inspection * 0.2f;
                // The band runs from statusY + 0.2h to statusY + 1.2h, with h the status font height, inset
                // 2px on each side.
                bandRect.set(bandLeft, bandTop, dayRect.right - 2, statusY + inspection * 1.2f);
                // The band height equals h, so the centring term is 0 and the baseline is bandTop
                // minus the font top.
                statusY = bandTop + (bandRect.height() - inspection) / 2 - inspectionMetrics.top;
                // States 0 and unknown map to colour 0, which is fully transparent, so only the
                // white text is drawn.
                inspectionBgPaint.setColor(getColorByState(bean.status));
                canvas.drawRect(bandRect, inspectionBgPaint);
                // The status text is centred across the whole cell width, not just the inset band.
                canvas.drawText(textByState, dayRect.left
                        + (dayRect.width() - inspectionPaint.measureText(textByState)) / 2, statusY, inspectionPaint);
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadMonthData(final String month) {
        // Skips months already loaded. A month whose request is still pending is not yet in the
        // list, so it can be requested again.
        if (mMonths.contains(month)) return;
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("date", month);
        params.put("taskId", taskId);
        params.put("taskType", taskType);
        HttpUtil.request(mContext, "Honor/GetMyTaskHistory", params, new ListResponseHandler<CalendarMissionBean>(CalendarMissionBean.class) {
            public void onSuccess(List<CalendarMissionBean> items) {
                mMonths.add(month);
                if (items != null) {
                    for (CalendarMissionBean item : items) {
                        // Item dates arrive as yyyy-MM-dd HH:mm:ss and are cut to the day key that
                        // onDayDraw and mSeleteDay use.
                        String date = DateUtil.convertDateFormat(item.Date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                        mResultMap.put(date, item);
                    }
                }
                // Redraws so the newly cached results appear as status bands.
                mCalendarView.refresh();
            }
        });
    }

    /**
     * true registers mTimeReceiver for the day-changed action and false unregisters it; calls are
     * paired through initView and onDestroy.
     */
    private void registerReceiver(boolean isGet) {
        if (isGet) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tormerex.dudu.action.DayChanged");
            registerReceiver(mTimeReceiver, filter);
        } else {
            unregisterReceiver(mTimeReceiver);
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the receiver does not outlive the activity.
        registerReceiver(false);
        super.onDestroy();
    }

    /**
     * Background colour for a result status. 2 and 4 share a colour, and 0 or any unlisted value
     * returns 0.
     */
    private int getColorByState(int state) {
        switch (state) {
            case 0:
                return 0;
            case 1:
                return getResources().getColor(R.color.defaultYellow);
            case 2:
            case 4:
                return color_schedule_bg1;
            case 3:
                return getResources().getColor(R.color.defaultRed);
        }
        return 0;
    }

    /**
     * Label for a result status, with the same cases as getColorByState. Unlisted values read as
     * unknown, just like 0.
     */
    private String getTextByState(int state) {
        switch (state) {
            case 0:
                return "未知";
            case 1:
                return "•••";
            case 2:
            case 4:
                return "√";
            case 3:
                return "!";
        }
        return "未知";
    }
}
