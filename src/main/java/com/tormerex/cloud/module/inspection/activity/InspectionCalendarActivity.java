/*
 * Shows a month calendar of inspection results and opens a day's report when that day is tapped.
 * CalendarView drives the screen through callbacks. onMonthShow fetches each month's results once
 * into inspectionResults, keyed by "yyyy-MM-dd". onDayDraw paints each cell from that map, the
 * lunarCache and the today/selectedDate strings. onDayClick records the selection and starts the
 * ring animation, whose end listener either launches a report screen or shows a toast. A
 * day-change broadcast receiver updates today; it is registered in initData and must be
 * unregistered in onDestroy.
 */
package com.tormerex.cloud.module.inspection.activity;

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
import com.tormerex.cloud.bean.inspection.InspectionCalendar;
import com.tormerex.cloud.bean.inspection.InspectionResult;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LunarUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionCalendarActivity extends BaseActivity implements CalendarView.CalendarListener, CalendarView.DrawListener{

    /**
     * Screen density; every size below is a dp value times scale. circleSize is the radius of a
     * cell's circle, centred at (rect.left + circleSize, rect.top + circleSize), so at density 2
     * it is 24px.
     */
    private float scale;
    private float circleSize;
    private int padding;
    
    /**
     * Read from the "qsc" extra (default 0) and only forwarded as a request parameter.
     */
    private int qsc;
    
    /**
     * Lunar dates computed per "yyyy-MM-dd" key so that redraws do not recompute them; entries are
     * never removed.
     */
    private Map<String, LunarCalendar> lunarCache = new HashMap<String, LunarCalendar>();
    /**
     * Day results from every loaded month, keyed "yyyy-MM-dd"; whether a key is present decides if
     * a tap opens a report.
     */
    private Map<String, InspectionResult> inspectionResults = new HashMap<String, InspectionResult>();
    
    private CalendarView calendarView;
    private Paint dayTextPaint = new Paint();
    private Paint weekTextPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    /** 农历字体Paint*/
    private Paint lunarTextPaint = new Paint();
    /** 今天圆形Paint*/
    private Paint todayPaint = new Paint();
    /** 选中圆形Paint*/
    private Paint selectedPaint = new Paint();
    /** 日期记录状态的背景*/
    private Paint resultBgPaint = new Paint();
    /** 日期记录状态的文字*/
    private Paint resultTextPaint = new Paint();
    
    private int defaultBlue;
    private int darkTextColor = Color.parseColor("#333333");
    private int grayTextColor = Color.parseColor("#666666");
    private int todayColor = Color.parseColor("#96d9f3");
    private int lunarGrayColor = Color.parseColor("#999999");
    private int festivalColor = Color.parseColor("#2eb3e8");
    private int saturdayColor = Color.parseColor("#36bc99");
    private int lightSaturdayColor = Color.parseColor("#82ceb8");
    private int sundayColor = Color.parseColor("#f96268");
    private int lightSundayColor = Color.parseColor("#f8979b");
    private int okColor = Color.parseColor("#5ecaad");
    private int badColor = Color.parseColor("#fa8386");
    
    /**
     * Animated holder whose current radius is used for the selected-day ring in onDayDraw.
     */
    private Circle radius;
    private ObjectAnimator radiusAnimator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_inspection_calendar_layout);
        initData();
    }
    
    /**
     * Order matters: scale must be set before the sizes and the animator range are derived, and
     * calendarView must be assigned before loadSelectedMonth, because its success callback
     * refreshes the view.
     */
    private void initData(){
        scale = App.getInstance().getScreenDensity();
        circleSize = 12 * scale;
        padding =(int)( 5 * scale);
        inspectionId = getIntent().getStringExtra("inspectionId");
        qsc = getIntent().getIntExtra("qsc", 0);
        scoreType = getIntent().getIntExtra("ScoreType", 1);
        targetTenantId = getIntent().getStringExtra("targetTenantId");
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
        radius = new Circle();
        // Grows the ring from 2dp to circleSize minus 2dp (at density 2: 4px to 20px) over 200 ms,
        // redrawing the calendar on every frame.
        radiusAnimator = ObjectAnimator.ofFloat(radius, "radius", 2 * scale,circleSize - 2 * scale);
        radiusAnimator.setDuration(200);
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                calendarView.refresh();
            }
        });
        // Navigation waits until the ring has finished growing; it reads selectedDate and
        // selectedCalendar, which onDayClick sets before starting the animator.
        radiusAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(inspectionResults.containsKey(selectedDate)){
                    Intent intent  = null;
                    // A "type" extra of 2 opens the QSC report with reportType "2"; any other
                    // value opens the store report with the logged-in user's id. Both receive the
                    // day in millis and storeId.
                    if(getIntent().getIntExtra("type", 1) == 2) {
                        intent = new Intent(mContext, QSCInspectionReportActivity.class);
                        intent.putExtra("day", selectedCalendar.getTimeInMillis());
                        intent.putExtra("storeId", getIntent().getStringExtra("storeId"));
                        intent.putExtra("reportType", "2");
                    } else {
                        //门店
                        intent = new Intent(mContext, QSCInspectionStoreReportActivity.class);
                        intent.putExtra("day", selectedCalendar.getTimeInMillis());
                        intent.putExtra("storeId", getIntent().getStringExtra("storeId"));
                        intent.putExtra("userId", App.getInstance().getLoginInfo().Id);
                    }
                    intent.putExtra("ScoreType", scoreType);
                    intent.putExtra("inspectionId", getIntent().getStringExtra("inspectionId"));
                    jumpToActivity(intent);    
                }else{
                    ToastUtil.show("今日暂无报告");
                }
            }   
        });
        defaultBlue = getResources().getColor(R.color.defaultBlue);
        // Kept as a "yyyy-MM-dd" string so it can be compared directly with each cell's formatted
        // date.
        today = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        calendarView = (CalendarView)findViewById(R.id.calendarView);
        calendarView.setCalendarListener(this);
        calendarView.setDrawListener(this);
        dayTextPaint.setTextSize(14 * scale);
        dayTextPaint.setAntiAlias(true);
        weekTextPaint.setTextSize(13 * scale);
        weekTextPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#fafafa"));
        resultTextPaint.setTextSize(16 * scale);
        resultTextPaint.setAntiAlias(true);
        resultTextPaint.setColor(Color.WHITE);
        lunarTextPaint.setTextSize(8 * scale);
        lunarTextPaint.setAntiAlias(true);
        resultBgPaint.setAntiAlias(true);
        resultBgPaint.setStyle(Paint.Style.FILL);
        todayPaint.setAntiAlias(true);
        todayPaint.setColor(defaultBlue);
        todayPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(defaultBlue);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(2 * scale);
        // Pairs with setDayChangeListening(false) in onDestroy.
        setDayChangeListening(true);
        
       loadSelectedMonth();
    }
    private String selectedDate;
    /**日历选中的数据*/
    private Calendar selectedCalendar;
    private String inspectionId;
    private List<String> loadedMonths = new ArrayList<String>();
    /**
     * dateNow is a "yyyy-MM" key, and a month is skipped only after a successful reply has added
     * it to loadedMonths. Two calls made before the first reply therefore send two requests.
     * Result dates in "yyyy-MM-dd HH:mm:ss" are cut to "yyyy-MM-dd", so a later entry for the same
     * day replaces an earlier one.
     */
    private void loadCalendar(final String dateNow){
        if(loadedMonths.contains(dateNow)){
            return;
        }
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("TemplateId", inspectionId);
        params.put("DateNow", dateNow);
        params.putInt("qsc", qsc);
        params.put("targetTenantId", targetTenantId);
        HttpUtil.request(mContext, "Inspection/GetCalendar", params, new ObjectResponseHandler<InspectionCalendar>(InspectionCalendar.class) {
            @Override
            public void onSuccess(InspectionCalendar all) {
                // The month is marked loaded even when the body or its list is null.
                loadedMonths.add(dateNow);
                if(all != null && all.CalendarList != null){
                    for(InspectionResult result : all.CalendarList){
                        inspectionResults.put(DateUtil.convertDateFormat(result.Date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"), result);
                    }
                }
                calendarView.refresh();
            }
        });
    }
    private String today;
    /** 监听日期变化*/
    private void setDayChangeListening(boolean listened){
        if(listened){
            IntentFilter filterDayChanged = new IntentFilter();   
            filterDayChanged.addAction("com.tormerex.dudu.action.DayChanged");
            registerReceiver(dayChangedReceiver, filterDayChanged);
        }else{
            unregisterReceiver(dayChangedReceiver);
        }
    }
    @Override
    protected void onDestroy() {
        setDayChangeListening(false);
        super.onDestroy();
    }
    /**日期变化广播*/
    private BroadcastReceiver dayChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long now = Calendar.getInstance().getTimeInMillis();
            String dateNow = DateUtil.formatTime(now, "yyyy-MM-dd");
            // 日期变化广播
            if(!dateNow.equals(today)){
                today = dateNow;
                calendarView.refresh();
            }
        }
    };

    @Override
    public void onMonthShow(Calendar monthCalendar) {
        getHeadBar().setTitleText(DateUtil.formatTime(monthCalendar.getTimeInMillis(), "yyyy年M月") + "巡检");
        loadCalendar(DateUtil.formatTime(monthCalendar.getTimeInMillis(), "yyyy-MM"));
    }

    @Override
    public boolean onDayLongClick(Calendar day, boolean canClick) {
        return false;
    }

    private String targetTenantId = "";

    @Override
    public boolean onDayClick(Calendar day, boolean canClick) {
        if(canClick){
            selectedDate = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
            selectedCalendar = day;
            radiusAnimator.start();
        }
        return canClick;
    }

    private int scoreType;

    @Override
    public boolean onDayDraw(Canvas canvas, Calendar day, RectF rect, boolean canClick, boolean firstDay) {
        // 绘制日期
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        int week = day.get(Calendar.DAY_OF_WEEK);
        boolean isToday = false;
        // 绘制当天圆形背景
        String date = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
        // Today gets a filled circle 1dp smaller than circleSize. The first time today is drawn
        // with nothing selected, today also becomes selectedDate, so that is the initial
        // selection.
        if(today.equals(date)){
            isToday = true;
            if(selectedDate == null){
                // 当天为初始选中
                selectedDate = today;
            }
            todayPaint.setColor(canClick ?defaultBlue : todayColor);
            canvas.drawCircle(rect.left + circleSize, rect.top + circleSize, circleSize - scale, todayPaint);
        }else{
            // 绘制选中圆形背景
            if(date.equals(selectedDate)){
                selectedPaint.setColor(canClick ? defaultBlue : todayColor);
                canvas.drawCircle(rect.left + circleSize, rect.top + circleSize, radius.getRadius(), selectedPaint);
            }
        }
        String text = String.valueOf(dayOfMonth);
        // 绘制农历
        LunarCalendar lunarCalendar = null;
        if(lunarCache.containsKey(date)){
            lunarCalendar = lunarCache.get(date);
        }else{
            lunarCalendar = LunarUtil.getLunarCalendar(day);
            lunarCache.put(date, lunarCalendar);
        }
        LunarCalendar.Attach attach = lunarCalendar.getAttach();
        int textColor = 0;
        // Today's number is white so it shows on the filled circle; other days use a weekend or
        // weekday colour, with a lighter shade when not clickable.
        if(week == Calendar.SUNDAY) {// 周日
            if(isToday) {
                textColor = Color.WHITE;
            } else if (canClick) {
                textColor = sundayColor;
            } else {
                textColor = lightSundayColor;
            }
        }else if(week == Calendar.SATURDAY){// 周六
            if(isToday) {
                textColor = Color.WHITE;
            } else if (canClick) {
                textColor = saturdayColor;
            } else {
                textColor = lightSaturdayColor;
            }
        }else{// 平日
            if(isToday){
                textColor = Color.WHITE;
            }else if (canClick){
                textColor = darkTextColor;
            } else {
                textColor = grayTextColor;
            }
        }
        dayTextPaint.setColor(textColor);
        float textWidth = dayTextPaint.measureText(text);
        Paint.FontMetrics fontMetrics = dayTextPaint.getFontMetrics();
        // Baseline that centres the glyph box (bottom − top) inside the circle's diameter; top is
        // negative. Example: circleSize 24, top −30, bottom 8 gives (48 − 38) / 2 + 30 = 35.
        float centerY = (circleSize * 2 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(text, rect.left + circleSize - textWidth / 2, rect.top + centerY, dayTextPaint);
        float x = rect.left + padding;
        // 显示农历
        text = null;
        // Priority: lunar festival, then solar term, then festival, all in festivalColor;
        // otherwise the lunar month name on lunar day 1, else the lunar day, in gray.
        lunarTextPaint.setColor(festivalColor);
        if(!TextUtils.isEmpty(attach.getLunarFestival())){
            text = attach.getLunarFestival();
        }else if(!TextUtils.isEmpty(attach.getSolarterms())){
            text = attach.getSolarterms();
        }else if(!TextUtils.isEmpty(attach.getFestival())){
            text = attach.getFestival();
        }else{
            if(lunarCalendar.getDay() == 1){
                text = attach.getMonthString();
            }else{
                text = attach.getDayString();
            }
            lunarTextPaint.setColor(lunarGrayColor);
        }
        // Lunar baseline sits 1.1 text sizes below the bottom of the circle.
        float y = (float) (rect.top + circleSize * 2 + lunarTextPaint.getTextSize() * 1.1);
        canvas.drawText(text, x, y, lunarTextPaint);
        
        y += lunarTextPaint.getTextSize() * 0.1;
        // 绘制记录
        if(!canClick && firstDay){
            return true;
        }
        InspectionResult result = this.inspectionResults.get(date);
        if(result == null){
            // 没有结果
            return true;
        }else{
            Paint.FontMetrics textMetrics = resultTextPaint.getFontMetrics();
            RectF rectF = new RectF();
            float height = textMetrics.bottom - textMetrics.top;
            text = result.IsOk ? "√" : "!";
            // Badge spans the cell width minus 2px on each side and is one text-height tall,
            // starting 0.2 heights below y. Since the rect height equals height, the centring term
            // in the next line is zero and the glyph box top meets the rect top.
            rectF.set(rect.left + 2, y + height * 0.2f, rect.right - 2, y + height * 1.2f );
            y = 0.2f * height + y - textMetrics.top + (rectF.height() - height) / 2;
            resultBgPaint.setColor(result.IsOk ? okColor : badColor);
            canvas.drawRect(rectF, resultBgPaint);
            canvas.drawText(text, rect.left + (rect.width() - resultTextPaint.measureText(text)) / 2, y, resultTextPaint);
        }
        return true;
    }
    
    
    
    @Override
    public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weekNames) {
        float cellWidth = rect.width() / weekNames.length;
        for(int i = 0; i < weekNames.length; i++){
            float x = i * cellWidth + (cellWidth - weekTextPaint.measureText(weekNames[i])) / 2;
            float y = (rect.height() + weekTextPaint.getTextSize()) / 2;
            weekTextPaint.setColor(i == 0 ? sundayColor : i == 6 ? saturdayColor : darkTextColor);
            canvas.drawText(weekNames[i], x, y, weekTextPaint);
        }
        return true;
    }

    @Override
    public boolean showLine() {
        return true;
    }

    /**
     * Uses the optional "selectDate" extra ("yyyy-MM-dd") to set the title and load that month;
     * without it nothing happens here and loading relies on onMonthShow. The local today holds a
     * "yyyy-MM" key and hides the field of the same name.
     */
    private void loadSelectedMonth() {
        String selectDate = getIntent().getStringExtra("selectDate");
        if (!TextUtils.isEmpty(selectDate)) {
            //设置标题
            String month = DateUtil.formatTime(DateUtil.parseToMillis(selectDate, "yyyy-MM-dd"), "yyyy年M月");
            getHeadBar().setTitleText(month+ "巡检");
            //获取日历数据
            String today = DateUtil.formatTime(DateUtil.parseToMillis(selectDate, "yyyy-MM-dd"), "yyyy-MM");
            loadCalendar(today);
        }
    }

    @Override
    public float getWeekHeight() {
        return -1f;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
}
