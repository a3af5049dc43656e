/*
 * Shows a month calendar for one chat session, whose account and session type come from the
 * intent, and marks the days that hold messages so that tapping such a day opens the message
 * history there. Each time the calendar shows a month, onMonthShow sets the title and calls
 * loadMonthMessage. For a month not yet queried, that starts a chain of one-message queries to the
 * NIM message service, walking day by day from the month's first day to its last day or to today.
 * Results go into daysState and imMessagesCache. onDayDraw reads them to color each day number,
 * and clickDay reads them to decide whether to open MessageHistoryActivity with the cached message
 * as its anchor. onDayDraw also draws the today and selection circles and a lunar label under each
 * day, while onWeekDraw paints the weekday header.
 */
package com.tormerex.cloud.im;

import android.animation.ObjectAnimator;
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
import com.tormerex.cloud.util.DateUtil2;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.LunarUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Registers itself on the CalendarView in initView, so the view calls back here for day clicks,
 * month changes and all day and weekday drawing.
 */
public class MessageHistoryByDateV2Activity extends BaseActivity implements CalendarView.CalendarListener, CalendarView.DrawListener {
    /**
     * Selected day as yyyy-MM-dd. It is set by a click on a day of the shown month, or set to
     * today's string the first time today is drawn while nothing is selected.
     */
    private String mSeleteDay;
    private String mTodayString;
    private Calendar mSeleteDayCalendar;
    /**
     * Holds the radius of the selection ring; mSelectAnimator changes it and onDayDraw reads it
     * when stroking the ring.
     */
    private Circle mCircle;

    private String nowMonth;
    String tag = "MessageHistoryByDateActivity";
    SessionTypeEnum sessionType;
    String account;

    /**
     * Lunar data per yyyy-MM-dd string, so LunarUtil.solarToLunar runs once per date however often
     * the calendar redraws.
     */
    private Map<String, LunarCalendar> mLunarCalendarMap = new HashMap<>();
    private Paint dayPaint = new Paint();
    private Paint weekPaint = new Paint();
    private Paint mWeekBgPaint = new Paint();
    private Paint lunarDayPaint = new Paint();
    private Paint dayTodayPaint = new Paint();
    private Paint daySelectPaint = new Paint();

    private Paint schedulePaint = new Paint();
    private Paint scheduleBgPaint = new Paint();

    private int color_Has = Color.parseColor("#333333");
    private int color_noHas = Color.parseColor("#aaaaaa");

    private int color_33 = Color.parseColor("#333333");
    private int color_66 = Color.parseColor("#666666");

    private int color_curday_other_month = Color.parseColor("#96d9f3");
    private int color_lunar = Color.parseColor("#999999");
    private int color_festival = Color.parseColor("#2eb3e8");


    private int color_saturday = Color.parseColor("#36bc99");
    private int color_saturday_unenable = Color.parseColor("#82ceb8");
    private int color_sunday = Color.parseColor("#f96268");
    private int color_sunday_unenable = Color.parseColor("#f8979b");
    private float mDensity;
    private ObjectAnimator mSelectAnimator;
    private float dayRadiu;
    private int dayPadding;
    private int schedulePadding;
    private int color_default;

    private CalendarView mCalendarView;
    RelativeLayout rl_root;
    /**
     * Day string to whether a message was found that day. A day missing from the map is drawn and
     * treated like a day without messages.
     */
    private HashMap<String, Boolean> daysState = new HashMap<String, Boolean>();
    /**
     * Months, as yyyy-MM, whose query has been started; they must match the first seven characters
     * of the day strings walked in isHasDataByDay.
     */
    private HashSet<String> monthCache = new HashSet<String>();
    /**
     * Day string to the first message found on that day; clickDay passes it on as the starting
     * point of the history screen.
     */
    private HashMap<String, IMMessage> imMessagesCache = new HashMap<String, IMMessage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_history_bydate_activity);
        account = this.getIntent().getStringExtra("account");
        // The serializable extra is cast directly, so it must have been put as a SessionTypeEnum;
        // it is used with account in every query anchor.
        sessionType = (SessionTypeEnum) this.getIntent().getSerializableExtra("sessionType");
        //获取当前
        Calendar today = Calendar.getInstance();
        // Kept in the same yyyy-MM-dd format as the strings built in onDayDraw, so a plain equals
        // finds today.
        mTodayString = DateUtil.formatTime(today.getTimeInMillis(), "yyyy-MM-dd");
        initView();
    }

    /**
     * 查询某一天是否有消息
     */
    private void checkDayHasData(final String day, final String endymd) {
        if (!daysState.containsKey(day)) {
            String startTime = day + " 00:00:00";
            String endTime = day + " 23:59:59";
            long fristTimeStamp = DateUtil.parseToMillis(startTime, "yyyy-MM-dd HH:mm:ss");
            long lastTimeStamp = DateUtil.parseToMillis(endTime, "yyyy-MM-dd HH:mm:ss");
            if (fristTimeStamp > System.currentTimeMillis()) {
                return;
            }
            IMMessage anchor = MessageBuilder.createEmptyMessage(account, sessionType, fristTimeStamp);
            NIMClient.getService(MsgService.class).queryMessageListExTime(anchor, lastTimeStamp, QueryDirectionEnum.QUERY_NEW, 1)
                    .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                        @Override
                        public void onResult(int code, List<IMMessage> imMessages, Throwable exception) {
                            LogManager.warn("DEV:结果" + day + ": imMessages=" + imMessages);
                            if (imMessages != null && imMessages.size() > 0) {
                                daysState.put(day, true);
                            } else {
                                daysState.put(day, false);
                            }
                            if (TextUtils.equals(day, endymd)) {
                                LogManager.warn("DEV:daysState=" + daysState.toString());
                                closeMyDialog();
                                initView();
                            }
                        }
                    });
        }
    }

    private void clickDay(String day) {
        LogManager.warn("DEV:点击天 clickDay()=" + day);
        // Both a missing entry and false count as no messages, so only days that isHasDataByDay
        // marked true reach the history screen.
        if (daysState == null || daysState.get(day) == null || !daysState.get(day)) {
            ToastUtil.show(day + "没有消息记录！");
            return;
        }
        IMMessage message = imMessagesCache.get(day);
        MessageHistoryActivity.start(mContext, account, sessionType, message, false);
    }


    /**
     * Each call clears rl_root and inflates a fresh CalendarView, so any earlier view and its
     * listeners are dropped and the paints are set up again.
     */
    private void initView() {
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        View viewDate = LayoutInflater.from(mContext).inflate(R.layout.item_calendarview, null);
        mCalendarView = (CalendarView) viewDate.findViewById(R.id.calendarView);
        rl_root.removeAllViews();
        rl_root.addView(viewDate);
        mCalendarView.setCalendarListener(this);
        mCalendarView.setDrawListener(this);

        mDensity = App.getInstance().getScreenDensity();
        // Sizes are in dp scaled by screen density; at density 3 the day circle radius is 36 px,
        // dayPadding 15 px and schedulePadding 6 px.
        dayRadiu = 12 * mDensity;
        dayPadding = (int) (5 * mDensity);

        schedulePadding = (int) (2 * mDensity);

        mCircle = new Circle();
        // ObjectAnimator drives the "radius" property through mCircle's setter, growing the ring
        // from 2 dp to 10 dp in 200 ms each time a day is selected.
        mSelectAnimator = ObjectAnimator.ofFloat(mCircle, "radius", 2 * mDensity, dayRadiu - 2 * mDensity);
        mSelectAnimator.setDuration(200);

        color_default = getResources().getColor(R.color.defaultBlue);
        dayPaint.setTextSize(14 * mDensity);
        dayPaint.setAntiAlias(true);

        weekPaint.setTextSize(13 * mDensity);
        weekPaint.setAntiAlias(true);
        mWeekBgPaint.setAntiAlias(true);
        mWeekBgPaint.setColor(Color.parseColor("#fafafa"));

        schedulePaint.setTextSize(8 * mDensity);
        schedulePaint.setAntiAlias(true);

        lunarDayPaint.setTextSize(8 * mDensity);
        lunarDayPaint.setAntiAlias(true);

        scheduleBgPaint.setAntiAlias(true);
        scheduleBgPaint.setStyle(Paint.Style.FILL);

        dayTodayPaint.setAntiAlias(true);
        dayTodayPaint.setColor(color_default);
        dayTodayPaint.setStyle(Paint.Style.FILL);

        daySelectPaint.setAntiAlias(true);
        daySelectPaint.setColor(color_default);
        daySelectPaint.setStyle(Paint.Style.STROKE);
        daySelectPaint.setStrokeWidth(2 * mDensity);

    }

    /**
     * 从 dayYMD 起逐日向后查询, 直到 endDayYMD 或没有更多消息
     */
    private void isHasDataByDay(final String dayYMD, final String endDayYMD) {
        LogManager.warn("loadMonthMessage 请求 dayYMD=" + dayYMD + "  endDayYMD=" + endDayYMD);

        // The query window runs from the start of dayYMD to the end of endDayYMD, not just to the
        // end of dayYMD.
        String startTime = dayYMD + " 00:00:00";
        String endTime = dayYMD + " 23:59:59";
        String endTime2 = endDayYMD + " 23:59:59";

        long fristTimeStamp = DateUtil.parseToMillis(startTime, "yyyy-MM-dd HH:mm:ss");
        long lastTimeStamp = DateUtil.parseToMillis(endTime2, "yyyy-MM-dd HH:mm:ss");
        // The empty message only carries the session and the start time, serving as the anchor
        // from which the service searches toward newer messages, asking for at most one.
        IMMessage anchor = MessageBuilder.createEmptyMessage(account, sessionType, fristTimeStamp);
        NIMClient.getService(MsgService.class).queryMessageListExTime(anchor, lastTimeStamp, QueryDirectionEnum.QUERY_NEW, 1)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> imMessages, Throwable exception) {
                        LogManager.warn("loadMonthMessage DEV:结果 " + dayYMD + ": imMessages=" + JsonUtils.toDebugJson(imMessages));
                        if (code != ResponseCode.RES_SUCCESS) {
                            // The month is queried again the next time it is shown.
                            monthCache.remove(dayYMD.substring(0, 7));
                            closeMyDialog();
                            mCalendarView.refresh();
                            return;
                        }
                        // An empty result means the whole window up to the end day holds nothing,
                        // so the walk stops here; the remaining days keep no entry and draw as
                        // empty.
                        if (imMessages != null && imMessages.size() > 0) {
                            IMMessage imMessage = imMessages.get(0);
                            String messageYMD = DateUtil.formatTime(imMessage.getTime(), "yyyy-MM-dd");//消息时间
                            LogManager.warn("loadMonthMessage messageYMD=" + messageYMD);
                            // The message found can lie on a later day inside the window. The day
                            // is marked, and its message cached, only when the message's date
                            // matches dayYMD; otherwise the day is left unmarked and the walk
                            // moves on.
                            if (dayYMD.equals(messageYMD) || dayYMD.contains(messageYMD) || (messageYMD.contains(dayYMD))) {
                                daysState.put(dayYMD, true);
                                imMessagesCache.put(dayYMD, imMessage);
                            }
                            // Until the end day is reached, the next day is queried from this
                            // callback, so requests run one after another. A 31-day month can take
                            // up to 31 round trips, and the dialog stays open until the chain
                            // ends.
                            if (!(dayYMD.equals(endDayYMD) || dayYMD.contains(endDayYMD) || (endDayYMD.contains(dayYMD)))) {
                                String nextDay = DateUtil2.getNextDay(dayYMD);
                                isHasDataByDay(nextDay, endDayYMD);
                                return;
                            }
                        }
                        // Reached when the end day has been checked or nothing more was found;
                        // dismissing the dialog and refreshing makes onDayDraw pick up the new
                        // daysState entries.
                        closeMyDialog();
                        mCalendarView.refresh();
                    }
                });
    }

    /**
     * 加载本月截至今天的消息
     */
    private void loadCurrentMonthData() {
        Calendar today = Calendar.getInstance();
        String y_m = DateUtil.formatTime(today.getTimeInMillis(), "yyyy-MM");
        int d = today.get(Calendar.DAY_OF_MONTH);
        String y_m_d = y_m + "-" + d;
        if (d < 10)
            y_m_d = y_m + "-0" + d;
        for (int i = 1; i <= d; i++) {
            String day = y_m + "-" + i;
            if (i < 10)
                day = y_m + "-0" + i;
            checkDayHasData(day, y_m_d);
        }
    }

    /**
     * 加载该月消息
     */
    private void loadMonthMessage(Calendar date, String ymString) {
        // A month is queried at most once for the life of this screen unless its query fails. It
        // is marked before loading, so showing it again while or after loading only redraws.
        if (monthCache.contains(ymString)) {
            mCalendarView.refresh();
            return;
        } else {
            monthCache.add(ymString);
        }
        // The dialog opened here is closed only by one of the end paths inside isHasDataByDay's
        // callback.
        showMyDialog();

        // First and last day of the month as yyyy-MM-dd strings; the last uses the calendar's
        // actual maximum day, so 28 to 31 as the month requires.
        long monthMillsFirstDay = DateUtil2.getMonthDayMillis(ymString, 1);
        String monthFirstDay = DateUtil.formatTime(monthMillsFirstDay, "yyyy-MM-dd");
        long monthMillsLast = DateUtil2.getMonthDayMillis(ymString, date.getActualMaximum(Calendar.DAY_OF_MONTH));
        String monthLast = DateUtil.formatTime(monthMillsLast, "yyyy-MM-dd");
        String curYMD = DateUtil.formatTime(DateUtil2.getNowMillis(), "yyyy-MM-dd");
        LogManager.warn("loadMonthMessage curYMD=" + curYMD + "  ,monthFirstDay=" + monthFirstDay + "   ,monthLastDay=" + monthLast);

        int dayMaxInMonth = date.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day_month = date.get(Calendar.DAY_OF_MONTH);
        // For the current month the walk stops at today, since later days cannot hold messages
        // yet; for any other month it covers the full month.
        if (DateUtil.formatTime(DateUtil2.getNowMillis(), "yyyy-MM").equals(ymString)) {
            isHasDataByDay(monthFirstDay, curYMD);
        } else {
            isHasDataByDay(monthFirstDay, monthLast);
        }
    }


    /**
     * 加载今年一月到本月所有天的数据
     */
    private void loadYearData() {
        Calendar today = Calendar.getInstance();
        int y = Integer.parseInt(DateUtil.formatTime(today.getTimeInMillis(), "yyyy"));
        Calendar time = Calendar.getInstance();
        int m = Integer.parseInt(DateUtil.formatTime(time.getTimeInMillis(), "MM"));
        for (int i = m - 1; i >= 0; i--) {
            time.set(y, i, 1);
            int daysInMonth = time.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int j = 1; j <= daysInMonth; j++) {
                String y_m = y + "-" + ((i + 1) < 10 ? "0" + (i + 1) : "" + (i + 1));
                String y_m_d = y_m + "-" + (j < 10 ? "0" + j : "" + j);
                LogManager.warn("DEV:y_m_d=" + y_m_d);
                checkDayHasData(y_m_d, "0000-00-00");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public float getWeekHeight() {
        return -1;
    }

    @Override
    public boolean showLine() {
        return true;
    }

    @Override
    public boolean onDayClick(Calendar date, boolean isThisMonth) {
        LogManager.warn("DEV:点击天 onDayClick()");
        String dateString = DateUtil.formatTime(date.getTimeInMillis(), "yyyy-MM-dd");
        // Only days of the shown month become the selection and start the ring animation, but
        // clickDay runs for any day, so a day of a neighboring month can still open the history.
        if (isThisMonth) {
            mSeleteDay = dateString;
            this.mSeleteDayCalendar = date;
            mSelectAnimator.start();
        }
        clickDay(dateString);
        return isThisMonth;
    }

    @Override
    public boolean onDayDraw(Canvas canvas, Calendar date, RectF rect, boolean isThisMonth, boolean isScheduleDay) {
        int d = date.get(Calendar.DAY_OF_MONTH);
        // Calendar.DAY_OF_WEEK is 1 for Sunday and 7 for Saturday, which the color choice below
        // relies on.
        int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        String dateString = DateUtil.formatTime(date.getTimeInMillis(), "yyyy-MM-dd");
        LogManager.warn("Calendar.DAY_OF_MONTH=" + d + "  ," + "Calendar.DAY_OF_WEEK=" + dayOfWeek + "(周" + (dayOfWeek - 1) + ")" + "  ,dayString=" + dateString);
        boolean isToday = false;
        // Today gets a filled circle whose center sits one radius in from the cell's top left,
        // with the radius shrunk by 1 dp; the selected day gets only a stroked ring of the
        // animated radius.
        if (mTodayString.equals(dateString)) {
            isToday = true;
            if (mSeleteDay == null) {
                mSeleteDay = mTodayString;
            }
            dayTodayPaint.setColor(isThisMonth ? color_default : color_curday_other_month);
            canvas.drawCircle(rect.left + dayRadiu, rect.top + dayRadiu, dayRadiu - mDensity, dayTodayPaint);
        } else if (dateString.equals(mSeleteDay)) {
            daySelectPaint.setColor(isThisMonth ? color_default : color_curday_other_month);
            canvas.drawCircle(rect.left + dayRadiu, rect.top + dayRadiu, mCircle.getRadius(), daySelectPaint);
        }

        String dayText = String.valueOf(d);
        LunarCalendar lunarCalendar = null;
        if (mLunarCalendarMap.containsKey(dateString)) {
            lunarCalendar = mLunarCalendarMap.get(dateString);
        } else {
            lunarCalendar = LunarUtil.solarToLunar(date);
            mLunarCalendarMap.put(dateString, lunarCalendar);
        }
        int color;
        if (isToday) {
            color = Color.WHITE;
        } else {
            if (dayOfWeek == 1) {
                color = isThisMonth ? color_sunday : color_sunday_unenable;
            } else if (dayOfWeek == 7) {
                color = isThisMonth ? color_saturday : color_saturday_unenable;
            } else {
                color = isThisMonth ? color_33 : color_66;
            }
        }
        LogManager.warn("DEV:绘制:" + dateString + "=" + String.valueOf(daysState.get(dateString)));
        // Whatever color was picked above, the final text color comes from daysState: dark for
        // days marked true, light grey for days marked false or not checked.
        if (daysState.get(dateString) == null) {
            color = color_noHas;
        }
        if (daysState.get(dateString) != null) {
            color = daysState.get(dateString) ? color_Has : color_noHas;
        }
        dayPaint.setColor(color);
        float textWidth = dayPaint.measureText(dayText);
        Paint.FontMetrics fontMetrics = dayPaint.getFontMetrics();
        // Places the baseline so the glyph box sits centered in the circle's diameter. With a
        // radius of 24 px, top -26 and bottom 7, the text is 33 px tall; (48 - 33) / 2 = 7.5, and
        // adding 26 gives a baseline 33.5 px below the cell top.
        float hight = (dayRadiu * 2 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(dayText, rect.left + dayRadiu - textWidth / 2, rect.top + hight, dayPaint);

        float lunarXPosition = rect.left + dayPadding;
        LunarCalendar.Attach ca = lunarCalendar.getAttach();
        String lunarText;
        lunarDayPaint.setColor(color_festival);
        // Label priority is lunar festival, then solar term, then solar festival, all in the
        // festival color. Otherwise the lunar month name is shown on lunar day 1 and the lunar day
        // name on other days, in grey.
        if (!TextUtils.isEmpty(ca.getLunarFestival())) {
            lunarText = ca.getLunarFestival();
        } else if (!TextUtils.isEmpty(ca.getSolarterms())) {
            lunarText = ca.getSolarterms();
        } else if (!TextUtils.isEmpty(ca.getFestival())) {
            lunarText = ca.getFestival();
        } else {
            lunarText = lunarCalendar.getDay() == 1 ? ca.getMonthString() : ca.getDayString();
            lunarDayPaint.setColor(color_lunar);
        }
        // The label baseline sits just below the circle: two radii down plus 1.1 times the label
        // text size.
        canvas.drawText(lunarText, lunarXPosition, (float) (rect.top + dayRadiu * 2 + lunarDayPaint.getTextSize() * 1.1), lunarDayPaint);
        return true;
    }

    @Override
    public void onMonthShow(Calendar month) {
        // The header shows year and month without a leading zero, while the yyyy-MM string below
        // is the key for monthCache.
        String headDateString = DateUtil.formatTime(month.getTimeInMillis(), "yyyy年M月");
        getHeadBar().setTitleText(headDateString);
        String dateString = DateUtil.formatTime(month.getTimeInMillis(), "yyyy-MM");
        // nowMonth keeps only the first month ever shown and is not changed on later month
        // switches.
        if (nowMonth == null) {
            nowMonth = dateString;
        }
        loadMonthMessage(month, dateString);
    }

    @Override
    public boolean onDayLongClick(Calendar date, boolean isThisMonth) {

        return false;
    }

    @Override
    public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weekdays) {
        LogManager.warn("DEV:onWeekDraw():weekdays=" + JsonUtils.toJson(weekdays));
        canvas.drawRect(rect, mWeekBgPaint);
        // Each weekday gets an equal column and its text is centered inside it; for a 700 px
        // header with 7 names, a 30 px wide name in column i starts at i * 100 + 35.
        float width_unit = rect.width() / weekdays.length;
        for (int i = 0; i < weekdays.length; i++) {
            float len = weekPaint.measureText(weekdays[i]);
            float x = i * width_unit + (width_unit - len) / 2;
            // Adding the text size to the height and halving it puts the baseline roughly half a
            // text height below the middle, which centers the text vertically.
            float y = (rect.height() + weekPaint.getTextSize()) / 2;
            // Column 0 is drawn in the Sunday color and column 6 in the Saturday color, matching
            // the day number colors for a week that starts on Sunday.
            weekPaint.setColor(i == 0 ? color_sunday : i == 6 ? color_saturday : color_33);
            canvas.drawText(weekdays[i], x, y, weekPaint);
        }
        return true;
    }
}
