/*
 * Lets the user pick a day from the chat history with one account and session type, shown as a
 * calendar. On creation it asks the NIM message service, one query per day, whether each day from
 * January 1 of this year through today holds at least one message, and records each answer in
 * daysState. When today's answer arrives, the loading dialog closes and the calendar view is
 * built. From then on, later answers only trigger a redraw. The CalendarView draw callbacks colour
 * each day number by that recorded state and add a lunar label. Tapping a selectable day animates
 * a selection ring and then returns that day to the caller.
 */
package com.tormerex.cloud.im;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Circle;
import com.tormerex.cloud.bean.LunarCalendar;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.LunarUtil;
import com.tormerex.cloud.view.CalendarView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHistoryByDateActivity extends BaseActivity implements CalendarView.CalendarListener,
        CalendarView.DrawListener {
    private String nowMonth;
    /**
     * Caches the LunarUtil result per "yyyy-MM-dd" key, so each day is converted only once however
     * often the calendar redraws.
     */
    private Map<String, LunarCalendar> mLunarCalendarMap = new HashMap<>();

    /**
     * Holds a "yyyy-MM-dd" string. It is also set to today's string the first time today is drawn,
     * if nothing has been picked yet.
     */
    private String mSeleteDay; //选中的天
    private String mTodayString;


    private Paint dayPaint = new Paint();
    private Paint weekPaint = new Paint();
    private Paint mWeekBgPaint = new Paint();

    private Paint lunarDayPaint = new Paint();  // 农历提示
    private Paint dayTodayPaint = new Paint();
    private Paint daySelectPaint = new Paint();
    private Paint schedulePaint = new Paint();
    private Paint scheduleBgPaint = new Paint();

    private CalendarView mCalendarView;

    private Circle mCircle;
    private ObjectAnimator mSelectAnimator;

    private int color_default;//此色用于 今日圆点 选中
    @SuppressWarnings("unused")
    private int schedulePadding;

    private int dayPadding;
    private Calendar mSeleteDayCalendar;
    private float mDensity;
    /**
     * Radius of the circle behind a day number, 12 dp converted to pixels. The text is also
     * centred in a 2*dayRadiu square.
     */
    private float dayRadiu;
    RelativeLayout rl_root;
    //颜色 区分数字
    private int color_Has = Color.parseColor("#333333");//有消息记录的数字颜色
    private int color_noHas = Color.parseColor("#aaaaaa");//无消息记录的数字颜色
    private int color_33 = Color.parseColor("#333333");
    private int color_66 = Color.parseColor("#666666");
    private int color_curday_other_month = Color.parseColor("#96d9f3");//当天在其它月份显示非default的色
    private int color_lunar = Color.parseColor("#999999");
    private int color_festival = Color.parseColor("#2eb3e8");
    private int color_saturday = Color.parseColor("#36bc99");//周六
    private int color_saturday_unenable = Color.parseColor("#82ceb8");//不是本月 的周六颜色
    private int color_sunday = Color.parseColor("#f96268");//周日
    private int color_sunday_unenable = Color.parseColor("#f8979b");//不是本月 的周日颜色

    /**
     * Without both extras every per-day query is built with null values, so the caller must put
     * "account" and "sessionType" into the intent.
     */
    String tag = "MessageHistoryByDateActivity";
    /**
     * 查看指定日期的消息必须传的两个参数
     */
    String account;
    SessionTypeEnum sessionType;


    @Override
    public float getWeekHeight() { // 返回负数取消绘制顶端
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_history_bydate_activity);
        //取出数据
        account = getIntent().getStringExtra("account");
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("sessionType");
        //今天
        mTodayString = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        showMyDialog();

        //先取当月，再取其它月，当月取完就显示日历
        loadCurrentMonthData();
        loadYearData();

    }

    /**
     * 查询某天是否有消息
     */
    private void checkDayHasData(final String day, final String endymd) {
        //已查过的天不再查
        if (!daysState.containsKey(day)) {
            //当天的开始和结束时间
            final String truestartTime = day + " 00:00:00";
            final String trueendTime = day + " 23:59:59";
            // Turns the day into a span from 00:00:00 to 23:59:59 in the formats DateUtil is
            // given, so one query covers the whole day.
            long startTime = DateUtil.parseToMillis(truestartTime, "yyyy-MM-dd HH:mm:ss");
            long endTime = DateUtil.parseToMillis(trueendTime, "yyyy-MM-dd HH:mm:ss");

            //开始时间晚于当前时间，直接不去请求
            if (startTime > System.currentTimeMillis()) {
                return;
            }

            IMMessage startIMMessage = MessageBuilder.createEmptyMessage(account, sessionType, startTime);
            //从当天开始时间查到结束时间，只取一条
            NIMClient.getService(MsgService.class).queryMessageListExTime(startIMMessage, endTime, QueryDirectionEnum.QUERY_NEW, 1).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> imMessages, Throwable exception) {
                    LogManager.warn("XYZ:结果" + day + ": imMessages=" + imMessages);
                    // A failed request gives a null or empty list, so the day is stored as false,
                    // the same as a day without messages.
                    if (imMessages != null && imMessages.size() > 0) {
                        daysState.put(day, true);
                    } else {
                        daysState.put(day, false);
                    }
                    // 查到结束日后关闭对话框并显示日历
                    if (TextUtils.equals(day, endymd)) {
                        LogManager.warn("XYZ:daysState=" + daysState.toString());
                        closeMyDialog();
                        //初始化选择日期时间控件
                        initView();
                    } else if (mCalendarView != null) {
                        mCalendarView.refresh();
                    }
                }
            });
        }
    }

    /**
     * 点击天，返回选中的日期
     */
    private void clickDay() {
        LogManager.warn("XYZ:点击天 clickDay()");
        Intent intent = new Intent();
        intent.putExtra("mSeleteDay", mSeleteDay);
        // The caller reads the chosen day from the "mSeleteDay" extra, in "yyyy-MM-dd" form.
        this.setResult(RESULT_OK, intent);

        destroyCurrentActivity();
    }

    private void initView() {
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        View calendarView = LayoutInflater.from(mContext).inflate(R.layout.item_calendarview, null);
        mCalendarView = (CalendarView) calendarView.findViewById(R.id.calendarView);
        // Removes whatever the root layout already holds, so only the freshly inflated calendar is
        // left in it.
        rl_root.removeAllViews();
        rl_root.addView(calendarView);

        //设置 日历监听
        mCalendarView.setCalendarListener(this);
        mCalendarView.setDrawListener(this);

        mDensity = App.getInstance().getScreenDensity();
        dayRadiu = 12 * mDensity;
        dayPadding = (int) (5 * mDensity);
        schedulePadding = (int) (2 * mDensity);
        mCircle = new Circle();
        // Grows the selection ring from 2 dp to dayRadiu minus 2 dp. At density 2 that runs from 4
        // px to 20 px, while dayRadiu is 24 px.
        mSelectAnimator = ObjectAnimator.ofFloat(mCircle, "radius", 2 * mDensity, dayRadiu - 2 * mDensity);
        mSelectAnimator.setDuration(200);
        mSelectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // onDayDraw reads mCircle's current radius, so each animation frame needs a redraw
                // for the ring to grow.
                mCalendarView.refresh();
            }
        });
        mSelectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The result is sent only after the 200 ms animation ends, so the user sees the
                // ring before the activity closes.
                clickDay(); //点击天
            }

        });
        color_default = getResources().getColor(R.color.defaultBlue);
        dayPaint.setTextSize(14 * mDensity);
        dayPaint.setAntiAlias(true);
        weekPaint.setTextSize(13 * mDensity);
        weekPaint.setAntiAlias(true);
        mWeekBgPaint.setAntiAlias(true);
        mWeekBgPaint.setColor(Color.parseColor("#fafafa"));
        //日程
        schedulePaint.setTextSize(8 * mDensity);
        schedulePaint.setAntiAlias(true);

        lunarDayPaint.setTextSize(8 * mDensity);
        lunarDayPaint.setAntiAlias(true);
        scheduleBgPaint.setAntiAlias(true);
        scheduleBgPaint.setStyle(Paint.Style.FILL);
        //默认日期圆点
        dayTodayPaint.setAntiAlias(true);
        dayTodayPaint.setColor(color_default);
        dayTodayPaint.setStyle(Paint.Style.FILL);
        //选中时
        daySelectPaint.setAntiAlias(true);
        daySelectPaint.setColor(color_default);
        daySelectPaint.setStyle(Paint.Style.STROKE);
        daySelectPaint.setStrokeWidth(2 * mDensity);
    }

    /**
     * 载入当月数据
     */
    private void loadCurrentMonthData() {
        Calendar c = Calendar.getInstance();
        // Builds the month prefix and today's zero-padded day. For example, on the 7th the end
        // marker ends in "-07", and the loop queries "-01" through "-07".
        String y_m = DateUtil.formatTime(c.getTimeInMillis(), "yyyy-MM");
        int day = c.get(Calendar.DAY_OF_MONTH);

        //而当月的结束日，就是今天
        String y_m_d = y_m + "-" + day;
        if (day < 10) {
            y_m_d = y_m + "-0" + day;
        }
        for (int i = 1; i <= day; i++) {
            String y_m_d2 = y_m + "-" + i;
            if (i < 10) {
                y_m_d2 = y_m + "-0" + i;
            }
            checkDayHasData(y_m_d2, y_m_d);
        }
    }

    /**
     * 载入今年1月到这个月的数据
     */
    private void loadYearData() {
        Calendar c_year = Calendar.getInstance();
        // Both Calendar instances hold the current time. One supplies the year and is later moved
        // to each month; the other supplies the month number from "MM", which runs from 1 to 12.
        int year = Integer.parseInt(DateUtil.formatTime(c_year.getTimeInMillis(), "yyyy"));

        Calendar c_nowmonth = Calendar.getInstance();
        int month = Integer.parseInt(DateUtil.formatTime(c_nowmonth.getTimeInMillis(), "MM"));

        // 1 ---到这个月(进行的月)的数量
        for (int i = month - 1; i >= 0; i--) {
            //在指定好的年份 和 月 进行取月份天数
            c_year.set(year, i, 1);
            // Gives the real length of the month, such as 28 or 29 for February depending on the
            // year, so no invalid dates are built.
            int lastday = c_year.getActualMaximum(Calendar.DATE);

            //取每月的每天
            for (int j = 1; j <= lastday; j++) {
                String month_y_m_d;
                if (i + 1 < 10) {
                    month_y_m_d = year + "-" + "0" + (i + 1);
                } else {
                    month_y_m_d = year + "-" + (i + 1);
                }
                String y_m_d = month_y_m_d + "-";
                if (j < 10) {
                    y_m_d += "0" + j;
                } else {
                    y_m_d += "" + j;
                }
                LogManager.warn("XYZ:y_m_d=" + y_m_d);

                // "0000-00-00" never equals a queried current-year day. These answers therefore
                // never close the dialog; once the view exists, they only refresh it.
                checkDayHasData(y_m_d, "0000-00-00");
            }
        }
    }

    //点击天
    @Override
    public boolean onDayClick(Calendar calendar, boolean continuous) {
        LogManager.warn("XYZ:点击天 onDayClick()");

        //可选的天才响应点击
        if (continuous) {
            mSeleteDay = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");

            this.mSeleteDayCalendar = calendar;
            mSelectAnimator.start();
        }
        return continuous;
    }

    @Override
    public boolean onDayLongClick(Calendar calendar, boolean continuous) {
        return false;
    }

    //绘制每一天
    @Override
    public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF rectF, boolean isCurrentMonth, boolean isPressed) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        String dayString = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
        LogManager.warn("Calendar.DAY_OF_MONTH=" + day + "  ,Calendar.DAY_OF_WEEK=" + week + "(周" + (week - 1) + ")" + "  ,dayString=" + dayString);
        boolean isToday = false;
        if (mTodayString.equals(dayString)) {
            //加表示当前：圆点
            isToday = true;
            if (mSeleteDay == null) {
                mSeleteDay = mTodayString;
            }
            // Today always gets a filled circle, lighter when it shows in a neighbouring month's
            // rows. The animated ring is only drawn on a selected day that is not today.
            dayTodayPaint.setColor(isCurrentMonth ? color_default : color_curday_other_month);
            canvas.drawCircle(rectF.left + dayRadiu, rectF.top + dayRadiu, dayRadiu - mDensity, dayTodayPaint);
        } else {
            if (dayString.equals(mSeleteDay)) {
                daySelectPaint.setColor(isCurrentMonth ? color_default : color_curday_other_month);
                canvas.drawCircle(rectF.left + dayRadiu, rectF.top + dayRadiu, mCircle.getRadius(), daySelectPaint);
            }
        }
        String dayNumber = String.valueOf(day);
        LunarCalendar lunarCalendar;
        if (mLunarCalendarMap.containsKey(dayString)) {
            lunarCalendar = mLunarCalendarMap.get(dayString);
        } else {
            // Computes and stores the lunar data on first sight of a day, so later frames,
            // including every animation frame, reuse the map.
            lunarCalendar = LunarUtil.getLunarCalendar(calendar);
            mLunarCalendarMap.put(dayString, lunarCalendar);
        }
        int dayColor = -1;//今天用白色
        //不是今天时按星期取色
        if (!isToday) {
            //周日
            if (week == 1) {
                dayColor = isCurrentMonth ? color_sunday : color_sunday_unenable;
                    //周六
            } else if (week == 7) {
                dayColor = isCurrentMonth ? color_saturday : color_saturday_unenable;
            } else {
                dayColor = isCurrentMonth ? color_33 : color_66;
            }
        }

        LogManager.warn("XYZ:绘制:" + dayString + "=" + daysState.get(dayString));
        // Taken together with the next line, the final colour depends only on daysState: true
        // gives #333333, and false or no entry gives #aaaaaa. Future days and days not yet
        // answered therefore look like empty days.
        dayColor = daysState.get(dayString)==null ?color_noHas:dayColor;
        dayColor = daysState.get(dayString)==null?dayColor:(daysState.get(dayString) ? color_Has : color_noHas);
        dayPaint.setColor(dayColor);
        float dayOffset = dayPaint.measureText(dayNumber);
        Paint.FontMetrics fontMetrics = dayPaint.getFontMetrics();
        // Places the baseline so the text box is vertically centred in the 2*dayRadiu square. With
        // dayRadiu 24, top -26 and bottom 7, the text height is 33, and the baseline falls at (48
        // - 33) / 2 + 26 = 33.5.
        float top = (dayRadiu * 2 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(dayNumber, rectF.left + dayRadiu - dayOffset / 2, rectF.top + top, dayPaint);


        float scheduleLeft = rectF.left + dayPadding;
        String lunarString = null;
        LunarCalendar.Attach attach = lunarCalendar.getAttach();
        // The festival colour is the default, and it is replaced by the grey lunar colour only on
        // the plain lunar month or day fallback.
        lunarDayPaint.setColor(color_festival);
        if (TextUtils.isEmpty(attach.getLunarFestival())) {
            if (TextUtils.isEmpty(attach.getSolarterms())) {
                if (TextUtils.isEmpty(attach.getFestival())) {
                    // On the first day of a lunar month, the label shows the month name instead of
                    // the day name.
                    if (lunarCalendar.getDay() == 1) {
                        lunarString = attach.getMonthString();
                    } else {
                        lunarString = attach.getDayString();
                    }
                    lunarDayPaint.setColor(color_lunar);
                } else {
                    lunarString = attach.getFestival();
                }
            } else {
                lunarString = attach.getSolarterms();
            }
        } else {
            lunarString = attach.getLunarFestival();
        }
        //农历节日、节气、节日优先，否则农历初一显示月份，其它显示农历日
        canvas.drawText(lunarString, scheduleLeft, (float) (rectF.top + dayRadiu * 2 + lunarDayPaint.getTextSize() * 1.1), lunarDayPaint);

        return true;
    }

    //日历顶部
    @Override
    public boolean onWeekDraw(Canvas canvas, RectF rectF, String[] weekDays) {
        LogManager.warn("XYZ:onWeekDraw():weekdays=" + JsonUtils.toJson(weekDays));
        canvas.drawRect(rectF, mWeekBgPaint);
        // Splits the header evenly among the given names and centres each name in its column.
        // Index 0 takes the Sunday colour and index 6 the Saturday colour.
        float width = rectF.width() / weekDays.length;
        for (int i = 0; i < weekDays.length; i++) {
            float offset = (width - weekPaint.measureText(weekDays[i])) / 2;
            // Approximates vertical centring by using the text size instead of the font metrics
            // used for the day numbers.
            float y = (rectF.height() + weekPaint.getTextSize()) / 2;
            weekPaint.setColor(i == 0 ? color_sunday : (i == 6 ? color_saturday : color_33));
            canvas.drawText(weekDays[i], i * width + offset, y, weekPaint);
        }
        return true;
    }

    /**
     * Maps each queried "yyyy-MM-dd" day to whether it holds at least one message. It is written
     * from the query callbacks and read on every day draw.
     */
    private HashMap<String, Boolean> daysState = new HashMap<String, Boolean>();

    @Override
    public boolean showLine() { // 顶端和日历的分割线  (false:不显示)
        return true;
    }

    @Override
    public void onMonthShow(Calendar calendar) {
        getHeadBar().setTitleText("按日期搜索");
        //记录首次显示的月份
        String ym = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
        // Records only the first month shown; later month changes leave nowMonth unchanged.
        if (nowMonth == null) {
            nowMonth = ym;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
