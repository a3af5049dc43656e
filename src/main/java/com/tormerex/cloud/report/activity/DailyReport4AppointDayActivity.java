/*
 * Shows one day's reports for a chosen date, with a month calendar above and two swipeable lists
 * below. Selecting a calendar day sets selectedDate, updates the title and requests that day's
 * reports for the visible page, whose index doubles as the totalType parameter. The response
 * refills dailyReports or cumulativeReports in place and refreshes that list's adapter. Changing
 * the shown month requests the per-day status for that month once and caches it in
 * monthReportsByDate, which the calendar decorator reads to label each cell. Cumulative loads also
 * cache hints per date, and the icon on the second tab opens them in a full-screen dialog.
 */
package com.tormerex.cloud.report.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.DailyReport4AppointDay;
import com.tormerex.cloud.bean.DailyReport4Month;
import com.tormerex.cloud.drawable.CalendarBackgroundDrawable;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.ListCallback;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.TintedIconDrawable;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.NimUIKit;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own page-change listener for the two-page ViewPager and as the single click handler
 * for the title, the spacer, the second tab's icon and the buttons on both pages.
 */
public class DailyReport4AppointDayActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView titleView;
    private View spacerView;
    private LinearLayout chooseLayout;
    private TextView lastMonthView;
    private TextView todayView;
    private TextView nextMonthView;
    private CalendarFragment calendarFragment;
    private LinearLayout dataLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RecyclerView dailyRecyclerView;
    private RecyclerView cumulativeRecyclerView;
    private TextView pageOneShowView;
    private TextView pageTwoShowView;
    private AppCompatButton pageOneLeftButton;
    private AppCompatButton pageOneRightButton;
    private AppCompatButton pageTwoLeftButton;
    private AppCompatButton pageTwoRightButton;
    private ImageView tabIconView;
    private ReportAdapter dailyAdapter;
    private ReportAdapter cumulativeAdapter;
    private SimpleNoDataView pageOneNoDataView;
    private SimpleNoDataView pageTwoNoDataView;
    /**
     * Device date at creation, as yyyy-MM-dd. It is shown as the first title and used as the first
     * selectedDate.
     */
    private String todayDate;
    /**
     * Date currently chosen in the calendar, as yyyy-MM-dd. It keys hintsByDate lookups, is
     * compared with each drawn cell to pick its text color, and is the date sent when a page is
     * selected.
     */
    private String selectedDate;
    /**
     * Hints from cumulative (totalType 1) responses, keyed by the requested date. The map is
     * created lazily, so it stays null until a cumulative response carries hints or the tab icon
     * is tapped.
     */
    private Map<String, List<DailyReport4AppointDay.Hint>> hintsByDate;
    /**
     * Created on the first tap of the tab icon and reused afterwards, with its hints replaced on
     * each tap.
     */
    private TipDialog tipDialog;

    /**
     * Backing list for the daily adapter. It is refilled in place and never reassigned, because
     * ReportAdapter keeps the list reference it was built with; cumulativeReports follows the same
     * rule.
     */
    private List<DailyReport4AppointDay.Report> dailyReports = new ArrayList<>();
    private List<DailyReport4AppointDay.Report> cumulativeReports = new ArrayList<>();
    private List<DailyReport4AppointDay.Hint> hintList = new ArrayList<>();

    /**
     * Index of the visible ViewPager page, 0 at start. It is sent as totalType when a new date is
     * selected.
     */
    private int currentPage = 0;
    /**
     * Two-level cache from a yyyy-MM month to a map of yyyy-MM-dd date to that day's status. A
     * month has an entry only after its request returned a non-null list, and that entry is what
     * stops onDateChanged from requesting the month again.
     */
    private Map<String, Map<String, DailyReport4Month>> monthReportsByDate = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_daily_report_4_appoint_day);
        // The format uses the device clock, so todayDate can differ from the session time that the
        // today button jumps to.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long currentTimeMillis = new Date().getTime();
        todayDate = format.format(Long.valueOf(currentTimeMillis));
        selectedDate = todayDate;
        // The order matters. initHeadBar shows todayDate, so todayDate must be set first.
        // initCalendar and bindListeners attach listeners to views that initViews looks up, so
        // calling them earlier would hit null fields.
        initHeadBar();
        initViews();
        initCalendar();
        bindListeners();
        // Only the daily list (totalType 0) loads at start. Cumulative reports and the hints
        // behind the tab icon arrive when page 1 is selected or a date is selected on it.
        loadDayReports(selectedDate, 0);
    }

    private void initCalendar() {
        // Cell metrics scale with screen density. At density 2.0, cellHeight is 24 px, the day
        // number is drawn at 36 px and the status tip at 20 px. The day number is centered in a
        // band two cellHeights tall at the top of each cell, and the tip sits just below that
        // band.
        final float cellHeight = 12 * AppContext.getInstance().getDensity();
        final int defaultBlueColor = getResources().getColor(R.color.defaultBlue);
        final int defaultBackgroundColor = Color.WHITE;
        final Paint dayPaint = new Paint();
        dayPaint.setTextSize(18 * AppContext.getInstance().getDensity());
        dayPaint.setAntiAlias(true);
        final Paint todayPaint = new Paint();
        todayPaint.setTextSize(18 * AppContext.getInstance().getDensity());
        todayPaint.setAntiAlias(true);
        todayPaint.setColor(defaultBlueColor);
        final Paint headerPaint = new Paint();
        headerPaint.setTextSize(17 * AppContext.getInstance().getDensity());
        headerPaint.setAntiAlias(true);
        headerPaint.setColor(Color.BLACK);
        final Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(defaultBackgroundColor);
        final Paint dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#dddddd"));
        dividerPaint.setStrokeWidth(2.0f);
        dividerPaint.setStyle(Paint.Style.FILL);
        final Paint tipPaint = new Paint();
        tipPaint.setTextSize(10 * AppContext.getInstance().getDensity());
        tipPaint.setAntiAlias(true);
        // The arrows only ask the fragment to scroll; no label or data is touched here.
        lastMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarFragment.scrollToPrevious();
            }
        });
        nextMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarFragment.scrollToNext();
            }
        });
        todayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the session's time rather than the device clock behind todayDate, and moves
                // the calendar to that date through setDate.
                long currentTimeMillis = AppSession.getInstance().getCurrentTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTimeMillis);
                calendarFragment.setDate(calendar);
            }
        });
        final Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(defaultBlueColor);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(2.0f * AppContext.getInstance().getDensity());
        calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The decorator paints each day cell and the week header itself. It reads selectedDate and
        // monthReportsByDate at draw time, so calling refresh() after either one changes is enough
        // to redraw the calendar.
        calendarFragment.setDecorator(new CalendarFragment.DayDecorator() {
            @Override
            public boolean onDrawDay(Canvas canvas, Calendar calendar, RectF drawableRect, boolean inCurrentMonth, boolean isWeekend) {
                // Fills the whole cell with white before any text is drawn on it.
                canvas.drawRect(drawableRect, backgroundPaint);
                long timeInMillis = calendar.getTimeInMillis();
                String dateForDay = DateUtils.format(timeInMillis, "yyyy-MM-dd");
                String dateForMonth = DateUtils.format(timeInMillis, "yyyy-MM");
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                Paint.FontMetrics fm = dayPaint.getFontMetrics();
                // Baseline offset that centers the digits vertically in a band two cellHeights
                // tall: half of the band height minus the text height, less fm.top, which is
                // negative. With cellHeight 24, fm.top -40 and fm.bottom 10, the offset is (48 -
                // 10 - 40) / 2 + 40 = 39 px below the cell top.
                float quarterHeight = (cellHeight * 2 - fm.bottom + fm.top)/ 2 - fm.top;
                String dayText = String.valueOf(dayOfMonth);
                // Days outside the shown month are #999999. Inside it, the selected date is
                // #f96268 and all others are #333333. The match is a string comparison, so
                // selectedDate must stay in yyyy-MM-dd form.
                dayPaint.setColor(inCurrentMonth ?
                        (dateForDay.equals(selectedDate) ? Color.parseColor("#f96268") : Color.parseColor("#333333")): Color.parseColor("#999999"));
                float dayTextWidth = dayPaint.measureText(dayText);
                float dayTextStartX = drawableRect.left + (drawableRect.width() - dayTextWidth) / 2.0f;
                canvas.drawText(dayText, dayTextStartX, drawableRect.top + quarterHeight, dayPaint);
                // A cell gets a status line only when its month is cached and that month's map has
                // an entry for this exact date; otherwise the cell shows just the day number.
                Map<String, DailyReport4Month> mapByDate = monthReportsByDate.get(dateForMonth);
                if (mapByDate != null) {
                    DailyReport4Month daily = mapByDate.get(dateForDay);
                    if (daily != null) {
                        // The Report code selects the tip. Code 1 gives "已填报" and code 3 gives
                        // "未报完", each in its own color. Codes 0 and 2, and any other value, keep
                        // an empty text in white, so nothing visible is drawn for them.
                        int code = daily.Report;
                        String msg = "";
                        int backgroundColor = Color.parseColor("#ffffff");
                        switch (code) {
                            case 0:
                                break;
                            case 1: {
                                msg = "已填报";
                                backgroundColor = Color.parseColor("#36bc99");
                                break;
                            }
                            case 2: {
                                msg = "";
                                backgroundColor = Color.parseColor("#ffffff");
                                break;
                            }
                            case 3: {
                                msg = "未报完";
                                backgroundColor = Color.parseColor("#ffb359");
                                break;
                            }
                        }
                        tipPaint.setColor(backgroundColor);
                        float textWidth = tipPaint.measureText(msg);
                        float textStartX = drawableRect.left + (drawableRect.width() - textWidth) / 2.0f;
                        // The tip is centered horizontally. Its baseline sits two cellHeights plus
                        // 1.1 text sizes below the cell top; at density 2.0 that is top + 48 + 22
                        // = top + 70 px.
                        canvas.drawText(msg, textStartX,  (float) (drawableRect.top + cellHeight * 2 + tipPaint.getTextSize() * 1.1) + (drawableRect.top - drawableRect.top)/2.0f, tipPaint);
                    }
                }
                return true;
            }

            @Override
            public boolean onDrawWeekHeader(Canvas canvas, RectF drawableRect) {
                // The labels run from Sunday (日) to Saturday (六), one per column.
                String[] weeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
                float cellWidth = drawableRect.width() / weeks.length;
                for (int i = 0; i < weeks.length; i++) {
                    float textOffsetWidth = headerPaint.measureText(weeks[i]);
                    // Each label is centered in one seventh of the width, and startY puts the
                    // baseline half a text size below the vertical middle. With an 88 px header
                    // (density 2.0) and 34 px text, startY is (88 + 34) / 2 = 61.
                    float startX = i * cellWidth + (cellWidth - textOffsetWidth) / 2.0f;
                    float startY = (drawableRect.height() + headerPaint.getTextSize()) / 2.0f;
                    headerPaint.setColor(Color.parseColor("#333333"));
                    canvas.drawText(weeks[i], startX, startY, headerPaint);
                }
                return true;
            }

            @Override
            public boolean drawDividers() {
                return false;
            }
            @Override
            public float getHeaderHeight() {
                // 44 dp, converted to pixels by density.
                return 44 * AppContext.getInstance().getDensity();
            }
        });
        calendarFragment.setOnDateSelectedListener(new CalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateChanged(Calendar calendar) {
                // The callback changes the Calendar it receives to build the neighbouring month
                // labels. It moves to the month's last day, steps back one month, forward two,
                // then back one. MONTH is zero-based, hence the +1, and the int sum is computed
                // before the string concatenation. For March 2024 this gives 31 March, then 29
                // February ("2月"), then 29 April ("4月"), then back to March.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.MONTH, -1);
                lastMonthView.setText(calendar.get(Calendar.MONTH) + 1 + "月");
                calendar.add(Calendar.MONTH, 2);
                nextMonthView.setText(calendar.get(Calendar.MONTH) + 1 + "月");
                calendar.add(Calendar.MONTH, -1);
                // By this point the calendar is back in the month passed in, so targetMonth is
                // that month as yyyy-MM. For March 2024 it is 2024-03.
                long timeInMillis = calendar.getTimeInMillis();
                String targetMonth = DateUtils.format(timeInMillis, "yyyy-MM");

                // A cached month is only redrawn. An uncached month is requested, and the redraw
                // happens when its response is handled. A month whose request stored nothing is
                // requested again the next time it is shown.
                Map<String, DailyReport4Month> monthDaily = monthReportsByDate.get(targetMonth);
                if (monthDaily == null) {//未加载--加载
                    loadMonthReports(targetMonth);
                } else {//已加载过--刷新
                    if (calendarFragment != null) {
                        calendarFragment.refresh();
                    }
                }
            }

            @Override
            public boolean onDateSelected(Calendar selectedDate, boolean result) {
                // The parameter shadows the selectedDate field, which is why the formatted date is
                // stored through the explicit outer-class reference.
                String targetDate = DateUtils.format(selectedDate.getTimeInMillis(), "yyyy-MM-dd");
                DailyReport4AppointDayActivity.this.selectedDate = targetDate;
                titleView.setText(DailyReport4AppointDayActivity.this.selectedDate);
                // Picking a date also closes the month chooser if it is open.
                if (chooseLayout.getVisibility() == View.VISIBLE) {
                    chooseLayout.setVisibility(View.GONE);
                }
                calendarFragment.refresh();
                // The current page index is sent as totalType, so page 0 must stay the daily list
                // and page 1 the cumulative list. A new date selection loads the visible page; the
                // other page loads when it is selected.
                loadDayReports(DailyReport4AppointDayActivity.this.selectedDate, currentPage);
                // Passes the fragment's result flag back unchanged.
                return result;
            }

            @Override
            public boolean onDatePreselected(Calendar preselectedDate, boolean result) {
                return false;
            }
        });
    }

    /**
     * Each adapter is created on the first update for its page and bound to the list that
     * updateReports refills; later updates only notify. An index other than 0 or 1 does nothing.
     */
    private void refreshListByPage(int pageIndex) {
        if (pageIndex == 0) {
            if (dailyAdapter == null) {
                dailyAdapter = new ReportAdapter(dailyReports);
                dailyRecyclerView.setAdapter(dailyAdapter);
            } else {
                dailyAdapter.notifyDataSetChanged();
            }
        } else if (pageIndex == 1) {
            if (cumulativeAdapter == null) {
                cumulativeAdapter = new ReportAdapter(cumulativeReports);
                cumulativeAdapter = new ReportAdapter(cumulativeReports);
                cumulativeRecyclerView.setAdapter(cumulativeAdapter);
            } else {
                cumulativeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requests the per-day status list for one yyyy-MM month, sent as targetDate, and caches it
     * keyed by each report's Date. If the response has duplicate dates, the last entry wins. A
     * null list stores nothing, so the month stays uncached.
     */
    private void loadMonthReports(final String targetMonth) {
        ToastUtil.show("加载某月的数据" + targetMonth);
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("targetDate", targetMonth);
        HttpHelper.request(this, "mDailyReport/GetCurrentMonthAllDailyReportMakeRecordList", params, new ListCallback<DailyReport4Month>(DailyReport4Month.class) {

            @Override
            protected void handFinish() {

            }

            @Override
            protected void handStart() {

            }

            @Override
            public void onLoadDone() {
                // Redraws the calendar so the decorator reads whatever the cache now holds for
                // that month.
                if (calendarFragment != null) {
                    calendarFragment.refresh();
                }
            }

            @Override
            public void onDataLoaded(List<DailyReport4Month> reports) {
                if (reports != null) {
                    Map<String, DailyReport4Month> reportMap = new HashMap<>();
                    for (DailyReport4Month report : reports) {
                        reportMap.put(report.Date, report);
                    }
                    monthReportsByDate.put(targetMonth, reportMap);
                }
            }
        });
    }

    /**
     * Fetches the reports for one yyyy-MM-dd date. totalType 0 asks for the daily list and 1 for
     * the cumulative list. The same value later decides which list is refilled and whether hints
     * are kept.
     */
    private void loadDayReports(final String date, final int totalType) {
        RequestParams params = new RequestParams(AppContext.commonParams);
        params.put("targetDate", date);
        params.put("totalType", totalType);//1-累计使用  0-当日使用
        HttpHelper.request(this, "mDailyReport/GetDailyReportListByDate", params, new JsonCallback<DailyReport4AppointDay>(DailyReport4AppointDay.class) {

            @Override
            protected void handFinish() {

            }

            @Override
            protected void handStart() {

            }

            @Override
            public void onSuccess(DailyReport4AppointDay t) {
                handleData(t);
            }

            public void handleData(DailyReport4AppointDay data) {
                List<DailyReport4AppointDay.Report> reports = data.Reports;
                List<DailyReport4AppointDay.Hint> hints = data.HintInfos;
                // Hints are cached only from cumulative responses, keyed by the requested date. A
                // later response for the same date replaces them.
                if (totalType == 1) {
                    if (hints != null) {
                        if (hintsByDate == null)
                            hintsByDate = new HashMap<>();
                        hintsByDate.put(date, hints);
                    }
                }
                updateReports(reports, totalType);
                ToastUtil.show("加载某天的数据" + date);
            }
        });
    }

    /**
     * A null list leaves the current rows untouched. Otherwise the page's list is emptied and
     * refilled in place. Because the page index equals totalType, 0 refreshes the daily adapter
     * and 1 the cumulative adapter.
     */
    private void updateReports(List<DailyReport4AppointDay.Report> reports, int totalType) {
        if (reports != null) {
            if (totalType == 0) {
                dailyReports.clear();
                dailyReports.addAll(reports);
            } else {
                cumulativeReports.clear();
                cumulativeReports.addAll(reports);
            }
            refreshListByPage(totalType);
        }
    }

    /**
     * Each click source here goes to this activity's onClick, which tells them apart by identity.
     * The tab icon is wired separately when its tab view is built.
     */
    private void bindListeners() {
        titleView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        spacerView.setOnClickListener(this);
        pageOneShowView.setOnClickListener(this);
        pageOneLeftButton.setOnClickListener(this);
        pageOneRightButton.setOnClickListener(this);
        pageTwoShowView.setOnClickListener(this);
        pageTwoLeftButton.setOnClickListener(this);
        pageTwoRightButton.setOnClickListener(this);
    }

    private void initHeadBar() {
        getHeadBar().setColors(getResources().getColor(R.color.defaultBg_eb), 0xff000000, getResources().getColor(R.color.defaultRed), getResources().getColor(R.color.defaultRed), true);
        titleView = getHeadBar().getTitleView();
        titleView.setText(todayDate);
        Drawable normalDrawable = getResources().getDrawable(R.drawable.ic_is_showing);
        // setCompoundDrawables draws each drawable at its current bounds, so the bounds are set to
        // the minimum size first; without them the icon would not get a usable size.
        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, normalDrawable, null);
    }

    private void initViews() {
        ((LinearLayout) findViewById(R.id.ll_calendar)).setBackgroundDrawable(new CalendarBackgroundDrawable(mContext));
        spacerView = findViewById(R.id.spacer);
        chooseLayout = (LinearLayout) findViewById(R.id.ll_choose);
        lastMonthView = (TextView) findViewById(R.id.lastView);
        todayView = (TextView) findViewById(R.id.todayView);
        nextMonthView = (TextView) findViewById(R.id.nextView);
        // Both arrows are tinted #f96268. Their bounds are set before setCompoundDrawables for the
        // same reason as the title icon.
        TintedIconDrawable leftDrawable = new TintedIconDrawable(this, R.drawable.icon_arrow_left);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        leftDrawable.setTintColor(Color.parseColor("#f96268"));
        TintedIconDrawable rightDrawable = new TintedIconDrawable(this, R.drawable.icon_arrow_right);
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        rightDrawable.setTintColor(Color.parseColor("#f96268"));
        lastMonthView.setCompoundDrawables(leftDrawable, null, null, null);
        nextMonthView.setCompoundDrawables(null, null, rightDrawable, null);
        calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        dataLayout = (LinearLayout) findViewById(R.id.ll_dataView);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The same layout is inflated twice into two separate view trees. The shared ids are
        // therefore looked up from each page's own root rather than from the activity, which keeps
        // the two pages' views apart.
        View daily = LayoutInflater.from(this).inflate(R.layout.report_view_4_daily_report_4_appoint_day, null);
        View cumulative = LayoutInflater.from(this).inflate(R.layout.report_view_4_daily_report_4_appoint_day, null);

        dailyRecyclerView = (RecyclerView) daily.findViewById(R.id.recyclerView);
        pageOneNoDataView = (SimpleNoDataView) daily.findViewById(R.id.simpleNoData);
        pageOneShowView = (TextView) daily.findViewById(R.id.tv_show);
        pageOneLeftButton = (AppCompatButton) daily.findViewById(R.id.button_left);
        pageOneRightButton = (AppCompatButton) daily.findViewById(R.id.button_right);

        cumulativeRecyclerView = (RecyclerView) cumulative.findViewById(R.id.recyclerView);
        pageTwoNoDataView = (SimpleNoDataView) cumulative.findViewById(R.id.simpleNoData);
        pageTwoShowView = (TextView) cumulative.findViewById(R.id.tv_show);
        pageTwoLeftButton = (AppCompatButton) cumulative.findViewById(R.id.button_left);
        pageTwoRightButton = (AppCompatButton) cumulative.findViewById(R.id.button_right);

        LinearLayoutManager dailyManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        LinearLayoutManager cumulativeManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        dailyRecyclerView.setLayoutManager(dailyManager);
        cumulativeRecyclerView.setLayoutManager(cumulativeManager);


        // Both pages are built once and kept in this list. The adapter only attaches and detaches
        // these same views, and isViewFromObject can compare by identity because instantiateItem
        // returns the view itself.
        final List<View> pages = new ArrayList<>();
        pages.add(daily);
        pages.add(cumulative);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeViewAt(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pages.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        // With two pages and an offscreen limit of 1, the page next to the visible one is kept
        // alive too.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager creates one tab per page, so getTabAt(0) and getTabAt(1) find them.
        // The adapter gives no page titles, so the custom views below supply the tab labels.
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.Tab tabOne = tabLayout.getTabAt(0);
        TabLayout.Tab tabTwo = tabLayout.getTabAt(1);
        if (tabOne != null) {
            View v = LayoutInflater.from(this).inflate(R.layout.report_item_tablayout_tab, null);
            TextView textView = (TextView) v.findViewById(R.id.textView);
            textView.setText("查看当日");
            tabOne.setCustomView(v);
        }
        if (tabTwo != null) {
            View v = LayoutInflater.from(this).inflate(R.layout.report_item_tablayout_tab, null);
            // Only the cumulative tab shows the tip icon. Tapping it goes through onClick and
            // opens the hints for selectedDate.
            tabIconView = (ImageView) v.findViewById(R.id.imagesView);
            tabIconView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) v.findViewById(R.id.textView);
            textView.setText("查看累计");
            tabIconView.setOnClickListener(this);
            TintedIconDrawable drawable = new TintedIconDrawable(this, R.drawable.blue_tip);
            drawable.setTintColor(Color.parseColor("#ffb359"));
            tabIconView.setImageDrawable(drawable);
            tabTwo.setCustomView(v);
        }
    }

    @Override
    public void onClick(View v) {
        // The title toggles the month chooser, while the spacer can only close it.
        if (v == titleView) {
            if (chooseLayout.getVisibility() == View.VISIBLE) {
                chooseLayout.setVisibility(View.GONE);
            } else {
                chooseLayout.setVisibility(View.VISIBLE);
            }
        } else if (v == spacerView) {
            if (chooseLayout.getVisibility() == View.VISIBLE) {
                chooseLayout.setVisibility(View.GONE);
            }
        } else if (v == tabIconView) {
            // The map is created here as well, so the lookup never runs on null. A date whose
            // cumulative page never loaded, or whose response had no hints, yields null, and the
            // dialog turns that into an empty list.
            if (hintsByDate == null)
                hintsByDate = new HashMap<>();
            List<DailyReport4AppointDay.Hint> hints = hintsByDate.get(selectedDate);
            // The dialog is built on the first tap and afterwards only has its hints swapped. On a
            // later tap setHints can refresh the list, because the first show already ran the
            // dialog's onCreate, which looks up listView.
            if (tipDialog == null) {
                tipDialog = new TipDialog(this, hints);
            } else {
                tipDialog.setHints(hints);
            }
            // A dialog that is already showing is dismissed first, then shown again with the new
            // hints.
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog.show();
        } else if (v == pageOneShowView) {

        } else if (v == pageOneLeftButton) {

        } else if (v == pageOneRightButton) {

        } else if (v == pageTwoShowView) {

        } else if (v == pageTwoLeftButton) {

        } else if (v == pageTwoRightButton) {

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The index is recorded and the new page's data is loaded for the selected date.
        currentPage = position;
        // Selecting a page reloads every time, even if that page already holds rows for
        // selectedDate.
        loadDayReports(selectedDate, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Shows one report per row, with its item count and a nested list of its items. It reads the
     * list it was given directly, so changes to that list appear only after notifyDataSetChanged.
     */
    private class ReportAdapter extends RecyclerView.Adapter<ReportViewHolder> {
        private final List<DailyReport4AppointDay.Report> reports;
        private ReportClickListener clickListener;

        public ReportAdapter(List<DailyReport4AppointDay.Report> reports) {
            this.reports = reports;
        }

        /**
         * Rows are inflated with the context from NimUIKit and left for the RecyclerView to attach
         * to the parent.
         */
        public ReportViewHolder createReportHolder(ViewGroup parent, int type) {
            View v = LayoutInflater.from(NimUIKit.getContext()).inflate(R.layout.report_item_4_daily_report_4_appoint_day, parent, false);
            ReportViewHolder holder = new ReportViewHolder(v);
            return holder;
        }

        public void bindReportHolder(ReportViewHolder holder, int pos) {
            final DailyReport4AppointDay.Report report = reports.get(pos);
            holder.itemView.setTag(report);
            ViewHolder.displayImage(holder.iconView, report.imgUrl);
            holder.titleView.setText(report.Name);
            // The count is the size of ReportItems followed by 项, or 0项 when the list is null;
            // three items show 3项.
            holder.countView.setText(report.ReportItems == null ? "0项" : report.ReportItems.size() + "项");
            holder.expandView.setImageResource(R.drawable.no_showing);
            // A new listener is set on every bind, so the captured report always matches the row.
            // It forwards the tap only when clickListener has been set.
            holder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onReportClick(v, report);
                    }
                }
            });
            // Each bind gives the nested list a fresh layout manager and a fresh
            // ReportItemAdapter. A null item list clears the adapter, so a recycled row does not
            // keep the previous report's items.
            holder.itemsRecyclerView.setLayoutManager(new LinearLayoutManager(NimUIKit.getContext(), RecyclerView.VERTICAL, false));
            List<DailyReport4AppointDay.ReportItem> reportItems = report.ReportItems;
            if (reportItems != null) {
                ReportItemAdapter adapter = new ReportItemAdapter(reportItems);
                adapter.setItemClickListener(new ReportItemClickListener() {
                    @Override
                    public void onItemClick(View v, DailyReport4AppointDay.ReportItem reportItem) {

                    }
                });
                holder.itemsRecyclerView.setAdapter(adapter);
            } else {
                holder.itemsRecyclerView.setAdapter(null);
            }
            // The divider is hidden under the last row only; with five reports, position 4 hides
            // it.
            holder.dividerView.setVisibility(pos == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createReportHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ReportViewHolder holder, int position) {
            bindReportHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return reports.size();
        }
    }

    /**
     * Callback for a tap on a report row's expand icon.
     */
    interface ReportClickListener {
        public void onReportClick(View v, DailyReport4AppointDay.Report report);
    }


    /**
     * Callback for a tap on one item inside a report.
     */
    interface ReportItemClickListener {
        public void onItemClick(View v, DailyReport4AppointDay.ReportItem reportItem);
    }

    /**
     * Lists the names of one report's items. A new instance is built each time the parent row is
     * bound.
     */
    private class ReportItemAdapter extends RecyclerView.Adapter<ReportItemViewHolder> {
        private final List<DailyReport4AppointDay.ReportItem> items;
        private ReportItemClickListener itemClickListener;

        public ReportItemAdapter(List<DailyReport4AppointDay.ReportItem> items) {
            this.items = items;
        }

        public void setItemClickListener(ReportItemClickListener clickListener) {
            itemClickListener = clickListener;
        }

        public ReportItemViewHolder createItemHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(NimUIKit.getContext()).inflate(R.layout.report_item_item_4_daily_report_4_appoint_day, parent, false);
            ReportItemViewHolder holder = new ReportItemViewHolder(view);
            // The listener is set once per holder and reads the item from the view's tag, which
            // bindItemHolder updates on every bind, so a recycled view reports the item it
            // currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, (DailyReport4AppointDay.ReportItem) v.getTag());
                    }
                }
            });
            return holder;
        }

        public void bindItemHolder(ReportItemViewHolder holder, int pos) {
            final DailyReport4AppointDay.ReportItem reportItem = items.get(pos);
            holder.itemView.setTag(reportItem);
            holder.titleView.setText(reportItem.Name);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ReportItemViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        @Override
        public ReportItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binds only set values.
     */
    private class ReportViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView titleView;
        private final TextView countView;
        private final ImageView expandView;
        private final RecyclerView itemsRecyclerView;
        private final View dividerView;

        public ReportViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            countView = (TextView) itemView.findViewById(R.id.tv_num);
            expandView = (ImageView) itemView.findViewById(R.id.iv_show);
            itemsRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            dividerView = itemView.findViewById(R.id.v_line);
        }
    }

    /**
     * Holds one item row's views; binding fills only titleView.
     */
    private class ReportItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView titleView;
        private final TextView contentView;

        public ReportItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Full-screen dialog listing hints by date and description. It keeps its own hints list,
     * filled from the caller's list, and its adapter is built over that list.
     */
    private final class TipDialog extends AlertDialog {
        private ListView listView;
        private CommonAdapter<DailyReport4AppointDay.Hint> hintAdapter;
        private ImageButton closeButton;
        private SimpleNoDataView noDataView;
        private final Context context;
        private List<DailyReport4AppointDay.Hint> hints = new ArrayList<>();

        /**
         * A null hints argument leaves the list empty, and the dialog then shows no rows.
         */
        protected TipDialog(@NonNull Context context, List<DailyReport4AppointDay.Hint> hints) {
            super(context, R.style.AlertDialogTransparentTheme);
            LogUtil.debug(" new   ----------  TipDialog");
            this.context = context;
            if (hints != null)
                this.hints.addAll(hints);
        }

        /**
         * Needs listView, so it can run only after onCreate has looked it up; the activity calls
         * setHints only on a dialog it has already shown. The first call builds the adapter and
         * later calls only notify it.
         */
        private void refreshHintAdapter() {
            if (hintAdapter == null) {
                hintAdapter = new CommonAdapter<DailyReport4AppointDay.Hint>(context, hints, R.layout.report_item_dialog_tip_for_daily_report) {

                    public void bindHint(ViewHolder holder, DailyReport4AppointDay.Hint hint, int pos) {
                        // Each hint row shows its Date and Desc.
                        holder.setText(R.id.tv_date, hint.Date);
                        holder.setText(R.id.tv_content, hint.Desc);
                    }

                    @Override
                    public void bindData(ViewHolder holder, DailyReport4AppointDay.Hint hint, int pos) {
                        bindHint(holder, hint, pos);
                    }
                };
                listView.setAdapter(hintAdapter);
            } else {
                hintAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Replaces the list's contents rather than the list itself, because the adapter was built
         * over this list.
         */
        private void setHints(List<DailyReport4AppointDay.Hint> hints) {
            this.hints.clear();
            if (hints != null)
                this.hints.addAll(hints);
            refreshHintAdapter();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.report_layout_tip_for_daily_report_4_appoint_day);
            int dialogWidth;
            int dialogHeight;
            // 设置宽度
            WindowManager.LayoutParams p = getWindow().getAttributes();

            DisplayMetrics dm = new DisplayMetrics();
            //获取当前Activity所在的窗体
            DailyReport4AppointDayActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // rectangle.top is the top of the dialog's visible frame, taken here as the status bar
            // height.
            int statusBarHeight = rectangle.top; // 状态栏高度

            // The window gets the full screen width and the screen height minus that top inset; a
            // 1080 x 1920 screen with a 63 px status bar gives a 1080 x 1857 dialog.
            dialogHeight = dm.heightPixels - statusBarHeight;
            dialogWidth = dm.widthPixels;
            p.height = dialogHeight;
            p.width = dialogWidth;
            listView = (ListView) findViewById(R.id.listView);
            noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
            closeButton = (ImageButton) findViewById(R.id.imageButton);
            // The close button only dismisses, so the activity can show the same dialog again
            // later.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Builds the adapter over whatever hints the constructor or setHints placed in the
            // list before the first show.
            refreshHintAdapter();
        }
    }
}
