/*
 * Shows the daily reports for one chosen day, with the fill status of each, and lets the user pick
 * that day from a calendar that can be toggled open. Picking a day sets selectedDate, reloads the
 * list and closes the calendar. Tapping a report opens a detail screen for a result; a successful
 * return reloads both the list and that month's calendar status. Per-month status is cached in
 * monthStatusMap: the calendar's month-change callback requests it, and the day decorator reads it
 * each time a cell is drawn. onCreate must run initHeadBar before the other setup, because it
 * fills in the default selectedDate they read.
 */
package com.tormerex.cloud.report.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.stats.DotHelper;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DailyReport;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.ReportStatusBean;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.widget.CalendarBackgroundDrawable;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.report.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyReportEditActivity extends BaseActivity implements OnClickListener{

    /**
     * Day whose reports are listed, formatted yyyy-MM-dd; taken from the "selectDay" extra,
     * defaulted to todayDate in initHeadBar, and changed only by picking a day that is not in the
     * future.
     */
    private String selectedDate;
    private String todayDate;
    
    private View calendarLayout;
    private CalendarFragment calendarFragment;
    
    /**
     * Values map a yyyy-MM-dd day to its status. A month gets an entry even when the server
     * returns nothing, so its presence means "loaded", not "has data".
     */
    private Map<String, HashMap<String, ReportStatusBean>> monthStatusMap = new HashMap<>(); // key = yyyy-MM
    /**
     * Passed to the adapter and refilled in place by loadDayReports before notifyDataSetChanged;
     * item clicks index into it by list position.
     */
    private List<DailyReport> reports = new ArrayList<>();
    
    private ListView listView;
    private CommonAdapter<DailyReport> reportAdapter;
    private TextView emptyView;
    private TextView lastMonthView;
    private TextView todayView;
    private TextView nextMonthView;
    /**
     * The key is only stored when the response arrives, so any call made before that sends the
     * request again.
     */
    private void ensureMonthLoaded(String yearMonth) {
        // 确保对应日期的月视图已加载
        if (monthStatusMap.containsKey(yearMonth)) {
            return;
        }
        loadMonthStatus(yearMonth);
    }

    /**初始化Report列表*/
    private void initListView() {
        // Assigns the calendarLayout field that initCalendar, toggleCalendarVisibility and
        // onBackPressed rely on, so this must run before initCalendar.
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.emptyView);
        calendarLayout = findViewById(R.id.calendarLayout);
        reportAdapter = new CommonAdapter<DailyReport>(mContext, reports, R.layout.report_item_daily_report_edit_layout) {
            @Override
            public void bindData(ViewHolder holder, DailyReport item, int position) {
                bindReportItem(holder, item, position);
            }
        };
        listView.setAdapter(reportAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DailyReport dailyreport = reports.get(position);
                Intent intent = new Intent(mContext, DailyReportEditDetailActivity.class);
                intent.putExtra("from", "edit");
                intent.putExtra("name", dailyreport.Name);
                intent.putExtra("Id", dailyreport.Id);
                intent.putExtra("TemplateId", dailyreport.TemplateId);
                intent.putExtra("selectDay", selectedDate);
                intent.putExtra("report", dailyreport.Report);
                // Request code 150 is the one onActivityResult checks before refreshing the list
                // and the calendar.
                jumpToActivityForResult(intent, 150);
            }
        });
    }

    /**
     * Fetches every day's status for one month (targetDate is yyyy-MM, type 1) and stores it as a
     * day-keyed map under that month. The calendar is redrawn only if it still shows that month.
     */
    private void loadMonthStatus(final String mMonthString) {
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("targetDate", mMonthString);
        params.put("type", 1);
        // The start and finish hooks are empty, so month loads show no progress dialog, unlike
        // loadDayReports.
        HttpHelper.request(mContext, "mDailyReport/GetCurrentMonthAllDailyReportMakeRecordList", params, new ListResponseHandler<ReportStatusBean>(ReportStatusBean.class) {
        	@Override
        	protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }
            
            @Override
            public void onSuccess(List<ReportStatusBean> data) {
                HashMap<String, ReportStatusBean> monthData = new HashMap<>();
                if (data != null && data.size() > 0) {
                    for (ReportStatusBean s:data) {
                        // If two entries share a Date, the later one wins.
                        monthData.put(s.Date, s);
                    }
                    monthStatusMap.put(mMonthString, monthData);
                }else{
                	monthStatusMap.put(mMonthString, monthData);//没有数据也要更新状态
                }
                // If the user has scrolled to another month before the response arrives, no
                // refresh is done here; the cached data is used the next time that month is drawn.
                String curMonth=DateUtils.format(calendarFragment.getDate().getTimeInMillis(), "yyyy-MM");
                LogUtil.log("curMonth---"+curMonth+"----mMonthString----"+mMonthString);
                if(curMonth.equals(mMonthString)){//判断是否为当月
                	calendarFragment.refresh();
                }
            }
        });
    }

    /**
     * Only system reports get a code-specific icon; a non-system report, or an unknown code, uses
     * the default. Report values 1, 2 and 3 set the state text; any other value leaves tv_state
     * untouched, so it keeps whatever text and colour the view already had.
     */
    private void bindReportItem(ViewHolder holder, DailyReport item, int position) {
        ImageView iv = (ImageView) holder.getView(R.id.iv);
        if (item.IsSystem) {
            if (TextUtils.equals(item.Code, "RB01")) {
                iv.setImageResource(R.drawable.report_icon_yingye); // 营业
            } else if (TextUtils.equals(item.Code, "RB04")) {
                iv.setImageResource(R.drawable.report_icon_nenghao); // 能耗
            } else if (TextUtils.equals(item.Code, "RB02")) {
                iv.setImageResource(R.drawable.report_icon_laoxiao);
            }else if (TextUtils.equals(item.Code, "RB03")) {
                iv.setImageResource(R.drawable.report_icon_caigou); // 采购
            }else {
                iv.setImageResource(R.drawable.report_icon_default_red); // 默认
            }
        } else {
            iv.setImageResource(R.drawable.report_icon_default_red); // 默认
        }
        holder.setText(R.id.tv_name, item.Name);
        TextView stv = (TextView) holder.getView(R.id.tv_state);
        if (item.Report == 1) {
            // 已报
            stv.setText(item.MakeUserName + "已报");
            stv.setTextColor(Color.parseColor("#333333"));
        } else if (item.Report == 2) {
            // 未报
            stv.setText("暂未填报");
            stv.setTextColor(Color.parseColor("#999999"));
        } else if (item.Report == 3) {
        	// 未报完
        	stv.setText("未报完");
        	stv.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     *顶部导航栏初始化
     * */
    private void initHeadBar() {
        getHeadBar().applyTheme(CustomTheme.RED);
        // Today comes from the session's current time rather than the device clock; day cells and
        // future-date checks compare against this.
        todayDate = DateUtils.format(AppSession.getInstance().getCurrentTime(), "yyyy-MM-dd");
        if (TextUtils.isEmpty(selectedDate)) {
            selectedDate = todayDate;
        }
        String selectedDay = DateUtils.convert(selectedDate, "yyyy-MM-dd", "MM月dd日");
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // first or the arrow would not appear.
        Drawable drawable = getResources().getDrawable(R.drawable.vertical_arrow_black);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getHeadBar().getTitleView().setCompoundDrawables(null, null, drawable, null);
        getHeadBar().setTitleText(selectedDay);
        getHeadBar().setTitleListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCalendarVisibility();
            }
        });
        getHeadBar().setLeftListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
    }

    /**
     * Keeps the title's selected state, which drives the arrow indicator, in step with the
     * calendar's visibility. On opening, the calendar jumps back to selectedDate, so months
     * browsed earlier are not kept.
     */
    public void toggleCalendarVisibility() {
        getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
        if (calendarLayout.getVisibility() == View.VISIBLE) {
            calendarLayout.setVisibility(View.GONE);
        } else {
            calendarLayout.setVisibility(View.VISIBLE);
            if (calendarFragment != null) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(DateUtils.parse(selectedDate, "yyyy-MM-dd"));
                calendarFragment.setDate(c);
            }
        }
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }
    /**初始化日历*/
    private void initCalendar() {
        // This local variable shadows the calendarLayout field, which is why the field is reached
        // through this below.
        LinearLayout calendarLayout = (LinearLayout) findViewById(R.id.ll_calendar);
        calendarLayout.setBackgroundDrawable(new CalendarBackgroundDrawable(mContext));

        lastMonthView = (TextView) findViewById(R.id.lastView);
        todayView = (TextView) findViewById(R.id.todayView);
        nextMonthView = (TextView) findViewById(R.id.nextView);
        lastMonthView.setOnClickListener(this);
        nextMonthView.setOnClickListener(this);
        todayView.setOnClickListener(this);
        // A tap on the area around the calendar panel is handled in onClick, which hides the
        // calendar.
        this.calendarLayout.setOnClickListener(this);

        calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment); 
        // Twelve density-independent units in pixels; twice this value is the height of the band
        // at the top of a cell that holds the day number.
        final float padding = AppContext.getInstance().getDensity() * 12;
        final int currentColor = getResources().getColor(R.color.defaultBlue);

        // 画日期数字
        final Paint dayPaint = new Paint();
        {
            // Text sizes are multiplied by screen density so they stay the same physical size
            // across screens.
            dayPaint.setTextSize(18 * AppContext.getInstance().getDensity());
            dayPaint.setAntiAlias(true);
        }
        final Paint dayMarkPaint = new Paint();
        {
            dayMarkPaint.setTextSize(18 * AppContext.getInstance().getDensity());
            dayMarkPaint.setAntiAlias(true);
            dayMarkPaint.setColor(currentColor);
        }
        //画星期头
        final Paint headerPaint = new Paint();
        {
            headerPaint.setTextSize(17 * AppContext.getInstance().getDensity());
            headerPaint.setAntiAlias(true);
            headerPaint.setColor(Color.BLACK);
        }
        //画cell背景用的paint
        final Paint backgroundPaint = new Paint();
        {
            backgroundPaint.setColor(Color.WHITE);
        }
        final Paint mColorLine = new Paint();
        {
            mColorLine.setColor(Color.parseColor("#dddddd"));
            mColorLine.setStrokeWidth(2f);
            mColorLine.setStyle(Paint.Style.FILL);
        }
        //画填报状态文字
        final Paint mImagePaint = new Paint();
        {
        	mImagePaint.setTextSize(10 * AppContext.getInstance().getDensity());
            mImagePaint.setAntiAlias(true);
        }
        lastMonthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarFragment.scrollToPrevious();
            }
        });
        nextMonthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarFragment.scrollToNext();
            }
        });
        todayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	long todayTime = AppSession.getInstance().getCurrentTime();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(todayTime);
                calendarFragment.setDate(c);
            }
        });
        Paint selectedPaint = new Paint();
        {
            selectedPaint.setAntiAlias(true);
            selectedPaint.setColor(currentColor);
            selectedPaint.setStyle(Paint.Style.FILL);
            selectedPaint.setStrokeWidth(2 * AppContext.getInstance().getDensity());
        }
        calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The fragment is given a date only when the screen opens on a day other than today.
        if (!TextUtils.equals(selectedDate, todayDate)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(DateUtils.parse(selectedDate, "yyyy-MM-dd"));
            calendarFragment.setDate(c);
        }
        calendarFragment.setDecorator(new CalendarFragment.DayDecorator() {
            /**画日期表内容*/
            @Override
            public boolean onDrawDay(Canvas canvas, Calendar selectedDate, RectF rect, boolean isSelected, boolean isToday) {
                canvas.drawRect(rect, backgroundPaint);
                String dayString = DateUtils.format(selectedDate.getTimeInMillis(), "yyyy-MM-dd");
                String monthStr = DateUtils.format(selectedDate.getTimeInMillis(), "yyyy-MM");

                int day = selectedDate.get(Calendar.DATE);

                // 写上日期数字
                FontMetrics fm = dayPaint.getFontMetrics();
                // Centers the text box in a band 2*padding tall and turns that into a baseline
                // offset. Example: padding 36, top -50, bottom 13 gives (72 - 13 - 50) / 2 = 4.5,
                // then 4.5 + 50 = 54.5, so the glyphs run from 4.5 to 67.5 inside 0 to 72.
                float pt = 2 * padding - fm.bottom + fm.top;// 注意这里的fm.top是负值
                pt /= 2;
                pt -= fm.top;

                String dayText = String.valueOf(day);
                // 画日期文字
                if(isSelected){
                	// A selected cell is drawn in red if it is today and dark grey otherwise; an
                	// unselected cell is light grey.
                	dayPaint.setColor(TextUtils.equals(todayDate, dayString) ? Color.parseColor("#f96268") : Color.parseColor("#333333"));//当天的文字为红色
                }else{
                	dayPaint.setColor(Color.parseColor("#999999"));
                }
                float textWidth = dayPaint.measureText(dayText);
                // Centers the text horizontally within the cell: half the leftover width plus the
                // cell's left edge.
                float left = (rect.width() - textWidth) / 2 + rect.left;
                canvas.drawText(dayText, left, rect.top + pt, dayPaint);

                // 写上填报状态
                HashMap<String, ReportStatusBean> monthData = monthStatusMap.get(monthStr);
                if (monthData != null) {
                    ReportStatusBean status = monthData.get(dayString);
                    if (status != null) {
                        // 1已填报2未填报3未填报完
                        String str = "";
                        int bgcolor = Color.parseColor("#ffffff");
                        // Status 2, or any unlisted value, keeps the empty string, so drawText
                        // draws nothing.
                        switch (status.Report) {
                            case 1://已报
                                str = "已填报";
                                bgcolor = Color.parseColor("#36bc99");
                                break;
                            case 3://未报完
                                str = "未报完";
                                bgcolor = Color.parseColor("#ffb359");
                                break;
                        }
                        mImagePaint.setColor(bgcolor);
                        textWidth = mImagePaint.measureText(str);
                        left = (rect.width() - textWidth) / 2 + rect.left;
                        // Places the status baseline below the day-number band, at 1.1 times its
                        // own text size. Example: padding 36 and text size 30 give rect.top + 72 +
                        // 33 = rect.top + 105.
                        float padding_text = (float) (rect.top + padding * 2 + mImagePaint.getTextSize() * 1.1);
                        padding_text = padding_text + (rect.top - rect.top) / 2;
                        pt = padding_text;
                        canvas.drawText(str, left, pt, mImagePaint);
                    }
                }
                return true;
            }

            @Override
            public float getHeaderHeight() {
                // The week header strip is 44 density-independent units tall.
                return 44 * AppContext.getInstance().getDensity();
            }

            /**画日期表头内容*/
            @Override
            public boolean onDrawWeekHeader(Canvas canvas, RectF rect) {
                // The columns start on Sunday. Each label is centered in one seventh of the width,
                // and the baseline (height + textSize) / 2 roughly centers it vertically.
                String[] days = new String[] { "日", "一", "二", "三", "四", "五", "六" };
                float width = rect.width() / days.length;
                for (int i=0;i<days.length;i++) {
                    String day = days[i];
                    float left = i * width + (width - headerPaint.measureText(day)) / 2;
                    float top = (rect.height() + headerPaint.getTextSize()) / 2;
                    headerPaint.setColor(Color.parseColor("#333333"));
                    canvas.drawText(day, left, top, headerPaint);
                }
                return true;
            }

            @Override
            public boolean drawDividers() {
                return false;
            }

        });
        // Selecting a day after the session's current time only shows a toast and leaves the
        // calendar open. Any other selection updates selectedDate and the title, reloads the list
        // and closes the calendar.
        calendarFragment.setOnDateSelectedListener(new CalendarFragment.OnDateSelectedListener() {

            @Override
            public boolean onDateSelected(Calendar date, boolean isSelected) {
            	if(isSelected){
	            	long selectTime = date.getTimeInMillis();
	                if (selectTime > AppSession.getInstance().getCurrentTime()) {
	                    // 没有填写今日以后的
	                    ToastUtil.show("不能填写今天以后的每日一报");
	                } else {
	                    selectedDate = DateUtils.format(selectTime, "yyyy-MM-dd");
	                    getHeadBar().setTitleText(DateUtils.format(date.getTimeInMillis(), "MM月dd日"));
	                    loadDayReports();
	                    toggleCalendarVisibility();
	                }
            	}
                return isSelected;
            }

            @Override
            public boolean onDatePreselected(Calendar date, boolean isSelected) {
                return false;
            }

            @Override
            public void onDateChanged(Calendar firstDayOfMonth) {
                // Moves to the last day of the month before formatting and shifting. The label
                // shifts change this Calendar object, so it ends up two months on from the month
                // it started in.
                firstDayOfMonth.set(Calendar.DATE, firstDayOfMonth.getActualMaximum(Calendar.DATE));
                String mMonthString = DateUtils.format(firstDayOfMonth.getTimeInMillis(), "yyyy-MM");
                ensureMonthLoaded(mMonthString);

                // Calendar.add clamps the day of the month, so starting from the last day lands in
                // the neighbouring months. Example: from the 31st of month index 2, subtracting
                // one gives index 1 (label "2月"), and adding two gives index 3 (label "4月"); the
                // +1 is needed because Calendar.MONTH counts from 0.
                firstDayOfMonth.add(Calendar.MONTH, -1);
                lastMonthView.setText(firstDayOfMonth.get(Calendar.MONTH) + 1 + "月");
                firstDayOfMonth.add(Calendar.MONTH, 2);
                nextMonthView.setText(firstDayOfMonth.get(Calendar.MONTH) + 1 + "月");
            }
        });

    }
    /**
     * 日期改变后，加载当日日志信息
     */
    private void loadDayReports() {
    	// Loads the reports for selectedDate with a blocking dialog. The list is cleared even when
    	// the response is null or empty, and the empty view is shown in that case.
    	LogUtil.log("day---"+selectedDate);
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("targetDate", selectedDate);
        HttpHelper.request(mContext, "mDailyReport/GetMakeDailyReportList", params, new ListResponseHandler<DailyReport>(DailyReport.class) {
        	@Override
        	protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
            
            @Override
            public void onSuccess(List<DailyReport> data) {
                reports.clear();
                if (data != null && data.size() > 0) {
                    reports.addAll(data);
                }
                reportAdapter.notifyDataSetChanged();
                if (reports.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the detail screen's request code with RESULT_OK. loadMonthStatus
        // overwrites that month's cache entry, so the calendar picks up the newly filled status.
        if (RESULT_OK == resultCode && requestCode == 150) {
            loadDayReports();
            // 填完报告后刷新日历
            loadMonthStatus(DateUtils.convert(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_day_report_edit);
        // Records a statistics event for opening the fill screen.
        DotHelper.record(DotType.DAILYREPORTFILL);
        selectedDate = getIntent().getStringExtra("selectDay");
        // Must come first: it fills in selectedDate and todayDate, which initCalendar and
        // loadDayReports read.
        initHeadBar();
        initListView();
        initCalendar();
        loadDayReports();
    }
    @Override
    public void onBackPressed() {
        // Back closes an open calendar first; only a second press leaves the screen.
        if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
            toggleCalendarVisibility();
        } else {
            destroyCurrentActivity();
        }
    }

	@Override
	public void onClick(View v) {
		if (v == lastMonthView) {
            calendarFragment.scrollToPrevious();
        } else if (v == nextMonthView) {
            calendarFragment.scrollToNext();
        }else if (v == todayView) {
        	long todayTime = AppSession.getInstance().getCurrentTime();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(todayTime);
            calendarFragment.setDate(c);
        } else if (v == calendarLayout) {//点击空白处消失
            calendarLayout.setVisibility(View.GONE);
            getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());//改变指示标识
        }
	}

}
