/*
 * Shows the daily-report data for one chosen date, with a month calendar for picking the date and
 * two tabbed pages: the reports for that day and the cumulative reports. Picking a day in the
 * calendar updates selectedDate and the title, then requests reports for that date and the current
 * page. setReports copies the result into that page's list and refreshes its adapter, which nests
 * a second list of indicators inside each report. Each month the calendar shows is fetched once
 * and cached in monthlyReports, and onDayDraw reads that cache to paint a status label under each
 * date. Cumulative requests also cache per-date hints, which the tab icon opens in a full-screen
 * dialog.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.report.DailyReport4AppointDay;
import com.tormerex.cloud.bean.report.DailyReport4AppointDay.Hint;
import com.tormerex.cloud.bean.report.DailyReport4AppointDay.Report;
import com.tormerex.cloud.bean.report.DailyReport4AppointDay.ReportItem;
import com.tormerex.cloud.bean.report.DailyReport4Month;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.CalendarView.CalendarListener;
import com.tormerex.cloud.view.CalendarView.DrawListener;
import com.tormerex.cloud.view.TintedDrawable;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 日报 ,根据指定日期获取日报表数据
 */
public class DailyReport4AppointDayActivity extends BaseActivity implements OnClickListener, OnPageChangeListener{
	/** 标题 */
	private TextView titleView;
	/**
	 * Month navigation labels above the calendar; onMonthShow rewrites the previous and next
	 * labels to the neighbouring month numbers each time a month is shown.
	 */
	private TextView lastMonthView,todayView,nextMonthView;
	/**
	 * A tap on this view hides the open calendar panel, and does nothing when the panel is already
	 * hidden.
	 */
	private View spacerView;
	private CalendarView calendarView;
	/** 日历的展示和隐藏 */
	private LinearLayout chooseLayout;
	/** 数据显示区域 */
	private LinearLayout dataLayout;
	/** TabLayout 用来展示page的标题 */
	private TabLayout tabLayout;
	/** ViewPager 用于展示不同的page */
	private ViewPager viewPager;
	/** TabLayout 的标题中对应不同的图标 */
	private ImageView tabIconView;
	
	/**
	 * Header text and buttons inflated into each of the two pager pages; they are bound to this
	 * activity's click handler.
	 */
	private TextView firstShowView,secondShowView;
	private AppCompatButton firstLeftButton,firstRightButton,secondRightButton,secondLeftButton;
	private RecyclerView firstRecyclerView;
	private RecyclerView secondRecyclerView;
	
	/** 当前天 */
	private String todayDate;
	/** 选中的日期 */
	private String selectedDate;
	
	/** 当前在哪一页，0表示查看当日，1表示查看累计 */
	private int currentPage = 0;
	/** 缓存每月的日历数据 */
	private Map<String,Map<String,DailyReport4Month>> monthlyReports = new HashMap<String, Map<String,DailyReport4Month>>();
	/** 当天显示的数据 */
	private List<Report> firstReports = new ArrayList<DailyReport4AppointDay.Report>();
	/**
	 * Created on the first data load for page 0 and then reused; it holds a reference to
	 * firstReports, so clearing and refilling that list is enough before a notify.
	 */
	private ReportAdapter firstAdapter;
	/** 累计显示的数据 */
	private List<Report> secondReports = new ArrayList<DailyReport4AppointDay.Report>();
	/**
	 * Created lazily like firstAdapter, over secondReports.
	 */
	private ReportAdapter secondAdapter;
	private List<Hint> hints = new ArrayList<Hint>();
	/** 每个日期对应的消息通知 */
	private Map<String,List<Hint>> hintsByDate;
	/** 消息通知的弹框 */
	private HintDialog hintDialog;
	/** 收起的报表 */
	private final Set<Report> collapsedReports = new HashSet<Report>();
	/** 收缩按钮: 收起/展开报表的指标 */
	private final ReportClickListener reportClickListener = new ReportClickListener() {
		// Flips a report between collapsed and expanded: remove returns false when the report was
		// not collapsed, and in that case it is added. The adapter to refresh is the one whose
		// list contains the report.
		@Override
		public void onReportClick(View view, Report data) {
			if(!collapsedReports.remove(data)){
				collapsedReports.add(data);
			}
			(firstReports.contains(data) ? firstAdapter : secondAdapter).notifyDataSetChanged();
		}
	};

	/**
	 * Colors the head bar and shows the current date in the title, with an indicator icon to the
	 * right of the text.
	 */
	private void initHeadBar() {
		getHeadBar().applyColors(getResources().getColor(R.color.defaultBg_eb), Color.BLACK,
				getResources().getColor(R.color.defaultRed), getResources().getColor(R.color.defaultRed), true);
		titleView = getHeadBar().getTitleView();

		titleView.setText(todayDate);
		Drawable isShowingDrawable = getResources().getDrawable(R.drawable.ic_is_showing);
		// setCompoundDrawables draws nothing for a drawable without bounds, so its natural size is
		// set first.
		isShowingDrawable.setBounds(0, 0, isShowingDrawable.getMinimumWidth(), isShowingDrawable.getMinimumHeight());
		titleView.setCompoundDrawables(null, null, isShowingDrawable, null);
	}
	
	/**
	 * Looks up the calendar panel and the data area, inflates the same page layout twice for the
	 * two tabs, and wires the pager to the tab strip. It must run before initCalendar and
	 * bindListeners, which attach listeners to the views found here.
	 */
	private void initViews() {
		LinearLayout rootlayout = (LinearLayout) findViewById(R.id.ll_calendar);
		rootlayout.setBackgroundDrawable(new BubbleDrawable2(mContext));
		spacerView = findViewById(R.id.spacer);

		chooseLayout = (LinearLayout) findViewById(R.id.ll_choose);
		lastMonthView = (TextView) findViewById(R.id.lastView);
		todayView = (TextView) findViewById(R.id.todayView);
		nextMonthView = (TextView) findViewById(R.id.nextView);
		
		TintedDrawable lastDrawable = new TintedDrawable(this, R.drawable.icon_arrow_pre);
		lastDrawable.setBounds(0, 0,lastDrawable.getIntrinsicWidth(),lastDrawable.getIntrinsicHeight());
		lastDrawable.setTintColor(Color.parseColor("#f96268"));
		TintedDrawable nextDrawable = new TintedDrawable(this, R.drawable.icon_arrow_next);
		nextDrawable.setBounds(0, 0,nextDrawable.getIntrinsicWidth(),nextDrawable.getIntrinsicHeight());
		nextDrawable.setTintColor(Color.parseColor("#f96268"));
		lastMonthView.setCompoundDrawables(lastDrawable, null,null,null);
		nextMonthView.setCompoundDrawables(null, null, nextDrawable, null);
		
		dataLayout = (LinearLayout) findViewById(R.id.ll_dataView);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		// 初始化每个View
		View chooseView1 = LayoutInflater.from(this).inflate(R.layout.report_view_4_daily_report_4_appoint_day,null);
		// The layout is inflated separately for each page, so each page gets its own RecyclerView,
		// text and buttons.
		View chooseView2 = LayoutInflater.from(this).inflate(R.layout.report_view_4_daily_report_4_appoint_day,null);
		firstRecyclerView = (RecyclerView) chooseView1.findViewById(R.id.recyclerView);
		firstShowView = (TextView) chooseView1.findViewById(R.id.tv_show);
		firstLeftButton = (AppCompatButton) chooseView1.findViewById(R.id.button_left);
		firstRightButton = (AppCompatButton) chooseView1.findViewById(R.id.button_right);
		secondRecyclerView = (RecyclerView) chooseView2.findViewById(R.id.recyclerView);
		secondShowView = (TextView) chooseView2.findViewById(R.id.tv_show);
		secondLeftButton = (AppCompatButton) chooseView2.findViewById(R.id.button_left);
		secondRightButton = (AppCompatButton) chooseView2.findViewById(R.id.button_right);
		//初始化布局
		LinearLayoutManager llManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		LinearLayoutManager llManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		firstRecyclerView.setLayoutManager(llManager1);
		secondRecyclerView.setLayoutManager(llManager2);
		
		final List<View> pageViews = new ArrayList<View>();
		pageViews.add(chooseView1);
		pageViews.add(chooseView2);
		// A fixed adapter over the two pre-built page views; the same view objects are added back
		// to the container whenever a page is instantiated.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return 2;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeViewAt(position);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = pageViews.get(position);
				container.addView(view);
				return view;
			}
		};
		// With two pages and an offscreen limit of 1, both pages stay within range of the current
		// page, so normal paging keeps both views attached.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// The tabs are generated from the adapter's count of two, which is why tabs 0 and 1 can be
		// fetched and given custom views below.
		tabLayout.setupWithViewPager(viewPager);
		Tab tab1 = tabLayout.getTabAt(0);
		Tab tab2 = tabLayout.getTabAt(1);
		
		//初始化Tab的布局
		if(tab1 != null){
			View tabView = LayoutInflater.from(this).inflate(R.layout.report_item_tablayout_tab, null);
			TextView textView = (TextView) tabView.findViewById(R.id.textView);
			textView.setText("查看当日");
			tab1.setCustomView(tabView);
		}
		
		if(tab2 != null){
			View tabView = LayoutInflater.from(this).inflate(R.layout.report_item_tablayout_tab, null);
			tabIconView = (ImageView) tabView.findViewById(R.id.imagesView);
			tabIconView.setVisibility(View.VISIBLE);
			TextView textView = (TextView) tabView.findViewById(R.id.textView);
			textView.setText("查看累计");
			// Tapping this icon on the cumulative tab opens the hint dialog for the selected date,
			// handled in onClick.
			tabIconView.setOnClickListener(this);
			
			TintedDrawable blueTip = new TintedDrawable(this, R.drawable.blue_tip);
			blueTip.setTintColor(Color.parseColor("#ffb359"));
			tabIconView.setImageDrawable(blueTip);
			tab2.setCustomView(tabView);
		}
		
		
	}
	

	@SuppressWarnings("deprecation")
	private void initCalendar() {
		// All sizes here are scaled by screen density; at a density of 2 the diameter is 24 px, so
		// each date's text band is 48 px tall.
		final float diameter = 12 * App.getInstance().getScreenDensity();
		final int backgroundColor = getResources().getColor(R.color.defaultBlue);
		
		// Paints are built once and captured by the draw callbacks, so every cell redraw reuses
		// them instead of allocating new ones.
		final Paint date_Paint = new Paint();
		date_Paint.setTextSize(18 * App.getInstance().getScreenDensity());
		date_Paint.setAntiAlias(true);
		final Paint date_paint2 = new Paint();
		date_paint2.setTextSize(18 * App.getInstance().getScreenDensity());
		date_paint2.setAntiAlias(true);
		date_paint2.setColor(backgroundColor);
		final Paint week_Paint = new Paint();
		week_Paint.setTextSize(17 * App.getInstance().getScreenDensity());
		week_Paint.setAntiAlias(true);
		week_Paint.setColor(Color.BLACK);
		//背景色
		final Paint bgPanint = new Paint();
		bgPanint.setColor(Color.WHITE);
		// 分割线
		final Paint dividerLinePaint = new Paint();
		dividerLinePaint.setColor(Color.parseColor("#dddddd"));
		dividerLinePaint.setStrokeWidth(2);
		dividerLinePaint.setStyle(Paint.Style.FILL);
		final Paint statusPaint = new Paint();
		statusPaint.setTextSize(10 * App.getInstance().getScreenDensity());
		statusPaint.setAntiAlias(true);
		
		lastMonthView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendarView.animateToPrevious();
			}
		});
		nextMonthView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendarView.animateToNext();
			}
		});
		todayView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps to the month of the server clock's current time, whereas todayDate in
				// onCreate comes from the device clock.
				long serverTime = TimeManager.getInstance().getServerTime(); 
				Calendar lastDay = Calendar.getInstance();
				lastDay.setTimeInMillis(serverTime);
				calendarView.setMonth(lastDay);
			}

		});
		
		final Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(backgroundColor);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(2 * App.getInstance().getScreenDensity());

		calendarView = (CalendarView) findViewById(R.id.calendarView);  
		calendarView.setDrawListener(new DrawListener() {
			
			@Override
			public float getWeekHeight() {
				return 44 * App.getInstance().getScreenDensity();
			}
			
			// Paints one day cell: a white background, the day number centered in the top band,
			// and, once that month's data is cached, a small status label below. Returning early
			// on a cache miss leaves the cell with only its number.
			@Override
			public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF rect,boolean showHighLight,boolean isDrawed) {
			
				// 画背景
				canvas.drawRect(rect, bgPanint);
				
				int date = calendar.get(Calendar.DAY_OF_MONTH);
				String selectMonth = DateUtil.formatTime(calendar.getTimeInMillis(),"yyyy-MM");
				String selectDate = DateUtil.formatTime(calendar.getTimeInMillis(),"yyyy-MM-dd");
				// Despite its name, this is true for the selected date, not the calendar's current
				// day, so the selected cell gets the red highlight.
				boolean today = selectDate.equals(selectedDate);
				FontMetrics metrics = date_Paint.getFontMetrics();
				// 写入日期Text
				float y = ((diameter * 2 - metrics.bottom + metrics.top) / 2) - metrics.top;
				String dateString = String.valueOf(date);
				// Cells flagged for highlight are drawn red when selected and dark grey otherwise;
				// the rest are light grey.
				date_Paint.setColor(Color.parseColor(showHighLight ? today ? "#f96268" : "#333333" :  "#999999"));
				float width = date_Paint.measureText(dateString);
				float reportTextViewX = rect.left + (rect.width() - width) / 2;
				canvas.drawText(dateString,reportTextViewX , rect.top + y , date_Paint);
				
				// The cache is keyed by "yyyy-MM" and then by "yyyy-MM-dd", so the Date values
				// from the server must be in that day format to match here.
				Map<String, DailyReport4Month> monthReports = monthlyReports.get(selectMonth);
				if(monthReports == null) return true;
				DailyReport4Month monthReport = monthReports.get(selectDate);
				if(monthReport == null) return true;
				int color = Color.parseColor("#ffffff");
				String text = "";
				// Status 1 draws a green "filled" label, 3 draws an orange "not finished" label,
				// and 2 and any other value keep white with empty text, so nothing visible is
				// drawn.
				switch (monthReport.Report) {
				case 1:
					color = Color.parseColor("#36bc99");
					text = "已填报";
					break;
				case 2:
					color = Color.parseColor("#ffffff");
					break;
				case 3:
					color = Color.parseColor("#ffb359");
					text = "未报完";
					break;
				}
				statusPaint.setColor(color);
				float textViewWidth = statusPaint.measureText(text);
				float reportStatusX = rect.left + (rect.width() - textViewWidth) / 2;
				// The label sits below the date band. At a density of 2, the diameter is 24 and
				// the text size is 20, so the baseline is rect.top + 48 + 22 = rect.top + 70.
				canvas.drawText(text, reportStatusX, (float) (rect.top + diameter * 2 + statusPaint.getTextSize() * 1.1) + ((rect.top - rect.top) / 2), statusPaint);
				
				return true;
			}

			// Splits the header into equal columns and centers each label. For example, seven
			// labels across 700 px give 100 px columns, and a 40 px-wide label starts 30 px into
			// its column.
			@Override
			public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weeks) {
				// 每一个占多大
				float singleWidth = rect.width() / weeks.length;
				for (int i = 0; i < weeks.length; i++) {
					float x = i * singleWidth + (singleWidth - week_Paint.measureText(weeks[i])) / 2;
					// The baseline is half of height plus text size, which roughly centers the
					// glyphs vertically.
					float y = (rect.height() + week_Paint.getTextSize()) / 2;
					week_Paint.setColor(Color.parseColor("#333333"));
					canvas.drawText(weeks[i], x, y, week_Paint);
				}
				return true;
			}
			
			@Override
			public boolean showLine() {
				return false;
			}
			
		});
		
		calendarView.setCalendarListener(new CalendarListener() {
			
			// Mutates the calendar it receives. Starting at the last day of the shown month, it
			// steps back one month for the previous label, forward two for the next label, then
			// back one. Calendar.add clamps the day, so March 31 goes to February 28, then April
			// 28, then March 28, and the month numbers stay correct.
			@Override
			public void onMonthShow(Calendar calendar) { 
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				calendar.add(Calendar.MONTH, -1);
				lastMonthView.setText(calendar.get(Calendar.MONTH) + 1 + "月");
				calendar.add(Calendar.MONTH, 2);
				nextMonthView.setText(calendar.get(Calendar.MONTH) + 1 + "月");
				calendar.add(Calendar.MONTH, -1);
				// After the adds the calendar points back at the shown month, so this
				// yyyy-MM is the month that gets looked up and, on a miss, requested.
				String selectTime = DateUtil.formatTime(calendar.getTimeInMillis(),"yyyy-MM");
				//判断一下缓存中是否存在该日期对应的数据
				Map<String, DailyReport4Month> monthReports = monthlyReports.get(selectTime);
				// A cache miss triggers a fetch, which refreshes the calendar when it returns. A
				// hit only redraws, so each month is requested once as long as its fetch succeeds.
				if(monthReports == null){
					//如果没有去获取
					loadMonthData(selectTime);
				}else {
					if(calendarView != null){
						calendarView.refresh();
					}
				}
			}
			
			@Override
			public boolean onDayLongClick(Calendar calendar, boolean isMonthDay) {
				return false;
			}
			
			@Override
			public boolean onDayClick(Calendar calendar, boolean isMonthDay) {
				// The selected date drives both the title and the red highlight in onDayDraw, so
				// it is updated before the refresh.
				selectedDate = DateUtil.formatTime(calendar.getTimeInMillis(),"yyyy-MM-dd");
				titleView.setText(selectedDate);
				if(chooseLayout.getVisibility() == View.VISIBLE){
					chooseLayout.setVisibility(View.GONE);
				}
				calendarView.refresh();
				// Reloads data only for the page now showing; the other page is loaded when the
				// user switches to it in onPageSelected.
				loadDailyReports(selectedDate, currentPage);
				return isMonthDay;
			}
		});
	
	}
	
	/**
	 * 获取日志的填报信息 
	 */
	private void loadMonthData(final String selectTime) {
		// The month key is captured as final, so the response is stored under the month that was
		// requested, even if the calendar has moved on since.
		ToastUtil.show("加载某月的数据"+selectTime);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetDate", selectTime);
		HttpUtil.request(this, "mDailyReport/GetCurrentMonthAllDailyReportMakeRecordList", params, new ListResponseHandler<DailyReport4Month>(DailyReport4Month.class) {

			@Override
			public void onSuccess(List<DailyReport4Month> datas) {
				if(datas != null){
					Map<String, DailyReport4Month> dailyReportMap = new HashMap<String, DailyReport4Month>();
					for (DailyReport4Month data : datas) {
						// Builds a date-to-record map for fast per-cell lookup; when two records
						// share a Date, the later one replaces the earlier.
						dailyReportMap.put(data.Date, data);
					}
					// When the response list is null nothing is cached, so the next onMonthShow
					// for this month requests it again.
					monthlyReports.put(selectTime, dailyReportMap);
					if(calendarView != null){
						calendarView.refresh();
					}
				}
			}
		});
	}
	
	/**
	 * 获取日志的填报详细数据
	 * @param date 日志对应的日期
	 * @param totalType 0：查看当日，1：查看累计
	 */
	private void loadDailyReports(final String date, final int totalType) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetDate", date);
		params.putInt("totalType", totalType);
		HttpUtil.request(this, "mDailyReport/GetDailyReportListByDate", params, new ObjectResponseHandler<DailyReport4AppointDay>(DailyReport4AppointDay.class) {
			
			@Override
			public void onSuccess(DailyReport4AppointDay datas) {
				final List<Report> reports = datas.Reports;
				final List<Hint> list = datas.HintInfos;
				//只有累计页面且hints不为null时缓存
				if(totalType == 1 && list != null ){
					if(hintsByDate == null){
						hintsByDate = new HashMap<String,List<Hint>>();	
					}
					hintsByDate.put(date, list);
				}
				setReports(reports,totalType);
				ToastUtil.show("加载某天的数据"+date);
			}
		});
	}
	
	/** 缓存所有的数据 */
	private void setReports(final List<Report> reports ,int totalType){
		if(reports == null) return ;
		if(totalType == 0){
			firstReports.clear();
			firstReports.addAll(reports);
		}else {
			secondReports.clear();
			secondReports.addAll(reports);
		}
		updateAdapter(totalType);
	}
	
	/** 更新数据 */
	private void updateAdapter(int currentPage ) {
		switch (currentPage) {
		case 0:
			// The first load for a page builds its adapter and attaches it; later loads only
			// notify, because the adapter already holds the updated list.
			if(firstAdapter == null){
				firstAdapter = new ReportAdapter(firstReports);
				firstAdapter.setReportClickListener(reportClickListener);
				firstRecyclerView.setAdapter(firstAdapter);	
			}else {
				firstAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if(secondAdapter == null){
				secondAdapter = new ReportAdapter(secondReports);
				secondAdapter = new ReportAdapter(secondReports);
				secondAdapter.setReportClickListener(reportClickListener);
				secondRecyclerView.setAdapter(secondAdapter);
			}else {
				secondAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	/**
	 * Runs after initViews and initHeadBar, since every view it registers must already be
	 * assigned.
	 */
	private void bindListeners() {
		titleView.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);
		spacerView.setOnClickListener(this);
	    firstShowView.setOnClickListener(this);
	    firstLeftButton.setOnClickListener(this);
	    firstRightButton.setOnClickListener(this);
	    secondShowView.setOnClickListener(this);
	    secondLeftButton.setOnClickListener(this);
	    secondRightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tapping the title toggles the calendar panel; tapping the spacer can only close it.
		if (v == titleView) {
			if (chooseLayout.getVisibility() != View.VISIBLE) {
				chooseLayout.setVisibility(View.VISIBLE);
			}else{
				chooseLayout.setVisibility(View.GONE);
			}
		} else if (v == spacerView) {
			if (chooseLayout.getVisibility() != View.VISIBLE) {
				return;
			}
			chooseLayout.setVisibility(View.GONE);
		} else if (v == tabIconView) {
			// The map may not exist yet if no cumulative data has been loaded. In that case, and
			// for a date without cached hints, the lookup yields null and the dialog shows an
			// empty list.
			if(hintsByDate == null){
				hintsByDate = new HashMap<String, List<Hint>>();
			}
			List<Hint> hints = hintsByDate.get(selectedDate);
			// One dialog is kept and reused; later taps swap its hint list instead of building a
			// new dialog.
			if(hintDialog == null){
				hintDialog = new HintDialog(this, hints);
			}else {
				hintDialog.setHints(hints);
			}
			
			// Dismissing before show means a tap while the dialog is open shows it again with the
			// newly set hints.
			if(hintDialog.isShowing()){
				hintDialog.dismiss();
			}
			hintDialog.show();
		}else if (v == firstShowView) {
			
		}else if (v == firstLeftButton) {
			
		}else if (v == firstRightButton) {
			
		}else if (v == secondShowView) {
			
		}else if (v == secondLeftButton) {
			
		}else if (v == secondRightButton) {
			
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_daily_report_4_appoint_day);
		// The start date is formatted from the device clock in the same yyyy-MM-dd form that
		// onDayDraw and the calendar callbacks use, so it highlights and loads as the selected
		// date.
		todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		selectedDate = todayDate;
		// The order matters: the title needs todayDate, bindListeners needs views from the init
		// calls, and the first load needs the page's RecyclerView to be in place.
		initHeadBar();
		initViews();
		initCalendar();
		bindListeners();
		// Only the daily page is loaded at start; the cumulative page waits until it is selected.
		loadDailyReports(selectedDate, 0);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Switching pages records the index and loads the new page's data for the selected date.
		currentPage = position;
		// Every page change triggers a new request, even when that page already holds data for
		// this date.
		loadDailyReports(selectedDate, position);
	}

	
	/** 展示相对应的数据 */
	private class ReportAdapter extends RecyclerView.Adapter<ReportViewHolder> {

		private final List<Report> reports;
		private ReportClickListener clickListener;
		
		public ReportAdapter(List<Report> reports) {
			super();
			// The list is kept by reference, not copied, which is why setReports updates it in
			// place.
			this.reports = reports;
		}

		@Override
		public int getItemCount() {
			return reports.size();
		}

		@Override
		public void onBindViewHolder(ReportViewHolder holder, int position) {
			bindReportHolder(holder, position);
		}

		@Override
		public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createReportHolder(parent, viewType);
		}
		
		/** 创建holder */
		public ReportViewHolder createReportHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.report_item_4_daily_report_4_appoint_day, parent, false);
			ReportViewHolder holder = new ReportViewHolder(view);
			return holder;
		}
		
		/** 绑定指标 */
		public void bindReportHolder(ReportViewHolder holder, int position) {
			final Report report = reports.get(position);
			holder.itemView.setTag(report);
			//设置图片
			ImageLoader.getInstance().displayImage(report.imgUrl, holder.iconView, holder.iconView.getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
			//设置标题
			holder.titleView.setText(report.Name);
			//设置item数量
			holder.numView.setText(report.ReportItems == null ? "0项" : report.ReportItems.size()+"项");
			//设置展示按钮的背景
			holder.showIconView.setImageResource(collapsedReports.contains(report) ? R.drawable.no_showing : R.drawable.is_showing);
			holder.showIconView.setSelected(collapsedReports.contains(report));
			holder.itemRecyclerView.setVisibility(collapsedReports.contains(report) ? View.GONE : View.VISIBLE);
			// The click is passed to the shared listener along with the report captured for this
			// bind, not the row's position.
			holder.showIconView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						clickListener.onReportClick(v, report);
					}
				}
			});
			//设置ItemRecyclerView
			RecyclerView itemRecyclerView = holder.itemRecyclerView;
			// A new layout manager and item adapter are attached on every bind. With no items, the
			// adapter is cleared so a recycled row doesn't keep the old report's indicators.
			itemRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL, false));
			List<ReportItem> items = report.ReportItems;
			if(items != null){
				ReportItemAdapter reportItemAdapter = new ReportItemAdapter(items);
				reportItemAdapter.setItemClickListener(new ReportItemClickListener() {
					@Override
					public void onItemClick(View view, ReportItem data) {
						
					}
				});
				holder.itemRecyclerView.setAdapter(reportItemAdapter);
			}else {
				holder.itemRecyclerView.setAdapter(null);
			}
			// Only the last row hides its divider. A row bound in that position keeps its divider
			// after more rows are added later, until it is rebound.
			if(position == getItemCount() - 1){
				holder.dividerView.setVisibility(View.GONE);
			}else {
				holder.dividerView.setVisibility(View.VISIBLE);
			}
		}

		public void setReportClickListener(ReportClickListener listener) {
			this.clickListener = listener;
		}
	}
	
	/** itme对应的ViewHolder */
	private class ReportViewHolder extends RecyclerView.ViewHolder {

		/** 图片 */
		private final ImageView iconView;
		/** 标题 */
		private final TextView titleView;	
		/** 数量 */
		private final TextView numView;
		/** 收缩按钮 */
		private final ImageView showIconView;
		/** itemRecyclerView*/
		private final RecyclerView itemRecyclerView;
		/** 分割线 */
		private final View dividerView;
		
		public ReportViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			numView = (TextView) itemView.findViewById(R.id.tv_num);
			showIconView = (ImageView) itemView.findViewById(R.id.iv_show);
			itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
			dividerView = itemView.findViewById(R.id.v_line);
		}
	}
	
	interface ReportClickListener{
		void onReportClick(View view, Report data);
	}
	
	/** 展示相对应的数据 */
	private class ReportItemAdapter extends RecyclerView.Adapter<ReportItemViewHolder> {
		private final List<ReportItem> items;
		private ReportItemClickListener clickListener;
		
		public ReportItemAdapter(List<ReportItem> items) {
			super();
			this.items = items;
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
		
		/** 创建holder */
		public ReportItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.report_item_item_4_daily_report_4_appoint_day, parent, false);
			// The click listener is attached once, when the view is created, and reads the item
			// from the view's tag, so it always reports the item most recently bound to that row.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						ReportItem data = (ReportItem) v.getTag();
						clickListener.onItemClick(v, data);
					}
				}
			});
			ReportItemViewHolder holder = new ReportItemViewHolder(view);
			return holder;
		}
		
		/** 绑定指标 */
		public void bindItemHolder(ReportItemViewHolder holder, int position) {
			ReportItem item = items.get(position);
			holder.itemView.setTag(item);
			//设置标题
			holder.titleView.setText(item.Name);
		}

		public void setItemClickListener(ReportItemClickListener listener) {
			this.clickListener = listener;
		}
	}
	
	/** itme对应的ViewHolder */
	private class ReportItemViewHolder extends RecyclerView.ViewHolder {
		/** 图片 */
		private final ImageView iconView;
		/** 标题 */
		private final TextView titleView;
		/** content */
		private final TextView contentView;
		
		public ReportItemViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			contentView = (TextView) itemView.findViewById(R.id.tv_content);
		}
	}
	
	interface ReportItemClickListener{
		void onItemClick(View view, ReportItem data);
	}
	
	/**
	 * A transparent dialog that lists hints by date and description. It keeps its own copy of the
	 * hint list, so later changes to the list passed in don't affect what it shows.
	 */
	private final class HintDialog extends AlertDialog{
		
		private ImageView closeButton;
		private ListView listView;
		private BaseListAdapter<Hint> adapter;
		private final Context context;
		private List<Hint> hints = new ArrayList<Hint>();

		protected HintDialog(@NonNull Context context,List<Hint> hints) {
			super(context, R.style.AlertDialogTransparentTheme);
			LogManager.debug(" new   ----------  TipDialog");
			this.context = context;
			if(hints != null){
				this.hints.addAll(hints);
			}
		}
		
		/**
		 * Refills the dialog's own list in place so the existing adapter sees the change. This
		 * needs listView to be set, which holds once the dialog has been shown, because onCreate
		 * assigns it.
		 */
		private void setHints(List<Hint> hints){
			this.hints.clear();
			if(hints != null){
				this.hints.addAll(hints);
			}
			initAdapter();
		}
		
		/**
		 * Builds the adapter over the dialog's own hint list the first time; later calls only
		 * notify it.
		 */
		private void initAdapter() {
			if(adapter == null){
				adapter = new BaseListAdapter<DailyReport4AppointDay.Hint>(context, hints, R.layout.report_item_dialog_tip_for_daily_report) {
					public void bindHint(ViewHolder holder,Hint data,int position){
						holder.setText2(R.id.tv_date, data.Date);
						holder.setText2(R.id.tv_content, data.Desc);
					};
					@Override
					public void bindData(ViewHolder holder, Hint data, int position) {
						bindHint(holder, data, position);
					}
					
				};
				listView.setAdapter(adapter);
			}else {
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.report_layout_tip_for_daily_report_4_appoint_day);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			DisplayMetrics outMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			int height = outMetrics.heightPixels;
			int width = outMetrics.widthPixels;
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The top of the visible display frame is taken as the status bar's height and
			// subtracted from the screen height below.
			int statusBarHeight = frame.top;
			params.height = height - statusBarHeight;
			params.width = width;
			listView = (ListView) findViewById(R.id.listView);
			closeButton = (ImageView) findViewById(R.id.imageButton);
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			initAdapter();
		}
		
		
	}
	
}
