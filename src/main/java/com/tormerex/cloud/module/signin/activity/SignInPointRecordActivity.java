/*
 * Shows a list of sign-in records as numbered markers on an AMap map and, when switching is
 * allowed, a month calendar for picking another day. onCreate reads the records and options from
 * the intent, then builds the head bar, views, calendar and map in that order; once the map loads,
 * the intent's records are drawn. Each month the calendar shows triggers a statistics request
 * whose per-day results are cached and then used both to draw counts on the calendar and to redraw
 * markers when a day is clicked. Map lifecycle callbacks are forwarded to the MapView.
 */
package com.tormerex.cloud.module.signin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.signin.SignInRecord;
import com.tormerex.cloud.bean.signin.SignInStatistic;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.core.toast.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到轨迹详情页
 */
public class SignInPointRecordActivity extends BaseActivity {
    /**
     * Text of the "date" extra, shown as the head bar title until a calendar day replaces it.
     */
    private String title;
    private MapView mapView;
    /**
     * Markers added by the latest non-empty showRecords; the map touch listener hides their info
     * windows, and it stays null until markers are first added.
     */
    private ArrayList<Marker> markers;
    /**
     * Records passed in the intent; onCreate stops setup when it is null, so after that it is the
     * list drawn once the map loads.
     */
    private List<SignInRecord> pointRecords;
    /**
     * Working list that each showRecords call clears and refills; the marker-building callback
     * copies it rather than reading it directly.
     */
    private List<SignInRecord> records = new ArrayList<>();
    private AMap aMap;
    // 是否可切换日期
    private boolean showChoose;
    private ImageView lastView;
    private ImageView nextView;
    private TextView todayView;
    private TextView titleView;
    private CalendarView mCalendarView;
    private LinearLayout chooseLayout;
    // 标记图片的备用宽高
    private float markerWidth;
    private float markerHeight;
    // signInDay,SignInStatistic--
    private Map<String, SignInStatistic> statisticsByDate = new HashMap<>();
    private int darkTextColor = Color.parseColor("#333333");
    private int grayTextColor = Color.parseColor("#999999");
    private int accentColor = Color.parseColor("#ffb359");
    private Paint backgroundPaint = new Paint();
    private TextView countView;
    private LayoutInflater inflater;
    /**
     * Holds screen density times 12, i.e. 12 dp in pixels; onDayDraw treats twice this value as
     * the height of the band holding the day number.
     */
    private float density;
    /**
     * Today's date as "yyyy-MM-dd" from server time, taken once in initCalendar; it decides which
     * cell gets the today circle and which days are rejected as future.
     */
    private String todayString;
    private Paint sumPaint = new Paint();
    /**
     * Last day accepted by onDayClick, as "yyyy-MM-dd"; onDayDraw circles it unless it is today.
     */
    private String selectedDay;
    private Paint dayTextPaint = new Paint();
    private Paint todayPaint = new Paint();
    // 用户id
    private String targetUserId;
    // 租户id
    private String targetTenantId;
    /**
     * "yyyy-MM" of the month last reported by onMonthShow; loadStatistics only redraws the
     * calendar if the calendar still shows this month.
     */
    private String currentMonth;
    private Paint weekPaint = new Paint();
    // 选中日期画笔
    private Paint selectedPaint = new Paint();
    // 选中日期颜色
    private int selectedColor = Color.parseColor("#96d9f3");
    // 是否选中日期
    private boolean isSelected;
    /**
     * Shared formatter used by isBefore for parsing and by onMonthShow for formatting the request
     * end date.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // 已加载过的月份
    private List<String> monthList = new ArrayList<>();
    private int disabledColor = Color.parseColor("#cccccc");
    private Paint weekBackgroundPaint = new Paint();
    private Paint dividerPaint = new Paint();

    @Override
    public CustomTheme initCustomTheme() {
        // The theme colour also tints the sign-in count in showRecords.
        return CustomTheme.YELLOW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity_signin_record_layout);
        inflater = LayoutInflater.from(this);
        // 18 × 26 dp converted to pixels; these sizes are used only by createBitmap when measuring
        // the marker layout throws.
        markerWidth = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        markerHeight = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());

        Intent intent = getIntent();
        pointRecords = intent.getParcelableArrayListExtra("SignInPointRecordList");
        title = intent.getStringExtra("date");
        showChoose = intent.getBooleanExtra("showChoose", false);
        targetUserId = intent.getStringExtra("targetUserId");
        targetTenantId = intent.getStringExtra("targetTenantId");
        // Without a record list the activity closes and returns before any view or map setup.
        if (pointRecords == null) {
            ToastUtil.show("没有数据啦");
            destroyCurrentActivity();
            return;
        }
        LogManager.debug("signInRecords  " + pointRecords.size());

        // initMap needs mapView from findViews and showRecords later needs aMap and countView, so
        // this order matters; the title click listener reads chooseLayout, which findViews sets
        // before any click can happen.
        initHeadBar();
        findViews();
        initCalendar();
        initMap(savedInstanceState);

    }

    private void initHeadBar() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        titleView = getHeadBar().getTitleView();
        titleView.setText(title);
        // Only when switching is allowed does the title get a drop-down arrow and toggle the
        // calendar panel.
        if (showChoose) {
            Drawable titleImg = getResources().getDrawable(R.drawable.aim_bottom);
            titleImg.setBounds(0, 0, titleImg.getMinimumWidth(), titleImg.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, titleImg, null);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chooseLayout.getVisibility() == View.VISIBLE)
                        chooseLayout.setVisibility(View.GONE);
                    else
                        chooseLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Replaces the map markers with one numbered marker per record that has coordinates. A zero
     * sum or null details empties the list, which ends in the "not found" toast. With showChoose
     * the count line is tinted from index 3 up to before the last character, e.g. "共签到12次" has
     * length 6, so indices 3–5 ("12") take the theme colour.
     */
    private void showRecords(int sum, List<SignInRecord> details) {
        records.clear();
        if (sum != 0 && details != null) {
            records.addAll(details);
        }
        if (showChoose) {
            SpannableString ss = new SpannableString("共签到" + sum + "次");
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(getCustomTheme().getColorId())), 3, ss.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            countView.setText(ss);
        }
        asyOperation(new OperationCallback() {
            private ArrayList<MarkerOptions> markerOptionList;
            // Copied when the callback is created, so the marker loop is unaffected if a later
            // showRecords clears records while it runs.
            private final List<SignInRecord> recordSnapshot = new ArrayList<SignInRecord>(records);

            @Override
            public void prepare() {
                // Existing markers are removed before new ones are built, so markers from a
                // previously shown day never remain.
                aMap.clear();
            }

            @Override
            public void runInBackground() {
                markerOptionList = new ArrayList<MarkerOptions>();
                int i = 0;
                for (SignInRecord record : recordSnapshot) {
                    // Records without a "lat,lng" value are skipped and do not use up a number, so
                    // markers are numbered 1..n in the order of usable records; a non-numeric part
                    // makes Float.valueOf throw.
                    if (TextUtils.isEmpty(record.gps) || !record.gps.contains(","))
                        continue;
                    i++;
                    String[] split = record.gps.split(",");
                    // The first part is latitude and the second longitude, e.g. "31.2,121.5" gives
                    // LatLng(31.2, 121.5).
                    LatLng point = new LatLng(Float.valueOf(split[0]), Float.valueOf(split[1]));

                    // A fresh layout is inflated for each record because createBitmap renders the
                    // view through its drawing cache.
                    LinearLayout markerLayout = (LinearLayout) inflater
                            .inflate(R.layout.signin_view_marker_point_layout, null);
                    TextView textView = (TextView) markerLayout.findViewById(R.id.tv_num);
                    textView.setText(i + "");
                    textView.setTextColor(Color.parseColor("#ffb359"));

                    String desc = describeRecord(record);

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(createBitmap(markerLayout));
                    // Anchor (0.5, 1) places the icon's bottom centre on the point; the title is
                    // the text shown in the info window when the marker is clicked.
                    MarkerOptions markerOptions = new MarkerOptions().position(point).title(desc).icon(icon)
                            .anchor(0.5f, 1);

                    markerOptionList.add(markerOptions);
                }

            }

            @Override
            public void onComplete() {
                // After adding the markers, the camera is moved 50 ms later to the first marker at
                // zoom 16 with no tilt or bearing.
                if (markerOptionList.size() > 0) {
                    markers = aMap.addMarkers(markerOptionList, true);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                    markerOptionList.get(0).getPosition(), 16, 0, 0)));
                        }
                    }, 50);
                }
                if (markerOptionList == null || markerOptionList.isEmpty()) {
                    ToastUtil.show("您的签到轨迹未找到");
                }
            }
        });
    }

    /**
     * Builds the info-window text as "HH:mm" plus a place phrase. An empty address gives
     * "在未知区域签到". For "Wi-Fi:Office", splitting on ":" gives ["Wi-Fi", "Office"], so the text ends
     * "在Wi-Fi签到区域:Office"; only the part up to the next colon is kept. "Wi-Fi:" alone splits to
     * one element and falls through to the general address phrase.
     */
    private String describeRecord(SignInRecord record) {
        String desc = DateUtil.convertDateFormat(record.sTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");

        if (TextUtils.isEmpty(record.address))
            return desc += "在未知区域签到";

        if (record.address.startsWith("Wi-Fi:")) {
            String[] wifiInfo = record.address.split(":");
            if (wifiInfo.length > 1) {
                desc += "在Wi-Fi签到区域:" + wifiInfo[1];
                return desc;
            }

        }
        desc += "在签到地点:" + record.address;
        return desc;

    }

    /**
     * Measures the view with unconstrained specs to get its natural size, lays it out at that size
     * and returns the drawing cache bitmap used as the marker icon.
     */
    private Bitmap createBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        try {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);// 测量
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());// 设置大小
        } catch (Exception e) {
            // If measuring fails, the root and its image are laid out at the fixed marker size so
            // the cache still has a non-zero area.
            view.layout(0, 0, (int) markerWidth, (int) markerHeight);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv);
            imageView.layout(0, 0, (int) markerWidth, (int) markerHeight);
            e.printStackTrace();
        }
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private void initMap(Bundle savedInstanceState) {
        // Privacy consent flags are set before the MapView is created, since the AMap SDK checks
        // them before use.
        AMapLocationClient.updatePrivacyAgree(App.getInstance(),true);
        AMapLocationClient.updatePrivacyShow(App.getInstance(),true,true);
        // The MapView must receive onCreate with the saved state before getMap; the later
        // lifecycle overrides forward the remaining callbacks.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 普通底图
        UiSettings settings = aMap.getUiSettings();
        settings.setScaleControlsEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        settings.setScrollGesturesEnabled(true);// 地图可用手势移动
        settings.setZoomGesturesEnabled(true);// 地图可用手势缩放
        settings.setTiltGesturesEnabled(true);// 倾斜手势
        settings.setRotateGesturesEnabled(true);// 旋转手势
        settings.setMyLocationButtonEnabled(false);
        // 标记点的点击响应
        aMap.setMyLocationEnabled(false);
        // Returning true consumes the click, so only the info window with describeRecord's text is
        // shown.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                return true;
            }
        });
        // 地图手势监听
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any touch on the map hides every marker's info window; markers is null until the
                // first markers are added.
                if (markers != null)
                    for (Marker marker : markers) {
                        marker.hideInfoWindow();
                    }
            }
        });
        aMap.setMyLocationType(1);
        // The intent's records are first drawn only after the map has loaded, so the initial view
        // always shows them regardless of the calendar.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                showRecords(pointRecords.size(), pointRecords);
            }
        });
    }

    /**
     * 比较两个 yyyy-MM-dd 日期，day 是否早于 nextTime
     */
    private boolean isBefore(String day, String nextTime) {
        // A string that cannot be parsed makes this return false, so onDayClick then treats the
        // day as not in the future.
        try {

            Date date1 = simpleDateFormat.parse(day);
            Date date2 = simpleDateFormat.parse(nextTime);
            return date1.before(date2);
        } catch (ParseException e) {
        }
        return false;
    }

    private void findViews() {
        // The spacer is the area outside the calendar panel; tapping it closes the panel.
        View spacer = findViewById(R.id.spacer);
        chooseLayout = (LinearLayout) findViewById(R.id.ll_choose);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        countView = (TextView) findViewById(R.id.tv_count);
        mapView = (MapView) findViewById(R.id.mapView);
        spacer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.debug("onClick");
                chooseLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * date is a "yyyy-MM" month key; the request covers day 01 of that month up to endDate, which
     * onMonthShow passes as day 01 of the following month. A month already in monthList is not
     * requested again, but one still awaiting its response is.
     */
    private void loadStatistics(final String date, String endDate) {
        if (monthList.contains(date)) {
            return;
        }
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("startDate", date + "-01");// 日期格式年-月-日
        params.put("endDate", endDate);
        params.put("targetTenantId", targetTenantId);
        params.put("targetUserId", targetUserId);
        HttpUtil.request(mContext, "Attendances/GetRecordsByUserToReport",
                params, new ListResponseHandler<SignInStatistic>(SignInStatistic.class) {

                    @Override
                    protected void handStart() {
                    }

                    @Override
                    protected void handFinish() {
                    }

                    @Override
                    public void onSuccess(List<SignInStatistic> list) {
                        // The month is marked loaded even when the list is null, so it is not
                        // requested again.
                        monthList.add(date);
                        if (list != null) {
                            for (SignInStatistic s : list) {
                                // Keys are normalised to "yyyy-MM-dd" so they match the strings
                                // onDayDraw and onDayClick build.
                                String signDay = DateUtil.convertDateFormat(s.date, "yyyy-MM-dd HH:mm:ss",
                                        "yyyy-MM-dd");
                                statisticsByDate.put(signDay, s);
                            }
                            // The redraw happens only when the calendar's current month still
                            // equals the month last shown.
                            if (DateUtil.formatTime(mCalendarView.getCurCalendar().getTimeInMillis(), "yyyy-MM")
                                    .equals(currentMonth)) {
                                mCalendarView.refresh();
                            }
                        }
                    }
                });
    }

    private void initCalendar() {
        // Server time rather than the device clock decides which day is today.
        long curTime = TimeManager.getInstance().getServerTime();
        todayString = DateUtil.formatTime(curTime, "yyyy-MM-dd");
        // Text sizes are density-scaled: 18 dp for day numbers, 17 dp for week names and 10 dp for
        // counts.
        density = App.getInstance().getScreenDensity() * 12;
        int color = getResources().getColor(R.color.defaultBlue);
        dayTextPaint.setTextSize(App.getInstance().getScreenDensity() * 18);
        dayTextPaint.setAntiAlias(true);
        todayPaint.setTextSize(App.getInstance().getScreenDensity() * 18);
        todayPaint.setAntiAlias(true);
        todayPaint.setColor(color);
        weekPaint.setTextSize(App.getInstance().getScreenDensity() * 17);
        weekPaint.setAntiAlias(true);
        weekPaint.setColor(Color.BLACK);
        // These paints are recreated here, replacing the instances made by the field initializers.
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xffffffff);
        weekBackgroundPaint = new Paint();
        weekBackgroundPaint.setColor(Color.parseColor("#fafafa"));
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#dddddd"));
        dividerPaint.setStrokeWidth(2);
        dividerPaint.setStyle(Paint.Style.FILL);

        sumPaint.setTextSize(App.getInstance().getScreenDensity() * 10);
        sumPaint.setAntiAlias(true);
        lastView = (ImageView) findViewById(R.id.lastView);
        todayView = (TextView) findViewById(R.id.todayView);
        nextView = (ImageView) findViewById(R.id.nextView);
        lastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.animateToPrevious();
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.animateToNext();
            }
        });

        todayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the calendar to the month containing the current server time.
                long time = TimeManager.getInstance().getServerTime();
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(time);
                mCalendarView.setMonth(instance);
            }
        });

        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(color);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setStrokeWidth(App.getInstance().getScreenDensity() * 2);

        // Looks up the same view that findViews already assigned to this field.
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mCalendarView.setDrawListener(new CalendarView.DrawListener() {

            @Override
            public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF rect, boolean focus,
                    boolean isCurMonthDay) {
                // Fills the cell white, then draws a circle for today or the selected day, the day
                // number and, if there were sign-ins, the count.
                canvas.drawRect(rect, backgroundPaint);

                String day = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
                boolean changeColor = false;
                Paint.FontMetrics metrics = dayTextPaint.getFontMetrics();
                // Centres the number vertically in a band of height 2 × density from the cell top;
                // e.g. density 36, metrics top -20 and bottom 5 give (72 - 5 - 20) / 2 + 20 =
                // 43.5.
                float daybaseline = (density * 2f - metrics.bottom + metrics.top) / 2f - metrics.top;
                // Today's circle is grey when focus is true and light blue otherwise; its radius
                // is half the cell's shorter side minus 1 dp, touching the cell top.
                if (todayString.equals(day)) {
                    todayPaint.setColor(focus ? disabledColor : selectedColor);
                    changeColor = true;
                    float radius = Math.min(rect.height(), rect.width()) / 2f;
                    canvas.drawCircle(rect.left + rect.width() / 2f, rect.top + radius, radius - App.getInstance().getScreenDensity(),
                            todayPaint);
                } else {
                    // Today takes precedence, so a selected day that is also today is drawn as
                    // today; isSelected is recomputed for every cell drawn.
                    isSelected = day.equals(selectedDay);
                    if (isSelected) {
                        changeColor = true;
                        selectedPaint.setColor(focus ? accentColor : selectedColor);

                        float minRadius = Math.min(rect.height(), rect.width()) / 2f;
                        canvas.drawCircle(rect.left + rect.width() / 2f, rect.top + minRadius, minRadius - App.getInstance().getScreenDensity(),
                                selectedPaint);
                    }
                }

                // 天
                String dayTitle = String.valueOf(day_of_month);
                // 今天或选中日期为白色，否则周末为强调色，其余按 focus 区分深灰或浅灰
                int color = !changeColor ? dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY ? accentColor
                        : (focus ? darkTextColor : grayTextColor) : 0xffffffff;
                // Both circled cases draw the number in white, otherwise weekends use the accent
                // colour.
                dayTextPaint.setColor(color);
                float daywidth = dayTextPaint.measureText(dayTitle);
                canvas.drawText(dayTitle, rect.left + (rect.width() - daywidth) / 2f, rect.top + daybaseline,
                        dayTextPaint);

                // 签到次数
                SignInStatistic s = statisticsByDate.get(day);
                // Counts are drawn only for days with a non-zero sum: accent colour when outSigned
                // is non-zero, grey otherwise, and white on a circled cell.
                if (s != null && s.sum != 0) {

                    int isOutside = s.outSigned;

                    if (!changeColor) {
                        // 外勤显示黄色
                        sumPaint.setColor(isOutside != 0 ? accentColor : grayTextColor);
                    } else {
                        sumPaint.setColor(0xffffffff);
                    }
                    String countStr = s.sum + "次";
                    float countwidth = sumPaint.measureText(countStr);
                    // 单位baseline
                    float countbaseline = (float) (rect.top + density * 2f + sumPaint.getTextSize() * 1.1)
                            + (rect.top - rect.top) / 2f;
                    // The count sits below the number band, 2 × density plus 1.1 times its text
                    // size from the cell top, centred horizontally.
                    canvas.drawText(countStr, rect.left + (rect.width() - countwidth) / 2f, countbaseline,
                            sumPaint);
                }
                // Returning true presumably tells CalendarView the cell was drawn here.
                return true;
            }

            @Override
            public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weeks) {
                canvas.drawRect(rect, weekBackgroundPaint);
                // Columns share the header width equally; the first and last names use the accent
                // colour, matching the Saturday and Sunday numbers.
                float weekWidth = rect.width() / weeks.length;
                for (int i = 0; i < weeks.length; i++) {
                    float paddingx = (weekWidth - weekPaint.measureText(weeks[i])) / 2f;
                    // Vertical position is approximated from the text size rather than font
                    // metrics.
                    float paddingy = (rect.height() + weekPaint.getTextSize()) / 2f;
                    weekPaint.setColor(i == 0 || i == 6 ? accentColor : darkTextColor);
                    canvas.drawText(weeks[i], i * weekWidth + paddingx, paddingy, weekPaint);
                }
                // A divider is drawn along the bottom edge of the header.
                canvas.drawLine(0, rect.height(), rect.width(), rect.height(), dividerPaint);
                return true;
            }

            @Override
            public float getWeekHeight() {
                // The week header is 44 dp high.
                return App.getInstance().getScreenDensity() * 44;
            }

            @Override
            public boolean showLine() {
                return false;
            }
        });
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(curTime);
        instance.add(Calendar.MONTH, -1);
        instance.add(Calendar.MONTH, 2);
        mCalendarView.setCalendarListener(new CalendarView.CalendarListener() {
            @Override
            public boolean onDayClick(Calendar calendar, boolean selectable) {
                long dayTime = calendar.getTimeInMillis();
                String dayString = DateUtil.formatTime(dayTime, "yyyy-MM-dd");

                LogManager.debug("mTodayString--------" + todayString + "---dayString-----" + dayString);
                if (isBefore(todayString, dayString)) {
                    ToastUtil.show("请选择今天以前的日期");
                } else {
                    titleView.setText(dayString);
                    chooseLayout.setVisibility(View.GONE);
                    // 统计
                    SignInStatistic s = statisticsByDate.get(dayString);
                    if (s != null) {
                        showRecords(s.sum, s.details);
                    } else {
                        showRecords(0, null);
                    }
                    selectedDay = dayString;
                    mCalendarView.refresh();
                }
                return selectable;
            }

            @Override
            public boolean onDayLongClick(Calendar calendar, boolean selectable) {
                // Long clicks are not handled.
                return false;
            }

            @Override
            public void onMonthShow(Calendar calendar) {
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                todayView.setText(DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy年MM月"));
                currentMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                Date endDate = calendar.getTime();
                String end = simpleDateFormat.format(endDate);
                loadStatistics(currentMonth, end);

                calendar.add(Calendar.MONTH, -1);
                calendar.add(Calendar.MONTH, 2);
            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapView = null;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is resumed and paused with the activity so map rendering follows the
        // screen's visibility.
        mapView.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the map state lets mapView.onCreate restore it when the activity is recreated.
        mapView.onSaveInstanceState(outState);
    }

}
