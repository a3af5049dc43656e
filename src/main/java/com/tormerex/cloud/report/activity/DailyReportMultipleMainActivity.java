/*
 * Drives a daily-report dashboard for one selected date, made of three parts. A calendar marks
 * each day's filing status, a pager cycles through summary charts, and a list shows each report
 * type with per-store counts. Picking a date reloads the list and charts. Entering or leaving demo
 * mode (isExperience, which adds IsDemo=1 to every request) also clears reportStatusMap and
 * reloads the month statuses. The loadMonthStatus, loadTotalChart and loadReportList callbacks
 * fill reportStatusMap, chartList and reportList, then redraw the calendar, rebuild the pager or
 * notify the list adapter. A Handler posts a delayed message that advances the pager; touches,
 * lifecycle callbacks and the type dialog cancel and repost it. Each ChartPageView binds one
 * Item4Chart and writes shared fields that other pages also read, such as yAxisMax and the
 * selected tab, while the head bar and status bar follow the chart on screen.
 */
package com.tormerex.cloud.report.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DailyReportMultiple;
import com.tormerex.cloud.bean.DailyReportMultipleItem;
import com.tormerex.cloud.bean.Item4Chart;
import com.tormerex.cloud.bean.Item4Chart.Chart;
import com.tormerex.cloud.bean.Item4Chart.Value4Chart;
import com.tormerex.cloud.bean.ReportStatusBean;
import com.tormerex.cloud.chart.ChartIndicator;
import com.tormerex.cloud.chart.ChartNumberFormatter;
import com.tormerex.cloud.chart.ValueFormatter;
import com.tormerex.cloud.chart.painter.ChartData;
import com.tormerex.cloud.chart.column.ColumnChart;
import com.tormerex.cloud.chart.column.ColumnChartStyle;
import com.tormerex.cloud.chart.column.ColumnData;
import com.tormerex.cloud.chart.line.LabelSet;
import com.tormerex.cloud.chart.line.LineChart;
import com.tormerex.cloud.chart.line.LineChartStyle;
import com.tormerex.cloud.chart.line.LineData;
import com.tormerex.cloud.chart.line.PointStyle;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.http.ListCallback;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.drawable.CalendarBackgroundDrawable;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.PrefUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.report.util.AmountFormatter;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.TintedIconDrawable;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.NimUIKit;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyReportMultipleMainActivity extends BaseActivity implements OnClickListener{

	/**
	 * Device-local date at creation, in yyyy-MM-dd form. It is compared as a string with each
	 * calendar cell to color today, and it is the date the screen returns to when leaving demo
	 * mode.
	 */
	private String todayDate;
	private String currentMonth;
	/**
	 * Date every request sends as targetDate, in yyyy-MM-dd form. It comes from the selectDay
	 * extra, falls back to todayDate, and is replaced by a fixed date in demo mode.
	 */
	private String selectedDate;
	/**
	 * Month key (yyyy-MM) of the month the calendar last moved to, set in onDateChanged.
	 */
	private String calendarMonth;
	private int chartBgColor;
	private int chartGridColor;
	private int defaultBgColor;
	private int redColor;
	private int greenColor;
	private int yellowColor;
	private int blueColor;
	/**
	 * Axis bounds rounded by AmountFormatter.toAxisValue from the page bound most recently.
	 * yAxisMax also seeds the chart styles when they are first built.
	 */
	private int yAxisMax;
	private int yAxisMin;
	/**
	 * Color resolved from the chart code of the page bound most recently. All pages share it, so
	 * the latest bindChart call decides its value.
	 */
	private int selectedChartColor;
	/**
	 * Status bar color of the chart theme last applied. It is kept while demo mode forces its own
	 * color, so leaving demo mode restores it.
	 */
	private int currentStatusBarColor;
	private int experienceStatusBarColor;
	/**
	 * True when the screen was opened from the no-data screen. Then leaving demo mode closes this
	 * activity instead of switching back to live data, and the flag is passed on to every screen
	 * opened from here.
	 */
	private boolean fromNoDataActivity;
	/**
	 * Dropdown under the title that holds the calendar. The title arrow points down while it is
	 * hidden and up while it is shown, and every path that hides it also resets the arrow.
	 */
	private LinearLayout chooseLayout;
	private LineChartStyle lineChartStyle;
	private ColumnChartStyle columnChartStyle;
	private ViewPager viewPager;
	private TextView titleView;
	private TextView lastMonthView;
	private TextView todayView;
	private TextView nextMonthView;
	private TextView experienceExitView;
	private View spacerView;
	private View experienceHeadView;
	private AppCompatButton monthCompareButton;
	private AppCompatButton storesCompareButton;
	private AppCompatButton experienceCenterButton;	
	private CalendarFragment calendarFragment;
	private ScrollListView reportListView;
	private TintedIconDrawable arrowDownDrawable;
	private TintedIconDrawable arrowUpDrawable;
	private List<DailyReportMultipleItem> reportList = new ArrayList<>();
	private DailyReportAdapter reportAdapter;
	private List<Chart> chartItems = new ArrayList<Chart>();
	/**
	 * Status per month, then per day: the outer key is yyyy-MM and the inner key is the record's
	 * Date string. loadMonthStatus fills it and the calendar decorator reads it. It is cleared on
	 * every switch into or out of demo mode, so demo and live statuses never mix.
	 */
	private Map<String, Map<String, ReportStatusBean>> reportStatusMap = new HashMap<>();
	//页码改变计时 
	private Handler autoScrollHandler;
	/**
	 * Charts currently in the pager; page position p shows chartList.get(p % size).
	 */
	private List<Item4Chart> chartList = new ArrayList<>();
	/**
	 * Rebuilt on every updateChartPager call. The type dialog and the tab listener call
	 * notifyDataSetChanged on it to rebind pages in place.
	 */
	private PagerAdapter chartPagerAdapter;
	/**
	 * The what code of the single auto-scroll message; removeMessages with it cancels a pending
	 * tick without touching other messages.
	 */
	private int scrollMessageWhat = 0xbd;
	/**
	 * Delay in milliseconds before each auto-scroll tick, and before the first tick after a touch
	 * ends.
	 */
	private int scrollDelayMs = 2500;
	/**
	 * Tab index 0 to 2 picked on the RB04 page. Every RB04 page shares it, and bindChart falls
	 * back to item 0 when the chart has fewer items.
	 */
	private int selectedTurnoverTab = 0;
	/**
	 * Item index picked in the type dialog, for pages whose code matches none of the four named
	 * codes. It is shared and falls back to 0 in the same way as selectedTurnoverTab.
	 */
	private int selectedChartIndex = 0;
	/**
	 * CurDayValue taken from the RB01 chart in loadTotalChart. The RB03 page divides by it to show
	 * a percentage and skips the percentage while it is 0.
	 */
	private float todayTurnover = 0;
	/**
	 * Demo mode: every request adds IsDemo=1, the date is fixed, and the status bar switches to
	 * experienceStatusBarColor.
	 */
	private boolean isExperience = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_dailyreport_multiple_main);
		// SimpleDateFormat uses the device's default time zone, so todayDate follows the phone's
		// clock. The today button and the future-date check use AppSession time instead.
		Format fmt = new SimpleDateFormat("yyyy-MM-dd");
		todayDate = fmt.format(new Date().getTime());
		Format monthFormat = new SimpleDateFormat("yyyy-MM");
		currentMonth = monthFormat.format(new Date().getTime());
		selectedDate = getIntent().getStringExtra("selectDay");
		isExperience = getIntent().getBooleanExtra("isExperience", false);
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
		if (TextUtils.isEmpty(selectedDate)) {
			selectedDate = todayDate;
		}
		// Demo mode overrides any date passed in the intent.
		if (isExperience) {
			selectedDate = "2016-11-01";
		}
		chartBgColor = Color.parseColor("#f6f6f6");
		chartGridColor = Color.parseColor("#eeeeee");
		defaultBgColor = getResources().getColor(R.color.defaultBg_eb);
		redColor = getResources().getColor(R.color.defaultRed);
		greenColor = getResources().getColor(R.color.defaultGreen);
		yellowColor = getResources().getColor(R.color.defaultYellow);
		blueColor = getResources().getColor(R.color.defaultBlue);
		experienceStatusBarColor = Color.parseColor("#FFDFE0");
		currentStatusBarColor = redColor;
		// Order matters. initHeader creates experienceHeadView and experienceExitView, which
		// initListViews registers a click on and the lines below show or hide. initListViews finds
		// viewPager, which the chart request started next needs when it returns. initViews then
		// sets up chooseLayout and calendarFragment.
		initHeader();
		initListViews();
		this.loadTotalChart();
		initViews();
		if (isExperience) {
			experienceHeadView.setVisibility(View.VISIBLE);
		} else {
			experienceHeadView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops every pending message, including an auto-scroll tick, so the handler no longer
		// moves the pager after the activity is gone.
		super.onDestroy();
		if (autoScrollHandler != null) {
			autoScrollHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Built once and then reused by every line chart. Later calls return the same object, so the
	 * yAxisMax stored here is the value at the first call; each adapter also supplies its own
	 * minimum and maximum.
	 */
	private LineChartStyle getLineChartStyle() {
		if (lineChartStyle == null) {
			lineChartStyle = new LineChartStyle();
			lineChartStyle.setPadding(4, 4, 4, 4);
			lineChartStyle.setYAxisMax(yAxisMax);
			lineChartStyle.setPointVisible(true);
			lineChartStyle.setStartSpaceRatio(0.2f);
			lineChartStyle.setEndSpaceRatio(0.2f);
			lineChartStyle.setGridVisible(true);
			lineChartStyle.setGridLineType(PointStyle.DASH);
			lineChartStyle.setAxisLineType(PointStyle.DASH);
			lineChartStyle.setFillArea(true);
			lineChartStyle.setValueFormatter((ValueFormatter) null);
			lineChartStyle.setBackgroundColor(chartBgColor);
			lineChartStyle.setChartBackgroundColor(chartBgColor);
			lineChartStyle.setGridColor(chartGridColor);
			lineChartStyle.setAxisColor(chartGridColor);
			lineChartStyle.setBorderColor(chartGridColor);
			lineChartStyle.setShowValues(false);
		}
		return lineChartStyle;
	}

	/**
	 * Built once and reused by every column chart, with the same colors and spacing as the line
	 * style, no grid line type and no value labels.
	 */
	private ColumnChartStyle getColumnChartStyle() {
		if (columnChartStyle == null) {
			columnChartStyle = new ColumnChartStyle();
			columnChartStyle.setPadding(4, 4, 4, 4);
			columnChartStyle.setYAxisMax(yAxisMax);
			columnChartStyle.setStartSpaceRatio(0.2f);
			columnChartStyle.setEndSpaceRatio(0.2f);
			columnChartStyle.setGridLineType(null);
			columnChartStyle.setGridVisible(true);
			columnChartStyle.setBackgroundColor(chartBgColor);
			columnChartStyle.setChartBackgroundColor(chartBgColor);
			columnChartStyle.setGridColor(chartGridColor);
			columnChartStyle.setAxisColor(chartGridColor);
			columnChartStyle.setBorderColor(chartGridColor);
			columnChartStyle.setValueFormatter((ValueFormatter) null);
			columnChartStyle.setShowValues(false);
		}
		return columnChartStyle;
	}

	/**
	 * Replaces the pager's charts with data and rebuilds its adapter and listeners. With data
	 * present the pager is shown and a tick is scheduled; with null or empty data the pager is
	 * hidden and pending ticks are removed. chartList is updated in place, so the adapter, the
	 * listeners and every ChartPageView see the same list.
	 */
	private void updateChartPager(List<Item4Chart> data) {
		chartList.clear();
		if(data != null && data.size() > 0){
			viewPager.setVisibility(View.VISIBLE);
			chartList.addAll(data);
			// Removing before posting keeps at most one tick pending, so a reload does not make
			// the cycle faster.
			if (autoScrollHandler != null) {
				autoScrollHandler.removeMessages(scrollMessageWhat);
				autoScrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelayMs);
			}
		} else {
			viewPager.setVisibility(View.GONE);
			if (autoScrollHandler != null) {
				autoScrollHandler.removeMessages(scrollMessageWhat);
			}
		}
		// Pages are recycled. A destroyed ChartPageView waits in cachedPages, and activePages
		// tracks the attached pages so notifyDataSetChanged can rebind them.
		chartPagerAdapter = new PagerAdapter() {
			private List<ChartPageView> cachedPages = new ArrayList<>();
			private List<ChartPageView> activePages = new ArrayList<>();

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only the most recently destroyed page is kept, because the cache is emptied
				// before adding; it never holds more than one view.
				ChartPageView pageView = (ChartPageView) object;
				container.removeView(pageView);
				if(!cachedPages.isEmpty()){
					cachedPages.clear();
				}
				cachedPages.add(pageView);
				activePages.remove(pageView);
				LogUtil.log("caches " + "   " + cachedPages.size());
			}

			@Override
			public int getCount() {
				// One chart gives a single page with nothing to swipe to. Two or more give
				// Integer.MAX_VALUE pages, so swiping in either direction practically never
				// reaches an end, and positions are mapped back to charts with modulo.
				if (chartList == null || chartList.isEmpty()) {
					return 0;
				}
				return chartList.size() == 1 ? 1 : Integer.MAX_VALUE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ChartPageView pageView;
				// Takes the cached view if there is one, otherwise inflates a new one. Example
				// with three charts: position 1501 maps to 1501 % 3 = 1, the second chart.
				if (cachedPages.isEmpty()) {
					pageView = new ChartPageView(DailyReportMultipleMainActivity.this);
				} else {
					pageView = cachedPages.remove(0);
				}

				Item4Chart chart = chartList.get(position % chartList.size());
				container.addView(pageView, 0);
				activePages.add(pageView);
				pageView.bindChart(position, chart);
				// The view itself is the page key, matching the identity check in
				// isViewFromObject.
				return pageView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				// Skips the rebind when the list is empty, which would otherwise take a modulo by
				// zero.
				if (chartList.size() > 0) {
					for (int i= 0; i<activePages.size(); i++) {
						int position = activePages.get(i).pageIndex;
						Item4Chart chart = chartList.get(position % chartList.size());
						activePages.get(i).bindChart(position, chart);
					} 
				}
			}
		};

		// The page and touch listeners read the autoScrollHandler field. A reload keeps the handler,
		// so onStop and onDestroy still reach a tick posted before it.
		autoScrollHandler = autoScrollHandler != null ? autoScrollHandler : new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == scrollMessageWhat) {
					if (chartList != null && chartList.size() > 1) {
						int currentItem = viewPager.getCurrentItem();
						int next = currentItem + 1;
						// Wraps to page 0 at the adapter's last page; with Integer.MAX_VALUE pages
						// this is practically never reached.
						if (next >= viewPager.getAdapter().getCount()) {
							next = 0;
						}
						viewPager.setCurrentItem(next, true);
						autoScrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelayMs);
					}
				}
				return true;
			}
		});

		// Removes the previous load's listeners first, so a reload does not stack several page
		// listeners that each reschedule ticks.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A page change, whether by swipe or by tick, restarts the delay, and the head bar
				// and status bar follow the chart now shown.
				autoScrollHandler.removeMessages(scrollMessageWhat);
				autoScrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelayMs);
				applyChartTheme(chartList.get(position % chartList.size()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// ACTION_DOWN pauses auto-scroll while a finger is on the pager, and ACTION_UP resumes it
		// after a full delay. Returning false leaves the touch to the pager so it still scrolls.
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					autoScrollHandler.removeMessages(scrollMessageWhat);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					autoScrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelayMs);
				}
				return false;
			}
		});

		viewPager.setAdapter(chartPagerAdapter);
		// Starts in the middle of the range so the user can also swipe left. Example with 3
		// charts: item 1500, and 1500 % 3 = 0, the first chart. With one chart, item 500 is past
		// the single page and ViewPager clamps it to 0.
		viewPager.setCurrentItem(chartList.size() * 500);
		// With one chart the pager stays on page 0, so the theme is applied here directly. With no
		// charts the header returns to the red theme, and the status bar follows demo mode.
		if (chartList.size() == 1) {
			applyChartTheme(chartList.get(0));
		} else if (chartList.size() == 0) {
			getHeadBar().setCustomTheme(CustomTheme.RED);
			currentStatusBarColor = redColor;
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				getWindow().setStatusBarColor(isExperience ? experienceStatusBarColor : currentStatusBarColor);
				WindowUtil.setStatusBarDarkMode(getWindow(), isExperience);
			}
		}
	}

	/**
	 * Maps the four known codes to a head-bar theme and a status color; any other code, including
	 * null, gets red. In demo mode the status bar keeps experienceStatusBarColor with dark icons,
	 * but currentStatusBarColor is still updated for when demo mode ends.
	 */
	private void applyChartTheme(Item4Chart chart) {
		if (TextUtils.equals("RB01", chart.Code)) {
			getHeadBar().setCustomTheme(CustomTheme.RED);
			currentStatusBarColor = redColor;
		} else if (TextUtils.equals("RB02", chart.Code)) {
			getHeadBar().setCustomTheme(CustomTheme.GREEN);
			currentStatusBarColor = greenColor;
		} else if (TextUtils.equals("RB03", chart.Code)) {
			getHeadBar().setCustomTheme(CustomTheme.YELLOW);
			currentStatusBarColor = yellowColor;
		} else if (TextUtils.equals("RB04", chart.Code)) {
			getHeadBar().setCustomTheme(CustomTheme.BLUE);
			currentStatusBarColor = blueColor;
		} else {
			getHeadBar().setCustomTheme(CustomTheme.RED);
			currentStatusBarColor = redColor;
		}
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			//独立状态条颜色
			getWindow().setStatusBarColor(isExperience ? experienceStatusBarColor : currentStatusBarColor);
			WindowUtil.setStatusBarDarkMode(getWindow(), isExperience);
		}
	}
	
	/**
	 * Applies a date picked in the calendar. It sets the title in MM月dd日 form, closes the
	 * dropdown, redraws the calendar for the new selection and reloads the report list; the caller
	 * reloads the charts.
	 */
	private void setSelectedDate(String date) {
		LogUtil.log("天------"+date);
		selectedDate = date;
		titleView.setText(DateUtils.convert(selectedDate, "yyyy-MM-dd", "MM月dd日"));
		chooseLayout.setVisibility(View.GONE);
		titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
		calendarFragment.refresh();
		loadReportList();
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}
	
	/**
	 * Reuses this instance for a new launch. It rereads the mode flags and resets the date to the
	 * demo date or to todayDate; both branches replace the selectDay value just read. Cached
	 * statuses are then cleared and all three data sets reloaded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		isExperience = getIntent().getBooleanExtra("isExperience", false);
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
		selectedDate = getIntent().getStringExtra("selectDay");
		if (isExperience) {
			selectedDate = "2016-11-01";
			experienceHeadView.setVisibility(View.VISIBLE);
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				getWindow().setStatusBarColor(experienceStatusBarColor);
				WindowUtil.setStatusBarDarkMode(getWindow(), true);
			}
		} else {
		 	selectedDate = todayDate;
			experienceHeadView.setVisibility(View.GONE);
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				getWindow().setStatusBarColor(currentStatusBarColor);
				WindowUtil.setStatusBarDarkMode(getWindow(), false);
			}
		}
		titleView.setText(DateUtils.convert(selectedDate, "yyyy-MM-dd", "MM月dd日"));
		reportStatusMap.clear();
		loadMonthStatus(DateUtils.convert(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
		loadTotalChart();
		loadReportList();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (autoScrollHandler != null) {
			autoScrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelayMs);
		}
	}

	@Override
	public void onStop() {
		// Also closes the date dropdown, so the screen comes back with it collapsed.
		super.onStop();
		if (autoScrollHandler != null) {
			autoScrollHandler.removeMessages(scrollMessageWhat);
		}
		chooseLayout.setVisibility(View.GONE);
		titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
	}
	
	@Override
	public void onBackPressed() {
		if (chooseLayout != null && chooseLayout.getVisibility() == View.VISIBLE) {
			chooseLayout.setVisibility(View.GONE);
			titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
		} else {
			this.destroyCurrentActivity();
		}
	}
	
	/**
	 * Wires the calendar dropdown: month navigation, the jump to today, a decorator that paints
	 * each day cell and the week header, and the listener that turns a date tap into a reload.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		CalendarBackgroundDrawable calenderBg = new CalendarBackgroundDrawable(mContext);
		LinearLayout contain = (LinearLayout) this.findViewById(R.id.ll_calendar);
		contain.setBackgroundDrawable(calenderBg);
		spacerView = findViewById(R.id.spacer);
		chooseLayout = (LinearLayout) this.findViewById(R.id.ll_choose);
		lastMonthView = (TextView) this.findViewById(R.id.lastView);
		todayView = (TextView) this.findViewById(R.id.todayView);
		nextMonthView = (TextView) this.findViewById(R.id.nextView);
		calendarFragment = (CalendarFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// Tapping the area outside the calendar closes the dropdown.
		spacerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseLayout.setVisibility(View.GONE);
				titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
			}
		});
		// Density-scaled sizes. Twice the radius is the height of the band at the top of each cell
		// in which the day number is centered, and the status label sits below that band.
		final float radius = 12 * AppContext.getInstance().getDensity();
		final int textColorBlue = getResources().getColor(R.color.defaultBlue);
		final Paint dayPaint = new Paint();
		dayPaint.setTextSize(18 * AppContext.getInstance().getDensity());
		dayPaint.setAntiAlias(true);
		
		final Paint blueDayPaint = new Paint();
		blueDayPaint.setTextSize(18 * AppContext.getInstance().getDensity());
		blueDayPaint.setAntiAlias(true);
		blueDayPaint.setColor(textColorBlue);
		
		final Paint weekHeaderPaint = new Paint();
		weekHeaderPaint.setTextSize(17 * AppContext.getInstance().getDensity());
		weekHeaderPaint.setAntiAlias(true);
		weekHeaderPaint.setColor(Color.BLACK);
		
		final Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		 
	    final Paint dividerPaint = new Paint();
	    dividerPaint.setColor(Color.parseColor("#dddddd"));
	    dividerPaint.setStrokeWidth(2);
	    dividerPaint.setStyle(Style.FILL);
	    
		final Paint dotPaint = new Paint();
		dotPaint.setTextSize(10 * AppContext.getInstance().getDensity());
		dotPaint.setAntiAlias(true);
		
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
				// Jumps to the date from AppSession rather than from the device clock.
				long timeMillis = AppSession.getInstance().getCurrentTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(timeMillis);
				calendarFragment.setDate(calendar);
			}
		});

		
		final Paint selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(textColorBlue);
		selectedPaint.setStyle(Style.FILL);
		selectedPaint.setStrokeWidth(2 * AppContext.getInstance().getDensity());
		
		calendarFragment = (CalendarFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment);
		
		calendarFragment.setDecorator(new CalendarFragment.DayDecorator() {
			@Override
			public boolean onDrawDay(Canvas canvas, Calendar day, RectF rect, boolean inMonth, boolean isSelected) {
				//背景色
				canvas.drawRect(rect, backgroundPaint);
				String date =  DateUtils.format(day.getTimeInMillis(), "yyyy-MM-dd");
				String calenderDate = DateUtils.format(day.getTimeInMillis(), "yyyy-MM");
				int dayValue = day.get(Calendar.DAY_OF_MONTH);
				// Baseline that vertically centers the number in a band of height 2 × radius. The
				// text height is bottom - top, the spare space is halved, and subtracting top
				// (negative) moves from the text's top to its baseline. Example: radius 36, top
				// -42, bottom 11 gives (72 - 11 - 42) / 2 + 42 = 51.5.
				float textOffset = (radius * 2 - dayPaint.getFontMetrics().bottom + dayPaint.getFontMetrics().top) / 2 - dayPaint.getFontMetrics().top;
				String text = String.valueOf(dayValue);
				float textX, textY;
				// Days of the shown month are dark gray, with today in a highlight color; days
				// from adjacent months are a lighter gray.
				if (inMonth) {
					if (date.equals(todayDate)) {
						dayPaint.setColor(Color.parseColor("#f96268"));
					} else {
						dayPaint.setColor(Color.parseColor("#333333"));
					}
				} else {
					dayPaint.setColor(Color.parseColor("#999999"));
				}
				textX = rect.left + (rect.width() - dayPaint.measureText(text)) / 2;
				textY = rect.top + textOffset;
				canvas.drawText(text, textX, textY, dayPaint);
				// The status comes from the map of the cell's own month. A cell from a
				// neighbouring month therefore shows a label only once that month has been loaded.
				Map<String,ReportStatusBean> statusMap = reportStatusMap.get(calenderDate);
				if (statusMap != null) {
					ReportStatusBean reportStatus = statusMap.get(date);
					if (reportStatus != null) {
						String status = "";
						int color = Color.parseColor("#ffffff");
						// Report values 1 and 3 draw a colored text label; 2 and any other value
						// draw an empty string in white.
						switch (reportStatus.Report) {
						case 1://已填报
							status = "已填报";
							color = Color.parseColor("#36bc99");
							break;
						case 2:
							status = "";
							color = Color.parseColor("#ffffff");
							break;
						case 3://未报完
							status = "未报完";
							color = Color.parseColor("#ffb359");
							break;
						}
						dotPaint.setColor(color);
						textX = rect.left + (rect.width() - dotPaint.measureText(status)) / 2;
						// The label baseline sits below the number band, plus 1.1 × the label's
						// text size.
						textY = (float) (rect.top + radius * 2 + dotPaint.getTextSize() * 1.1) + (rect.top - rect.top) / 2;
						canvas.drawText(status, textX, textY, dotPaint);
					}
				}
				return true;
			}
			@Override
			public boolean onDrawWeekHeader(Canvas canvas, RectF rect) {
				String[] weekNames = { "日", "一", "二", "三", "四", "五", "六" };
				// Splits the header into seven equal slots, Sunday first, and centers each name
				// horizontally. y = (height + textSize) / 2 roughly centers it vertically.
				float gap = rect.width() / weekNames.length;
				float textWidth, textX, textY;
				for (int i = 0; i < weekNames.length; i++) {
					textWidth = weekHeaderPaint.measureText(weekNames[i]);
					textX = gap * i + (gap - textWidth) / 2;
					textY = (rect.height() + weekHeaderPaint.getTextSize()) / 2;
					weekHeaderPaint.setColor(Color.parseColor("#333333"));
					canvas.drawText(weekNames[i], textX, textY, weekHeaderPaint);
				}
				return true;
			}
			@Override
			public boolean drawDividers() {
				return false;
			}
			@Override
			public float getHeaderHeight() {
				return 44 * AppContext.getInstance().getDensity();
			}
		});
		calendarFragment.setOnDateSelectedListener(new CalendarFragment.OnDateSelectedListener() {
			@Override
			public boolean onDateSelected(Calendar selectedCalendar, boolean isReselection) {
				if (isReselection) {
					String date = DateUtils.format(selectedCalendar.getTimeInMillis(), "yyyy-MM-dd");
					if (selectedCalendar.getTimeInMillis() > AppSession.getInstance().getCurrentTime()) {
						ToastUtil.show("不能选择今天之后的每日一报");
					} else {
						setSelectedDate(date);
						loadTotalChart();
					}
				}
				return isReselection;
			}
			@Override
			public boolean onDatePreselected(Calendar preselectedCalendar, boolean preselectedReselection) {
				return false;
			}
			@Override
			public void onDateChanged(Calendar baseCalendar) {
				baseCalendar.set(Calendar.DAY_OF_MONTH, baseCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				calendarMonth = DateUtils.format(baseCalendar.getTimeInMillis(), "yyyy-MM");
				// A cached month only needs a redraw. An uncached one is requested, and the
				// calendar redraws when that request completes.
				Map<String, ReportStatusBean> statusMap = reportStatusMap.get(calendarMonth);
				if (statusMap != null) {
					if (calendarFragment != null) {
						calendarFragment.refresh();
					}
				} else {
					loadMonthStatus(calendarMonth);
				}
				// Calendar.MONTH is 0-based, hence the + 1. Example from 31 March: -1 month gives
				// February with the day clamped, shown as 2月; then +2 gives April, shown as 4月.
				baseCalendar.add(Calendar.MONTH, -1);
				int lastMonth = baseCalendar.get(Calendar.MONTH);
				lastMonthView.setText((lastMonth + 1) + "月");
				baseCalendar.add(Calendar.MONTH, 1 + 1);
				int nextMonth = baseCalendar.get(Calendar.MONTH);
				nextMonthView.setText((nextMonth+1) + "月");
			}
		});
	}
		
	/**
	 * Creates the demo banner and the title with its dropdown arrow, and wires the head bar's
	 * three buttons. It must run before initListViews, which registers a click on
	 * experienceExitView.
	 */
	private void initHeader() {
		if (isExperience) {
			//独立状态条颜色
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				getWindow().setStatusBarColor(experienceStatusBarColor);
				WindowUtil.setStatusBarDarkMode(getWindow(), true);
			}
		} else {
			getHeadBar().setCustomTheme(CustomTheme.RED);
		}
		// The banner is created hidden; onCreate shows it afterwards if demo mode is on.
		experienceHeadView = this.addTopView(R.layout.report_experience_head);
		experienceExitView = (TextView) experienceHeadView.findViewById(R.id.experience_exit);	
		experienceHeadView.setVisibility(View.GONE);
		titleView = getHeadBar().getTitleView();
		titleView.setText(DateUtils.convert(selectedDate, "yyyy-MM-dd", "MM月dd日"));
		arrowDownDrawable = new TintedIconDrawable(this,R.drawable.arrow_bottom_black);
		arrowUpDrawable = new TintedIconDrawable(this,R.drawable.arrow_top_black);
		arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(),arrowDownDrawable.getMinimumHeight());
		// Both arrows take the down arrow's size, so swapping them on the title keeps the same
		// bounds.
		arrowUpDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(),arrowDownDrawable.getMinimumHeight());
		arrowDownDrawable.setTintColor(Color.parseColor("#ffffff"));
		arrowUpDrawable.setTintColor(Color.parseColor("#ffffff"));
		titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
		getHeadBar().setTitleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Title taps toggle the dropdown and flip the arrow to match.
				if (chooseLayout.getVisibility() == View.VISIBLE) {
					chooseLayout.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
				}else {
					chooseLayout.setVisibility(View.VISIBLE);
					titleView.setCompoundDrawables(null, null, arrowUpDrawable, null);
				}
			}
		});
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("目标审核");
		// The red dot starts from a saved preference flag and is hidden once the button is tapped.
		getHeadBar().setRedDotVisible(PrefUtil.getBoolean(AppContext.getInstance(), "DailyReportTargetCheck", false));
		getHeadBar().setRightListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DailyReportTargetCheckActivity.class);
				intent.putExtra("targetDate", selectedDate);
				intent.putExtra("isExperience",isExperience);
				intent.putExtra("fromNoDataActivity", fromNoDataActivity);
				getHeadBar().setRedDotVisible(false);
				jumpToActivity(intent);
			}
		});
		// Back button: close the dropdown if it is open. In demo mode, either close the screen
		// (when opened from the no-data screen) or return to live data for todayDate. Otherwise
		// close the screen. This is the same logic as the banner's exit view in onClick.
		getHeadBar().setLeftListener(new OnClickListener() {
			public void onClick(View v) {
				if (chooseLayout != null && chooseLayout.getVisibility() == View.VISIBLE) {
					chooseLayout.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
				} else if (isExperience) {
					if (fromNoDataActivity) {
						destroyCurrentActivity();
					} else {
						isExperience = false;
					 	selectedDate = todayDate;
					 	experienceHeadView.setVisibility(View.GONE);
					 	titleView.setText(DateUtils.convert(selectedDate, "yyyy-MM-dd", "MM月dd日"));
						//独立状态条颜色
						if (android.os.Build.VERSION.SDK_INT >= 21) {
							getWindow().setStatusBarColor(currentStatusBarColor);
							WindowUtil.setStatusBarDarkMode(getWindow(), false);
						}
						// Month statuses are cleared before reloading because the cached ones were
						// fetched with IsDemo.
						reportStatusMap.clear();
						loadMonthStatus(DateUtils.convert(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
						loadTotalChart();
						loadReportList();
					}
				} else {
					destroyCurrentActivity();
				}
			}
		});
	}
	
	/**
	 * Finds the buttons, the list and the pager, makes this activity their click handler, and
	 * starts the first list load.
	 */
	private void initListViews() {
		storesCompareButton = (AppCompatButton) findViewById(R.id.stores_compare);
		monthCompareButton = (AppCompatButton) findViewById(R.id.month_compare);
		experienceCenterButton = (AppCompatButton) findViewById(R.id.experience_center);
		reportListView = (ScrollListView) findViewById(R.id.listView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		monthCompareButton.setOnClickListener(this);
		storesCompareButton.setOnClickListener(this);
		experienceCenterButton.setOnClickListener(this);
		experienceExitView.setOnClickListener(this);
		refreshReportList();
		loadReportList();
	}
	
	/**
	 * Creates the adapter over reportList on first use; later loads fill that list in place, so
	 * later calls only notify the adapter.
	 */
	private void refreshReportList() {
		if (reportAdapter == null) {
			reportAdapter = new DailyReportAdapter(this, reportList, R.layout.report_item_daily_report_multiple_main);
			reportListView.setAdapter(reportAdapter);
		} else {
			reportAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Fetches the report types for selectedDate, with IsDemo=1 in demo mode, and replaces
	 * reportList. A null result or null Reports leaves the list empty. A progress dialog shows
	 * between start and finish.
	 */
	private void loadReportList() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("targetDate", selectedDate);
		if (isExperience) {
			params.put("IsDemo", 1);
		}
		HttpHelper.request(this, "mDailyReport/GetMultTenantDailyReportListByDate", params, new JsonCallback<DailyReportMultiple>(DailyReportMultiple.class) {
			
			@Override
			protected void handStart() {
				showMyDialog();
			}	
			
			public void onSuccess(DailyReportMultiple result) {
				reportList.clear();		
				if (result != null) {
					if (result.Reports != null) {
						reportList.addAll(result.Reports);
					}	
				}
				refreshReportList();
			}
			
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	
	/**
	 * 加载月历记录状态
	 */
	private void loadMonthStatus(final String month) {
		// month is in yyyy-MM form, and the result is stored under that same key so onDrawDay
		// finds it by the cell's month. Records are keyed by their Date field; a later record with
		// the same Date replaces an earlier one.
		LogUtil.log("月"+month);		
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("targetDate", month);
		if (isExperience) {
			params.put("IsDemo", 1);
		}
		HttpHelper.request(this, "mDailyReport/GetCurrentMonthAllDailyReportMakeRecordList", params, new ListCallback<ReportStatusBean>(ReportStatusBean.class){
			
			@Override
			protected void handStart() {
				
			}
			@Override
			protected void handFinish() {
				
			}
			@Override
			public void onResult(List<ReportStatusBean> res) {
				// A null list stores nothing, so the month stays uncached and onDateChanged will
				// request it again.
				if (res != null) {
					Map<String, ReportStatusBean> statusMap = new HashMap<>();
					for (ReportStatusBean dailyReportStatusBean : res) {
						statusMap.put(dailyReportStatusBean.Date, dailyReportStatusBean);
					}
					reportStatusMap.put(month, statusMap);
				}
			}
			
			@Override
			public void onComplete() {
				// Redraws the calendar even when nothing was stored.
				if (calendarFragment != null) {
					calendarFragment.refresh();
				}
			}
		});
	}
	
	/**
	 * Fetches the chart summaries for selectedDate, takes todayTurnover from the RB01 chart, then
	 * rebuilds the pager. todayTurnover is set before updateChartPager, so the RB03 page binds
	 * with the new value.
	 */
	private void loadTotalChart() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		params.put("targetDate", selectedDate);
		if (isExperience) {
			params.put("IsDemo", 1);
		}
		HttpHelper.request(this, "mDailyReport/GetTenantTotalListByDate", params, new ListResponseHandler<Item4Chart>(Item4Chart.class) {
			
			@Override
			protected void handStart() {
			}
			
			public void onSuccess(List<Item4Chart> results) {
				todayTurnover = 0;
				if (results != null && results.size() > 0) {
					for (Item4Chart chart : results) {
						if (TextUtils.equals("RB01", chart.Code) && chart.Data != null && chart.Data.size() > 0) {
							// Each item overwrites the value, so with several items the last one's
							// CurDayValue is kept.
							for (Chart item : chart.Data) {
								todayTurnover = item.CurDayValue;
							}
						}
					}
				}
				updateChartPager(results);
			}
			
			protected void handFinish() {
			};
		});
	}
	
	
	/**
	 * Binds one row per report type: an icon chosen by code, a store-count sentence with the
	 * reported count colored, and two taps that open detail screens for the selected date and
	 * mode.
	 */
	class DailyReportAdapter extends CommonAdapter<DailyReportMultipleItem> {

		public DailyReportAdapter(Context c, List<DailyReportMultipleItem> dlist, int layoutId) {
			super(c, dlist, layoutId);
		}

		@Override
		public void bindData(ViewHolder holder, final DailyReportMultipleItem item, final int position) {
			holder.setText(R.id.tv_report_name, item.Name);
			TextView numberView = (TextView) holder.getView(R.id.tv_report_num);
			ImageView reportIcon = (ImageView) holder.getView(R.id.report_icon);
			ImageView checkIcon = (ImageView) holder.getView(R.id.btn_check_report);
			// item.Code must be non-null here. The four codes get their own icon and any other
			// code gets a default.
			if (item.Code.equals("RB01")) {
				reportIcon.setImageResource(R.drawable.report_icon_yingye);
			} else if (item.Code.equals("RB02")) {
				reportIcon.setImageResource(R.drawable.report_icon_laoxiao);
			} else if (item.Code.equals("RB03")) {
				reportIcon.setImageResource(R.drawable.report_icon_caigou);
			} else if (item.Code.equals("RB04")) {
				reportIcon.setImageResource(R.drawable.report_icon_nenghao);
			} else {
				reportIcon.setImageResource(R.drawable.report_icon_default_red);
			}
			// The span covers the reported count just before the final character. Example: 12
			// stores with 10 reported gives a 12-character text; the span runs from 12 - 1 - 2 = 9
			// to 11, which is exactly "10".
			String text = item.AllTenantNum + "家店,今日已报" + item.ReportedTenantNum + "家";
			String allTenantNum = item.AllTenantNum+"";
			String ReportedTenantNum = item.ReportedTenantNum+"";
			if (item.AllTenantNum == item.ReportedTenantNum) {
				SpannableStringBuilder spannableStr = new SpannableStringBuilder(text);
				// Green when every store has reported, red otherwise.
				spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultGreen)), text.length() - 1 - ReportedTenantNum.length(), text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				numberView.setText(spannableStr);
			} else {
				SpannableStringBuilder spannableStr = new SpannableStringBuilder(text);
				spannableStr.setSpan(new ForegroundColorSpan(Color.RED), text.length() - 1 - ReportedTenantNum.length(), text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				numberView.setText(spannableStr);
			}
			// Both taps pass the title, code, date and mode flags, so the next screens query the
			// same day and data set.
			numberView.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, DailyReportFillProgressActivity.class);
					intent.putExtra("title", item.Name);
					intent.putExtra("code", item.Code);
					intent.putExtra("targetDate", selectedDate);
					intent.putExtra("isExperience",isExperience);
					intent.putExtra("fromNoDataActivity", fromNoDataActivity);
					jumpToActivity(intent);
				}
			});
			checkIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DailyReportMultipleMainActivity.this, CheckDailyReportByGroupActivity.class);
					intent.putExtra("title", item.Name);
					intent.putExtra("code", item.Code);
					intent.putExtra("targetDate", selectedDate);
					intent.putExtra("isExperience",isExperience);
					intent.putExtra("fromNoDataActivity", fromNoDataActivity);
					jumpToActivity(intent);
				}
			});
		}
	}
		
	/**
	 * One pager page: a text summary, an optional tab group or type switch, and either a line
	 * chart or a column chart. The pager recycles these views, so bindChart resets what it may
	 * have set for another code before filling in.
	 */
	public class ChartPageView extends FrameLayout {
		private Item4Chart chart;
		private int pageIndex;
		
		private LinearLayout chartContainer;
		public TextView contentText;
		private TextView typeText;
		private RadioGroup radioGroup;
		private RadioButton radioLeft;
		private RadioButton radioCenter;
		private RadioButton radioRight;
		
		private LineChart lineChartView;
		private ColumnChart columnChartView;
		public ChartPageView(Context context) {
			super(context, null);
			LayoutInflater.from(context).inflate(R.layout.report_viewpager_chart_multi, this);
			chartContainer = (LinearLayout) findViewById(R.id.ll);
			contentText = (TextView) findViewById(R.id.tv_content);
			typeText = (TextView) findViewById(R.id.tv_type);
			radioGroup = (RadioGroup) findViewById(R.id.rg_res);
			radioLeft = (RadioButton) findViewById(R.id.rb_left);
			radioCenter = (RadioButton) findViewById(R.id.rb_center);
			radioRight = (RadioButton) findViewById(R.id.rb_right);
			lineChartView = (LineChart) findViewById(R.id.line_chart);
			columnChartView = (ColumnChart) findViewById(R.id.column_chart);
			// Touching a chart pauses auto-scroll just like touching the pager. These listeners
			// read the activity's handler field, so they always use its current value.
			columnChartView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						autoScrollHandler.removeMessages(scrollMessageWhat);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						autoScrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelayMs);
					}
					return false;
				}
			});
			lineChartView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						autoScrollHandler.removeMessages(scrollMessageWhat);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						autoScrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelayMs);
					}
					return false;
				}
			});
		}
		
		/**
		 * Stores pageIndex first, even when chart is null or empty, so the adapter's
		 * notifyDataSetChanged can always rebind by position. A null chart or empty Data returns
		 * before anything is redrawn, leaving the view's earlier content.
		 */
		public void bindChart(int pageIndex, final Item4Chart chart) {
			this.pageIndex = pageIndex;
			if (chart == null) {
				return;
			}
			this.chart = chart;
			if (chart.Data == null || chart.Data.size() <= 0 ) {
				return;
			}
			selectedChartColor = AppContext.getInstance().getResources().getColor(AmountFormatter.getColorRes(chart.Code));
			StringBuilder contentBuilder = new StringBuilder();
			Chart selectedData = null;
			// Resets what only some codes show, since a recycled view may have been bound to
			// another code.
			typeText.setVisibility(View.GONE);
			contentText.setClickable(false);
			radioGroup.setVisibility(View.GONE);
			if (TextUtils.equals("RB01", chart.Code)) {
				selectedData = chart.Data.get(0);
				chartContainer.setBackgroundResource(R.color.defaultRed);
				String[] turnoverTarget = AmountFormatter.formatAmount(selectedData.CurMonthValue);
				String[] todayTurnover = AmountFormatter.formatAmount(selectedData.CurDayValue);
				// With no target the completion line is left out, which avoids a division by zero.
				// Example: month value 45000 and target 60000 give 45000 × 100 / 60000 = 75,
				// passed to the formatter with 2.
				if (selectedData.TargetValue == 0) {
					contentBuilder.append("今日" + selectedData.ReportItemName + ": " + todayTurnover[0] + todayTurnover[1]).append("\n")
					.append("本月" + selectedData.ReportItemName + ": " + turnoverTarget[0] + turnoverTarget[1]);
				} else {
					String target = ChartNumberFormatter.format(selectedData.CurMonthValue * 100 / selectedData.TargetValue, 2);
					contentBuilder.append("今日" + selectedData.ReportItemName + ": " + todayTurnover[0] + todayTurnover[1]).append("\n")
					.append("本月" + selectedData.ReportItemName + ": " + turnoverTarget[0] + turnoverTarget[1]).append("\n")
					.append("目标完成度: " + target + "%");
				}
				// Only the RB01 summary is clickable, and it opens the turnover detail screen; the
				// reset above turns the click off for other codes.
				contentText.setClickable(true);
				contentText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DailyReportMultipleMainActivity.this, DailyReportTurnoverGeneralActivity.class) ;
						intent.putExtra("targetDate", selectedDate);
						intent.putExtra("isExperience",isExperience);
						intent.putExtra("fromNoDataActivity", fromNoDataActivity);
						jumpToActivity(intent);
					}
				});
			} else if (TextUtils.equals("RB02", chart.Code)) {
				selectedData = chart.Data.get(0);
				chartContainer.setBackgroundResource(R.color.defaultGreen);
				contentBuilder.append("今日" + selectedData.ReportItemName + ": " + selectedData.CurDayValue + selectedData.Unit).append("\n")
				.append("本月" + selectedData.ReportItemName + ": " + selectedData.CurMonthValue + selectedData.Unit);
			} else if (TextUtils.equals("RB03", chart.Code)) {
				selectedData = chart.Data.get(0);
				chartContainer.setBackgroundResource(R.color.defaultYellow);
				// Shows today's value as a percentage of todayTurnover from the RB01 chart, for
				// example 300 × 100 / 1200 = 25. The percentage is left out while todayTurnover is
				// 0.
				if (todayTurnover == 0) {
					contentBuilder.append("今日" + selectedData.ReportItemName + ": " + selectedData.CurDayValue + selectedData.Unit).append("\n")
					.append("本月" + selectedData.ReportItemName + ": " + selectedData.CurMonthValue + selectedData.Unit);
				} else {
					String expendTarget = ChartNumberFormatter.format(selectedData.CurDayValue * 100 / todayTurnover, 2);
					contentBuilder.append("今日" + selectedData.ReportItemName + ": " + selectedData.CurDayValue + selectedData.Unit).append("\n")
					.append("本月" + selectedData.ReportItemName + ": " + selectedData.CurMonthValue + selectedData.Unit).append("\n")
					.append("今日采购占比: " + expendTarget + "%");
				}
			} else if (TextUtils.equals("RB04", chart.Code)) {
				// The tabs start hidden and are shown further down according to the item count.
				radioGroup.setVisibility(View.VISIBLE);
				radioLeft.setVisibility(View.GONE);
				radioCenter.setVisibility(View.GONE);
				radioRight.setVisibility(View.GONE);
				// The listener is removed before setChecked, so restoring the saved tab does not
				// fire it and trigger a rebind and a page jump.
				radioGroup.setOnCheckedChangeListener(null);
				if (selectedTurnoverTab == 0) {
					radioLeft.setChecked(true);
				} else if (selectedTurnoverTab == 1) {
					radioCenter.setChecked(true);
				} else {
					radioRight.setChecked(true);
				}
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
						if (checkedId == R.id.rb_left) {
							selectedTurnoverTab = 0;
						} else if (checkedId == R.id.rb_center) {
							selectedTurnoverTab = 1;
						} else if (checkedId == R.id.rb_right) {
							selectedTurnoverTab = 2;
						}
						// Rebinds the attached pages with the new tab, then jumps chartList.size()
						// pages without animation, landing on the same chart at a new position.
						// Example with 4 charts: item 2000 becomes 2004, still chart 0. Near
						// Integer.MAX_VALUE it jumps back by the same amount instead.
						chartPagerAdapter.notifyDataSetChanged();	
						if ((viewPager.getCurrentItem()+chartList.size()) >= Integer.MAX_VALUE) {
							viewPager.setCurrentItem(viewPager.getCurrentItem()-chartList.size(), false);
							return;
						}
						viewPager.setCurrentItem(viewPager.getCurrentItem()+chartList.size(), false);
					}

				});
				// The shared tab may exceed this chart's items; then the first item is used.
				// Example: tab 2 on a chart with two items uses item 0.
				if (selectedTurnoverTab < chart.Data.size()) {
					selectedData = chart.Data.get(selectedTurnoverTab);
				} else {
					selectedData = chart.Data.get(0);
				}
				chartContainer.setBackgroundResource(R.color.defaultBlue);
				// Three items give three tabs and a three-part summary; two items give two tabs,
				// with the center one styled as the right end; one item gives no tabs. Any other
				// count leaves the group shown with every button hidden and the summary empty.
				if (chart.Data.size() == 3) {
					radioLeft.setVisibility(View.VISIBLE);
					radioCenter.setVisibility(View.VISIBLE);
					radioRight.setVisibility(View.VISIBLE);
					radioCenter.setBackgroundResource(R.drawable.report_rb_tab_center);
					radioLeft.setText(chart.Data.get(0).ReportItemShortName);
					radioCenter.setText(chart.Data.get(1).ReportItemShortName);				
					radioRight.setText(chart.Data.get(2).ReportItemShortName);
					contentBuilder.append("今日" + chart.Data.get(0).ReportItemName + ": " + chart.Data.get(0).CurDayValue + chart.Data.get(0).Unit)
					.append("   " + "今日" + chart.Data.get(1).ReportItemName + ": " + chart.Data.get(1).CurDayValue + chart.Data.get(1).Unit)
					.append("   " + "今日" + chart.Data.get(2).ReportItemName + ": " + chart.Data.get(2).CurDayValue + chart.Data.get(2).Unit).append("\n")
					.append("本月" + chart.Data.get(0).ReportItemName + ": " + chart.Data.get(0).CurMonthValue + chart.Data.get(0).Unit)
					.append("   " + "本月" + chart.Data.get(1).ReportItemName + ": " + chart.Data.get(1).CurMonthValue + chart.Data.get(1).Unit)
					.append("   " + "本月" + chart.Data.get(2).ReportItemName + ": " + chart.Data.get(2).CurMonthValue + chart.Data.get(2).Unit);
				} else if (chart.Data.size() == 2) {
					radioLeft.setVisibility(View.VISIBLE);
					radioCenter.setVisibility(View.VISIBLE);
					radioRight.setVisibility(View.GONE);
					radioCenter.setBackgroundResource(R.drawable.report_rb_tab_right);
					radioLeft.setText(chart.Data.get(0).ReportItemShortName);
					radioCenter.setText(chart.Data.get(1).ReportItemShortName);					
					contentBuilder.append("今日" + chart.Data.get(0).ReportItemName + ": " + chart.Data.get(0).CurDayValue + chart.Data.get(0).Unit)
					.append("   " + "今日" + chart.Data.get(1).ReportItemName + ": " + chart.Data.get(1).CurDayValue + chart.Data.get(1).Unit).append("\n")
					.append("本月" + chart.Data.get(0).ReportItemName + ": " + chart.Data.get(0).CurMonthValue + chart.Data.get(0).Unit)
					.append("   " + "本月" + chart.Data.get(1).ReportItemName + ": " + chart.Data.get(1).CurMonthValue + chart.Data.get(1).Unit);
				} else if (chart.Data.size() == 1) {
					radioGroup.setVisibility(View.GONE);
					contentBuilder.append("今日" + chart.Data.get(0).ReportItemName + ": " + chart.Data.get(0).CurDayValue + chart.Data.get(0).Unit).append("\n")
					.append("本月" + chart.Data.get(0).ReportItemName + ": " + chart.Data.get(0).CurMonthValue + chart.Data.get(0).Unit);
				}
			} else {
				// Other codes use the index picked in the type dialog, falling back to 0 in the
				// same way as the tab above. The type switch shows only when there is more than
				// one item.
				if (selectedChartIndex < chart.Data.size()) {
					selectedData = chart.Data.get(selectedChartIndex);
				} else {
					selectedData = chart.Data.get(0);
				}
				chartContainer.setBackgroundResource(R.color.defaultRed);
				if (chart.Data.size() > 1) {
					typeText.setVisibility(View.VISIBLE);
					typeText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Auto-scroll is paused while the type dialog is open. The commit
							// button or a cancel restarts it. Picking an item restarts it through
							// onPageSelected, because the current item changes.
							if (autoScrollHandler != null) {
								autoScrollHandler.removeMessages(scrollMessageWhat);
							}
							showChartTypeDialog(chart.Data);
						}
					});
				}
				contentBuilder.append("今日").append(selectedData.ReportItemName).append(": ").append(selectedData.CurDayValue).append(selectedData.Unit).append("\n")
				.append("本月").append(selectedData.ReportItemName).append(": ").append(selectedData.CurMonthValue).append(selectedData.Unit);
			}
			contentText.setText(contentBuilder);
			if (selectedData != null) {
				// Both lists hold the same values, and their maximum and minimum set the y range.
				// TurnoverItems must be non-null and non-empty, since Collections.max and min
				// throw NoSuchElementException on an empty list.
				ArrayList<Float> turnoverValueList = new ArrayList<>();
				ArrayList<Float> ValueList = new ArrayList<Float>();
				turnoverValueList.clear();
				ValueList.clear();
				for (Value4Chart turnoverItem : selectedData.TurnoverItems) {
					turnoverValueList.add(Float.valueOf(turnoverItem.Value));
					ValueList.add(Float.valueOf(turnoverItem.Value));
				}
				float fa = Float.valueOf((Float) Collections.max(turnoverValueList));
				float fb = Float.valueOf((Float) Collections.min(ValueList));
				// Each bind overwrites these shared fields. The adapters instead receive the range
				// from getAxisRange, with element 0 as minimum and element 1 as maximum.
				yAxisMax = AmountFormatter.toAxisValue(fa);
				yAxisMin = AmountFormatter.toAxisValue(fb);
				float[] yAxisMinMax = AmountFormatter.getAxisRange(fb, fa);
				// ReportCode 0 draws a line chart and any other value draws columns; only one of
				// the two views is visible.
				if (selectedData.ReportCode == 0) {
					lineChartView.setVisibility(View.VISIBLE);
					// The selection painter uses white and the color of this chart's code.
					lineChartView.setSelectedPainter(new ChartData(DailyReportMultipleMainActivity.this, Color.WHITE, selectedChartColor));
					columnChartView.setVisibility(View.GONE);
					TurnoverLineAdapter adapter = new TurnoverLineAdapter(selectedData, yAxisMinMax[0], yAxisMinMax[1]);
					lineChartView.setAdapter(adapter);
					lineChartView.setStyle(getLineChartStyle());
				} else {
					columnChartView.setVisibility(View.VISIBLE);
					columnChartView.setSelectedPainter(new ChartData(DailyReportMultipleMainActivity.this, Color.WHITE, selectedChartColor));
					lineChartView.setVisibility(View.GONE);
					TurnoverColumnAdapter adapter = new TurnoverColumnAdapter(selectedData, yAxisMinMax[0], yAxisMinMax[1]);
					columnChartView.setAdapter(adapter);
					columnChartView.setStyle(getColumnChartStyle());
				}
			} 
		}
	}

	/**
	 * Lists the items of one chart by short name in a cancelable dialog. Picking one stores its
	 * index in selectedChartIndex, rebinds the pages, jumps chartList.size() pages to the same
	 * chart, and dismisses the dialog. Cancelling or tapping the commit button resumes
	 * auto-scroll, which the type switch paused.
	 */
	private void showChartTypeDialog(List<Chart> data) {
			View view = LayoutInflater.from(NimUIKit.getContext()).inflate(R.layout.report_dialog_report_type_choose, null);
			TextView commit = (TextView) view.findViewById(R.id.tv_commit);
			TextView title = (TextView) view.findViewById(R.id.tv_title);
			ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
			CommonAdapter<Chart> typeAdapter = new CommonAdapter<Chart>(this, data, R.layout.report_item_daily_report_type_choose) {	
				@Override
				public void bindData(ViewHolder holder, Chart item, int position) {
					holder.setText(R.id.tv_dialog_type_name, item.ReportItemShortName);
				}
			};
			listView.setAdapter(typeAdapter);
			final AlertDialog dialog = DialogUtil.newBuilder(this).setView(view).setCancelable(true).show();
			// The cancel listener fires only when the dialog is canceled, such as by the back key,
			// not on dismiss(); the item and commit paths therefore restart auto-scroll
			// themselves.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					if (autoScrollHandler != null) {
						autoScrollHandler.removeMessages(scrollMessageWhat);
						autoScrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelayMs);
					}
				}
			});
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedChartIndex = position;
					chartPagerAdapter.notifyDataSetChanged();	
					if (viewPager != null) {
						// Uses the same overflow guard as the tab listener: step back instead of
						// forward when adding chartList.size() would reach Integer.MAX_VALUE.
						if ((viewPager.getCurrentItem()+chartList.size()) >= Integer.MAX_VALUE) {
							viewPager.setCurrentItem(viewPager.getCurrentItem()-chartList.size(), false);
						} else {
							viewPager.setCurrentItem(viewPager.getCurrentItem()+chartList.size(), false);
						}
					}
					dialog.dismiss();
				}
			});
			commit.setOnClickListener(new OnClickListener(){
				public void onClick(View v) { 
					dialog.dismiss();
					if (autoScrollHandler != null) {
						autoScrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelayMs);
					}
				}
			});
	}	
	
	/**
	 * Feeds one Chart's TurnoverItems to the column chart as a single group. Each item's Value is
	 * a column, and its Name, converted from yyyy-MM-dd to MM-dd, is the x label. The y range is
	 * fixed at construction; getYAxisValueCount and getMaxPageCount return the constants 5 and 7,
	 * and the chart name and indicators are null.
	 */
	private class TurnoverColumnAdapter extends ColumnData {

		private Chart chartData;
		private float yMin;
		private float yMax;
		public TurnoverColumnAdapter(Chart chartData, float yMin, float yMax) {
			super();
			this.chartData = chartData;
			this.yMax = yMax;
			this.yMin = yMin;
		}

		@Override
		public int getXAxisTextCount() {
			return chartData.TurnoverItems.size();
		}

		@Override
		public int getYAxisValueCount() {
			return 5;
		}

		@Override
		public String getChartName() {
			return null;
		}

		@Override
		public List<ChartIndicator> getChartIndicators() {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getMaxPageCount() {
			return 7;
		}

		@Override
		public float getValue(int group, int index) {
			return chartData.TurnoverItems.get(index).Value;
		}

		@Override
		public int getColumnColor(int group, int index) {
			// Columns are drawn in defaultBgColor and value text in white, whatever the group or
			// index.
			return defaultBgColor;
		}

		@Override
		public int getValueColor(int group, int index) {
			return Color.WHITE;
		}

		@Override
		public String getXAxisText(int index) {
			return DateUtils.convert(chartData.TurnoverItems.get(index).Name, "yyyy-MM-dd", "MM-dd");
		}

		@Override
		public String getGroupName(int group) {
			return "";
		}

		@Override
		public float getYAxisMinValue() {
			return yMin;
		}

		@Override
		public float getYAxisMaxValue() {
			return yMax;
		}

		@Override
		public String getValueUnit() {
			return chartData.Unit;
		}

	}

	/**
	 * Uses the same data mapping as TurnoverColumnAdapter for the line chart, adding round points,
	 * a plain line type, and defaultBgColor as the line color.
	 */
	private class TurnoverLineAdapter extends LineData {

		private Chart chartData;
		private float yMin;
		private float yMax;
		
		public TurnoverLineAdapter(Chart chartData, float yMin, float yMax) {
			super();
			this.chartData = chartData;
			this.yMax = yMax;
			this.yMin = yMin;
		}

		@Override
		public int getXAxisTextCount() {
			return chartData.TurnoverItems.size();
		}

		@Override
		public int getYAxisValueCount() {
			return 5;
		}

		@Override
		public String getChartName() {
			return null;
		}

		@Override
		public List<ChartIndicator> getChartIndicators() {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getMaxPageCount() {
			return 7;
		}

		@Override
		public float getValue(int group, int index) {
			return chartData.TurnoverItems.get(index).Value;
		}

		@Override
		public String getXAxisText(int index) {
			return DateUtils.convert(chartData.TurnoverItems.get(index).Name, "yyyy-MM-dd", "MM-dd");
		}

		@Override
		public String getGroupName(int group) {
			return "";
		}

		@Override
		public float getYAxisMinValue() {
			return yMin;
		}

		@Override
		public float getYAxisMaxValue() {
			return yMax;
		}

		@Override
		public String getValueUnit() {
			return chartData.Unit;
		}

		@Override
		public LabelSet getPointShape(int group) {
			return LabelSet.ROUND;
		}

		@Override
		public PointStyle getLineType(int group) {
			return PointStyle.NORMAL;
		}

		@Override
		public int getLineColor(int group) {
			return defaultBgColor;
		}
	}

	/**
	 * Handles the two compare buttons, entering demo mode and leaving it. The compare screens
	 * receive the month of selectedDate in yyyy-MM form plus both mode flags.
	 */
	@Override
	public void onClick(View v) {
		if (v == monthCompareButton) {
			Intent intent = new Intent(this, DailyReportCompareWithLastMonthActivity.class);
			intent.putExtra("month", DateUtils.convert(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
			intent.putExtra("isExperience", isExperience);
			intent.putExtra("fromNoDataActivity", fromNoDataActivity);
			jumpToActivity(intent);
		} else if (v == storesCompareButton) {
			Intent intent = new Intent(this, DailyReportCompareActivity.class);
			intent.putExtra("month", DateUtils.convert(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
			intent.putExtra("isExperience", isExperience);
			intent.putExtra("fromNoDataActivity", fromNoDataActivity);
			jumpToActivity(intent);
		} else if (v == experienceCenterButton) {
			// Entering demo mode fixes the date, shows the banner, switches the status bar, and
			// reloads all data with IsDemo. Month statuses are cleared first so live ones are not
			// shown.
			isExperience = true;
			selectedDate = "2016-11-01";
			experienceHeadView.setVisibility(View.VISIBLE);
			titleView.setText(DateUtils.convert(selectedDate, "yyyy-MM-dd", "MM月dd日"));
			//独立状态条颜色
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				getWindow().setStatusBarColor(experienceStatusBarColor);
				WindowUtil.setStatusBarDarkMode(getWindow(), true);
			}
			reportStatusMap.clear();
			loadMonthStatus(DateUtils.convert(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
			loadTotalChart();
			loadReportList();
		} else if (v == experienceExitView) {
			// Leaving demo mode matches the head bar's back handling. When opened from the no-data
			// screen it closes; otherwise it returns to todayDate and live data and restores the
			// chart's status bar color.
			if (fromNoDataActivity) {
				destroyCurrentActivity();
			} else {
				isExperience = false;
			 	selectedDate = todayDate;
			 	experienceHeadView.setVisibility(View.GONE);
				titleView.setText(DateUtils.convert(selectedDate, "yyyy-MM-dd", "MM月dd日"));
				//独立状态条颜色
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					getWindow().setStatusBarColor(currentStatusBarColor);
					WindowUtil.setStatusBarDarkMode(getWindow(), false);
				}
				reportStatusMap.clear();
				loadMonthStatus(DateUtils.convert(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
				loadTotalChart();
				loadReportList();
			}
		}
	}
}
