/*
 * Runs a daily-report dashboard for one selected date, with a paged chart strip of tenant totals,
 * a grid of report categories and a drop-down calendar that marks each day's filing status.
 * onCreate builds the head bar, then the views, then starts the charts request and finally wires
 * the calendar; initViews needs experienceExit from initHeadBar, so that order matters. Three
 * requests share selectedDate and isExperience: per-month status, which fills monthStatusCache and
 * redraws the calendar; tenant totals, which feed the pager; and the category list, which fills
 * the grid or the empty view. Experience mode adds IsDemo=1 to every request, pins the date and
 * changes status-bar colours.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.report.DailyReportMultiple;
import com.tormerex.cloud.bean.report.DailyReportMultipleItem;
import com.tormerex.cloud.bean.report.Item4Chart;
import com.tormerex.cloud.bean.report.ReportStatusBean;
import com.tormerex.cloud.module.report.view.ReportChartView;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.TintedDrawable;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyReportMultipleMainActivity extends BaseActivity implements OnClickListener {
	private TextView titleView;
	private TintedDrawable arrowDown, arrowUp;
	private ViewPager viewPager;
	private PagerAdapter chartPagerAdapter;
	private TextView experienceExit;
	private View experienceHeadView;
	private AppCompatButton experienceCenterButton;
	private int themeColor;//当前主题色
	private int redColor, greenColor, yellowColor, blueColor, experienceStatusColor;//主题色,体验中心head颜色
	
	private String todayDate;//今天日期
	private String selectedDate;//选择的日期
	private String currentMonth;//当前月份
	/**
	 * Read from the intent extra "fromNoDataActivity"; it is passed on to every activity opened
	 * from here and makes leaving experience mode close this screen instead of returning to live
	 * data.
	 */
	private boolean fromNoData;
	private Handler autoScrollHandler;
	private int autoScrollWhat = 189;//自动滚动循环
	private int autoScrollDelay = 2500;//自动滚动时间间隔2.5秒
	/**
	 * When true, every request carries IsDemo=1 and the experience head view is shown.
	 */
	private boolean isExperience = false;
	
	/**
	 * Binds the reports list; that list is cleared and refilled in place, so the adapter always
	 * sees the same instance.
	 */
	private DailyReportMultipleAdapter reportAdapter;
	
	private AppCompatButton storesCompareButton;
	private AppCompatButton monthCompareButton;
	
	private View spacer;
    private View infoLayout;//infoLayout里只有有数据的时候,才会显示,否则只显示emptyView
	private EmptyView emptyView;
	private TextView lastView, todayView, nextView;
	private LinearLayout chooseLayout;
	private CalendarView calendarView;
	private GridView listView;
	
	/**
	 * Shared by the pager adapter, the auto-scroll handler and the page listener; positions are
	 * mapped into it with position % size.
	 */
	private List<Item4Chart> charts = new ArrayList<Item4Chart>();
	private List<DailyReportMultipleItem> reports = new ArrayList<DailyReportMultipleItem>();
	/**
	 * Keyed by "yyyy-MM", each inner map keyed by "yyyy-MM-dd"; onDayDraw reads it and
	 * loadMonthStatus fills it, so a month is fetched once until the cache is cleared on a mode
	 * switch.
	 */
	private Map<String,Map<String,ReportStatusBean>> monthStatusCache = new HashMap<String, Map<String,ReportStatusBean>>();
	
	/**
	 * Finds the picker views and installs the draw and click listeners; chooseLayout and
	 * calendarView only exist after this runs, so it must come before anything reads them outside
	 * a click handler.
	 */
	private void initCalendar(){
		LinearLayout calendarLayout = (LinearLayout)findViewById(R.id.ll_calendar);
		calendarLayout.setBackgroundDrawable(new BubbleDrawable2(mContext));
		spacer = findViewById(R.id.spacer);
		chooseLayout = (LinearLayout) findViewById(R.id.ll_choose);
		lastView = (TextView) findViewById(R.id.lastView);
		todayView = (TextView) findViewById(R.id.todayView);
		nextView = (TextView) findViewById(R.id.nextView);
		calendarView = (CalendarView) findViewById(R.id.calendarView);
		spacer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the area outside the calendar closes the picker and puts the title arrow
				// back to the down state.
				chooseLayout.setVisibility(View.GONE);
				titleView.setCompoundDrawables(null, null, arrowDown, null);
			}
		});
		
		// The top band of each day cell is padding * 2 high; the day number is centred in it and
		// the status label is drawn beneath it.
		final float padding = App.getInstance().getScreenDensity() * 12;//上下Padding值
		final int selectedColor = getResources().getColor(R.color.defaultBlue);
		final Paint dayPaint = new Paint();
		dayPaint.setTextSize(App.getInstance().getScreenDensity() * 18);//日期
		dayPaint.setAntiAlias(true);
		final Paint dayColorPaint = new Paint();//选中日期颜色
		dayColorPaint.setTextSize(App.getInstance().getScreenDensity() * 18);//日期
		dayColorPaint.setAntiAlias(true);
		dayColorPaint.setColor(selectedColor);
		final Paint weekPaint = new Paint();//周
		weekPaint.setTextSize(App.getInstance().getScreenDensity() * 17);
		weekPaint.setAntiAlias(true);
		weekPaint.setColor(Color.BLACK);
		final Paint paint = new Paint();//默认背景色或选中日期背景色
		paint.setColor(Color.WHITE);
		final Paint linePaint = new Paint();//分割线
		linePaint.setColor(Color.parseColor("#dddddd"));
		linePaint.setStrokeWidth(2);
		linePaint.setStyle(Paint.Style.FILL);
		final Paint drawStatusPaint = new Paint();//填报状态
		drawStatusPaint.setTextSize(App.getInstance().getScreenDensity() * 10);
		drawStatusPaint.setAntiAlias(true);
		lastView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarView.animateToPrevious();
			}
		});
		nextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarView.animateToNext();
			}
		});
		// Only moves the calendar to the month of the server's current time; it does not select a
		// day or load anything.
		todayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long selectDay = TimeManager.getInstance().getServerTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(selectDay);
				calendarView.setMonth(calendar);
			}
		});
		final Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(selectedColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(App.getInstance().getScreenDensity() * 2);
		// The listener paints every cell itself; each draw method returns true and showLine
		// returns false.
		calendarView.setDrawListener(new CalendarView.DrawListener() {

			@Override
			public float getWeekHeight() {
				return App.getInstance().getScreenDensity() * 44;
			}

			@Override
			public boolean onDayDraw(Canvas canvas, Calendar date, RectF rect, boolean isCurrentMonth, boolean isSelectedDay) {
				// Cells are cleared to white first, so today's colour and the status label are the
				// only markers.
				canvas.drawRect(rect, paint);
				
				String dateString = DateUtil.formatTime(date.getTimeInMillis(),"yyyy-MM-dd");
				String monthString = DateUtil.formatTime(date.getTimeInMillis(),"yyyy-MM");
				int day = date.get(Calendar.DAY_OF_MONTH);
				Paint.FontMetrics fontMetrics = dayPaint.getFontMetrics();
				// Centres the text vertically in the band: with padding 24 and font top -20,
				// bottom 5, baseline = (48 - 25) / 2 + 20 = 31.5.
				float dayBaseline = (padding * 2 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		        String dayString = String.valueOf(day);
		        // Days outside the shown month are grey; in the month, a day whose string equals
		        // todayDate gets the highlight colour. todayDate comes from the device clock, not
		        // server time.
		        dayPaint.setColor(Color.parseColor(isCurrentMonth ? (dateString.equals(todayDate) ? "#f96268" : "#333333") : "#999999"));
				float dayWidth = dayPaint.measureText(dayString);  
				canvas.drawText(dayString, rect.left + (rect.width() - dayWidth) / 2, rect.top + dayBaseline, dayPaint);
				
				// A day gets a status label only once its month's statuses are in the cache; until
				// loadMonthStatus finishes, cells show just the number.
				Map<String, ReportStatusBean> monthReports = monthStatusCache.get(monthString);
				if(monthReports != null){
					ReportStatusBean report = monthReports.get(dateString);
					if(report != null){
						int statusColor = Color.parseColor("#ffffff");String statusString = "";
						// Statuses 0 and 2 draw an empty white string, 1 a green label and 3 an
						// orange one; any other value keeps the white empty default.
						switch (report.Report) {
						case 0:
							statusColor = Color.parseColor("#ffffff");
							statusString = "";break;
						case 1:
							statusColor = Color.parseColor("#36bc99");
							statusString = "已填报";break;
						case 2:
							statusColor = Color.parseColor("#ffffff");
							statusString = "";break;
						case 3:
							statusColor = Color.parseColor("#ffb359");
							statusString = "未报完";break;
						default:
							break;
						}
						drawStatusPaint.setColor(statusColor);
		                float statusWidth = drawStatusPaint.measureText(statusString);
		                // Places the label 1.1 text heights below the top band, so it sits just
		                // under the centred day number.
		                float statusY = (float) (rect.top + padding * 2 + 1.1 * drawStatusPaint.getTextSize());
		                canvas.drawText(statusString, rect.left + (rect.width() - statusWidth) / 2, statusY + (rect.top - rect.top) / 2, drawStatusPaint);
					}
				}
				return true;
			}

			@Override
			public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weeks) {
				// Splits the header into equal columns and centres each weekday name horizontally;
				// y uses the text size to centre it vertically.
				float weekWidth = rect.width() / weeks.length;
				for (int i = 0; i < weeks.length; i++) {
					float x = weekWidth * i + (weekWidth - weekPaint.measureText(weeks[i])) / 2;
					float y = (rect.height() + weekPaint.getTextSize()) / 2;
					weekPaint.setColor(Color.parseColor("#333333"));
					canvas.drawText(weeks[i], x, y, weekPaint);
				}
				return true;
			}

			@Override
			public boolean showLine() {
				return false;
			}
		});
		// Day clicks act only when the CalendarView reports the flag as true, and the flag is
		// returned unchanged.
		calendarView.setCalendarListener(new CalendarView.CalendarListener(){
			@Override
			public boolean onDayClick(Calendar calendar, boolean nextOrLastDayClick) {
				if(nextOrLastDayClick){
					String selectedString = DateUtil.formatTime(calendar.getTimeInMillis(),"yyyy-MM-dd");
					// Compares against server time in milliseconds, so a day after the server's
					// current moment is refused with a toast and nothing is loaded.
					if(calendar.getTimeInMillis() > TimeManager.getInstance().getServerTime()){
						ToastUtil.show("不能选择今天之后的每日一报");
					}else{
						// selectDate reloads the category list, and loadTenantTotals reloads the
						// charts for the new date.
						selectDate(selectedString);
						loadTenantTotals();
					}
				}
				return nextOrLastDayClick;
			}

			@Override
			public boolean onDayLongClick(Calendar d, boolean nextOrLastDayClick) {
				return false;
			}
			@Override
			public void onMonthShow(Calendar calendar) {
				// Moves to the last day of the shown month before formatting it as "yyyy-MM"; a
				// cached month only redraws, otherwise its statuses are requested.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				currentMonth = DateUtil.formatTime(calendar.getTimeInMillis(),"yyyy-MM");
				if(monthStatusCache.get(currentMonth) != null){
					if(calendarView != null){
						calendarView.refresh();
					}
				}else{
					loadMonthStatus(currentMonth);
				}
				// Calendar.MONTH is zero-based, hence + 1. For March: minus one month gives
				// February, label "2月"; plus two gives April, label "4月".
				calendar.add(Calendar.MONTH, -1);
				lastView.setText(calendar.get(Calendar.MONTH) + 1 + "月");
				calendar.add(Calendar.MONTH, 2);
				nextView.setText(calendar.get(Calendar.MONTH) + 1 + "月");
			}
		});
	}
	
	/**
	 * Maps a chart code to a head-bar theme and themeColor: RB01 red, RB02 green, RB03 yellow,
	 * RB04 blue, anything else red.
	 */
	private void applyChartTheme(Item4Chart chart){
		if(TextUtils.equals("RB01", chart.Code)){
			getHeadBar().applyCustomTheme(CustomTheme.RED);
			themeColor = redColor;
		}else if(TextUtils.equals("RB02", chart.Code)){
			getHeadBar().applyCustomTheme(CustomTheme.GREEN);
			themeColor = greenColor;
		}else if(TextUtils.equals("RB03", chart.Code)){
			getHeadBar().applyCustomTheme(CustomTheme.YELLOW);
			themeColor = yellowColor;
		}else if(TextUtils.equals("RB04", chart.Code)){
			getHeadBar().applyCustomTheme(CustomTheme.BLUE);
			themeColor = blueColor;
		}else{
			getHeadBar().applyCustomTheme(CustomTheme.RED);
			themeColor = redColor;
		}
		// In experience mode the status bar keeps the experience colour whatever chart is shown;
		// isExperience also decides whether dark status-bar icons are used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        getWindow().setStatusBarColor(isExperience ? experienceStatusColor : themeColor);
			WindowUtil.setStatusBarDark(getWindow(), isExperience);
		}
	}
	
	//选择天
	private void selectDate(String dateString){
		// Updates the title to "MM月dd日", closes the picker, redraws the calendar so marks follow
		// the selection, then reloads only the category list; the caller reloads charts.
		LogManager.debug("天------" + dateString);
		selectedDate = dateString;
		titleView.setText(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "MM月dd日"));
		chooseLayout.setVisibility(View.GONE);
		titleView.setCompoundDrawables(null, null, arrowDown, null);
		calendarView.refresh();
		loadDailyReports();
	}
	
	/**
	 * Replaces the chart data, builds a new adapter over it and restarts auto-scroll and theming
	 * for the new set.
	 */
	private void onChartsLoaded(List<Item4Chart> chartList){
		charts.clear();
		if(chartList!=null && chartList.size()>0){
			viewPager.setVisibility(View.VISIBLE);
			charts.addAll(chartList);
			// If both RB01 and RB03 are present and each has data, RB03's first entry gets RB01's
			// first CurDayValue as its target; otherwise nothing is copied.
			Item4Chart rb01 = null;
			Item4Chart rb03 = null;
			for (Item4Chart item4Char : charts) {
				if (TextUtils.equals("RB01", item4Char.Code)) {
					rb01 = item4Char;
				} else if (TextUtils.equals("RB03", item4Char.Code)) {
					rb03 = item4Char;
				}
			}
			if (rb01 != null && rb03 != null && rb01.Data != null && rb01.Data.size() > 0 && rb03.Data != null && rb03.Data.size()>0) {
				rb03.Data.get(0).TargetValue = rb01.Data.get(0).CurDayValue;
			}
			// On the first load the handler is still null, so no tick is posted here; the handler
			// is created further down.
			if(autoScrollHandler!=null){
				autoScrollHandler.removeMessages(autoScrollWhat);//循环
	            autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat,autoScrollDelay);
			}
		}else{
			viewPager.setVisibility(View.GONE);
			if(autoScrollHandler!=null){
				autoScrollHandler.removeMessages(autoScrollWhat);//循环
			}
		}
		// A fresh adapter is built on every load; it closes over the charts list rather than
		// holding a copy.
		chartPagerAdapter = new PagerAdapter() {
			private List<ReportChartView> cachedViews = new ArrayList<ReportChartView>();
			private List<ReportChartView> activeViews = new ArrayList<ReportChartView>();
			@Override
			public int getCount() {
				// With two or more charts the count is Integer.MAX_VALUE, so the pager can be
				// swiped in either direction without end and positions wrap through position %
				// charts.size().
				if(charts==null || charts.isEmpty()){
					return 0;
				}else if (charts.size()==1) {
					return 1;
				}else{
					return Integer.MAX_VALUE;
				}
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only the most recently removed view is kept for reuse, since older cached views
				// are dropped first; at most one spare view is held.
				ReportChartView view = (ReportChartView) object;
				container.removeView(view);
				if (!cachedViews.isEmpty()) {
					cachedViews.clear();
				}
				cachedViews.add(view);
				activeViews.remove(view);
				LogManager.debug("caches    " + cachedViews.size());
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ReportChartView view = null;
				// New views get the shared handler, message code and delay; tapping a chart opens
				// the turnover detail for the selected date.
				if (cachedViews.isEmpty()) {
					view = new ReportChartView(DailyReportMultipleMainActivity.this, autoScrollHandler, autoScrollWhat, autoScrollDelay, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DailyReportMultipleMainActivity.this, DailyReportTurnoverGeneralActivity.class);
							intent.putExtra("targetDate", selectedDate);
							intent.putExtra("isExperience", isExperience);
							intent.putExtra("fromNoDataActivity", fromNoData);
							jumpToActivity(intent);
						}
					});
				} else {
					view = cachedViews.remove(0);
				}
				// Wraps the endless position into the list: with 3 charts, position 1501 shows
				// charts.get(1).
				Item4Chart chart = charts.get(position%charts.size());
				container.addView(view, 0);
				activeViews.add(view);
				view.setData(chart);
				return view;
			}
		};
		// Each tick moves one page and posts the next tick, so a single posted message keeps the
		// loop going. The loop stops once there is one chart or none. A reload keeps the handler, so
		// onStop and onDestroy still reach a tick posted before it.
		autoScrollHandler = autoScrollHandler != null ? autoScrollHandler : new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == autoScrollWhat && charts!=null && charts.size()>1) {
					int next = viewPager.getCurrentItem() + 1;
					// Wraps back to the first item if the pager ever reaches its count, which with
					// Integer.MAX_VALUE only happens after a very long run.
					if (next >= viewPager.getAdapter().getCount()) {
						next = 0;
					}
					viewPager.setCurrentItem(next, true);
					autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollDelay);
				}
				return true;
			}
		});
		//翻页后重新开始自动滚动计时
		viewPager.clearOnPageChangeListeners();
		// Listeners from earlier loads are removed first so a reload does not add a second restart
		// of the timer or a second theme change per page.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Any page change, manual or automatic, restarts the full delay and applies that
				// chart's theme.
				autoScrollHandler.removeMessages(autoScrollWhat);
				autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollDelay);
				applyChartTheme(charts.get(position%charts.size()));
			}
		});
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Holding a finger on the pager cancels the pending tick; lifting it posts a new
				// one. Returning false leaves the swipe to the ViewPager.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					autoScrollHandler.removeMessages(autoScrollWhat);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollDelay);
				}
				return false;
			}
		});
		viewPager.setAdapter(chartPagerAdapter);
		// Starts far from position 0 so the user can swipe backwards: with 3 charts this is item
		// 1500, and 1500 % 3 = 0 shows the first chart. With one chart the count is 1 and the
		// pager clamps to item 0.
		viewPager.setCurrentItem(charts.size() * 500);
		// A single chart gets its theme here because no page change follows; with no charts the
		// head bar and status bar fall back to red.
		if(charts.size()==1){
			applyChartTheme(charts.get(0));
		}else if(charts.size()==0){
			getHeadBar().applyCustomTheme(CustomTheme.RED);
			themeColor = redColor;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        getWindow().setStatusBarColor(isExperience ? experienceStatusColor : themeColor);
				WindowUtil.setStatusBarDark(getWindow(), isExperience);
			}			
		}
	}
	
	/**
	 * Adds the experience head view, sets up the title arrows and the right and left head-bar
	 * actions; experienceExit and titleView are assigned here and used by later setup.
	 */
	private void initHeadBar(){
		experienceHeadView = addTopView(R.layout.report_experience_head);
		if(isExperience){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            getWindow().setStatusBarColor(experienceStatusColor);
				WindowUtil.setStatusBarDark(getWindow(), true);
			}
			experienceHeadView.setVisibility(View.VISIBLE);
		}else{
			getHeadBar().applyCustomTheme(CustomTheme.RED);
			experienceHeadView.setVisibility(View.GONE);
		}
		experienceExit = (TextView)experienceHeadView.findViewById(R.id.experience_exit);
		titleView = getHeadBar().getTitleView();
		titleView.setText(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "MM月dd日"));
		arrowDown = new TintedDrawable(this, R.drawable.arrow_bottom_black);
		arrowUp = new TintedDrawable(this, R.drawable.arrow_top_black);
		arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
		arrowUp.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
		arrowDown.setTintColor(Color.parseColor("#ffffff"));
		arrowUp.setTintColor(Color.parseColor("#ffffff"));
		titleView.setCompoundDrawables(null, null, arrowDown, null);
		// Tapping the title toggles the date picker and swaps the arrow between down and up.
		getHeadBar().setTitleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(chooseLayout.getVisibility() == View.VISIBLE){
					chooseLayout.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null, arrowDown, null);
				}else{
					chooseLayout.setVisibility(View.VISIBLE);
					titleView.setCompoundDrawables(null, null, arrowUp, null);
				}
			}
		});
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("目标审核");
		// The red dot starts from a stored boolean and is hidden as soon as the target check
		// screen is opened.
		getHeadBar().setRedDotVisible(BaseApplication.getInstance().getBoolean3(true, "DailyReportTargetCheck",false));
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DailyReportTargetCheckActivity.class);
				intent.putExtra("targetDate", selectedDate);
				intent.putExtra("isExperience", isExperience);
				intent.putExtra("fromNoDataActivity", fromNoData);
				getHeadBar().setRedDotVisible(false);
				jumpToActivity(intent);
			}
		});
		// Back in the head bar first closes an open picker; then, in experience mode not entered
		// from the no-data screen, it returns to live data for today; otherwise it closes the
		// activity.
		getHeadBar().setLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(chooseLayout != null && chooseLayout.getVisibility() == View.VISIBLE){
					chooseLayout.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null, arrowDown, null);
				}else if(isExperience && !fromNoData){
					isExperience = false;
					selectedDate = todayDate;
					experienceHeadView.setVisibility(View.GONE);
					titleView.setText(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "MM月dd日"));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						getWindow().setStatusBarColor(themeColor);
						WindowUtil.setStatusBarDark(getWindow(), false);
					}
					// The cache is cleared because statuses differ with IsDemo; keeping them would
					// show the other mode's marks.
					monthStatusCache.clear();
					loadMonthStatus(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
					loadTenantTotals();
					loadDailyReports(); 
				}else {
					destroyCurrentActivity();
				}
			}
		});
	}
	
	/**
	 * month is "yyyy-MM". Statuses are stored by their Date field, so a duplicate date keeps the
	 * last one; a null list caches nothing, and the calendar is redrawn either way.
	 */
	private void loadMonthStatus(final String month){
		LogManager.debug("月" + month);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetDate", month);
		if(isExperience){
			params.putInt("IsDemo", 1);
		}
		HttpUtil.request(this, "mDailyReport/GetCurrentMonthAllDailyReportMakeRecordList", params, new ListResponseHandler<ReportStatusBean>(ReportStatusBean.class) {
			@Override
			public void onSuccess(List<ReportStatusBean> beans) {
				if(beans!=null){
					Map<String, ReportStatusBean> map = new HashMap<String, ReportStatusBean>();
					for(ReportStatusBean bean : beans){
						map.put(bean.Date, bean);
					}
					monthStatusCache.put(month, map);
				}
				if(calendarView!= null){
					calendarView.refresh();
				}
			}
		});
	}
	
	/**
	 * 控件初始化
	 */
	private void initViews(){
		// Looks up the content views and binds the grid; experienceExit must already exist from
		// initHeadBar or the listener setup below fails.
		infoLayout = findViewById(R.id.infoLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		storesCompareButton = (AppCompatButton)findViewById(R.id.stores_compare);
		monthCompareButton = (AppCompatButton)findViewById(R.id.month_compare);
		experienceCenterButton = (AppCompatButton)findViewById(R.id.experience_center);
		listView = (GridView) findViewById(R.id.listView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		//事件
		monthCompareButton.setOnClickListener(this);
		storesCompareButton.setOnClickListener(this);
		experienceCenterButton.setOnClickListener(this);
		experienceExit.setOnClickListener(this);
		//汇报分类数据
		reportAdapter = new DailyReportMultipleAdapter(this, reports, R.layout.report_item_daily_report_multiple_main);
		// Lays the grid out as one column with half-dp divider lines.
		listView.setLayout(1, DensityUtil.dp2px(this, 0.5f), 0, 0xFFDDDDDD);
		listView.setAdapter(reportAdapter);
		//加载分类数据
		loadDailyReports();
	}
	
	/**
	 * 加载每日一报填报数据
	 */
	private void loadDailyReports(){
		// The empty view is hidden while loading; the response then shows either the info layout
		// or the empty view, never both.
		emptyView.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetDate", selectedDate);
		if(isExperience){
			params.putInt("IsDemo", 1);
		}
		// A progress dialog is shown when the request starts and closed when it finishes, whether
		// it succeeds or fails.
		HttpUtil.request(this, "mDailyReport/GetMultTenantDailyReportListByDate", params, new ObjectResponseHandler(DailyReportMultiple.class,false,false) {
			@Override
			protected void handStart() {
				DailyReportMultipleMainActivity.this.showMyDialog();
			}
			@Override
			public void onSuccess(Object result) {
				showReports((DailyReportMultiple) result);
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			@Override
			public void onError(ErrorInfo errorInfo, String errorMsg) {
				super.onError(errorInfo, errorMsg);
				// Retryable errors show a network error whose button repeats this same request
				// with the current selectedDate.
				if (errorInfo.isRetryable()) {
					emptyView.showNetError(true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadDailyReports();
						}
					});
				} else {
					// A SERVER_ERROR shows the server's own message; every other non-retryable
					// error shows the generic server error.
					if (errorInfo.getErrorType() == ErrorType.SERVER_ERROR) {
						emptyView.showError(0, errorInfo.getMessage());
					} else {
						emptyView.showServerError();
					}
				}
				emptyView.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.GONE);
			}
			
			// A null result or null Reports leaves the list empty, which shows the empty-result
			// state.
			public void showReports(DailyReportMultiple report){
				reports.clear();
				if (report!=null && report.Reports!=null) {
					reports.addAll(report.Reports);
				}
				reportAdapter.notifyDataSetChanged();
				if(reportAdapter.isEmpty()){
					emptyView.showEmptyResult();
					emptyView.setVisibility(View.VISIBLE);
					infoLayout.setVisibility(View.GONE);
				}else{
					emptyView.setVisibility(View.GONE);
					infoLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	//每日一报租户统计
	private void loadTenantTotals(){
		// Hides the pager, stops auto-scroll and resets the head bar to red before the request, so
		// the old charts and theme are not shown for the new date while it loads.
		viewPager.setVisibility(View.GONE);
		if(autoScrollHandler!=null){
			autoScrollHandler.removeMessages(autoScrollWhat);//循环
		}
		getHeadBar().applyCustomTheme(CustomTheme.RED);
		themeColor = redColor;
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetDate", selectedDate);
		if(isExperience){
			params.putInt("IsDemo", 1);
		}
		// Charts go through onChartsLoaded on success; no error handler is overridden here.
		HttpUtil.request(this, "mDailyReport/GetTenantTotalListByDate", params, new ListResponseHandler<Item4Chart>(Item4Chart.class,false,false) {
			@Override
			public void onSuccess(List<Item4Chart> bans) {
				onChartsLoaded(bans);
			}
		});
	}
	
	/**
	 * The system back key closes an open date picker first; unlike the head-bar back button it
	 * never leaves experience mode.
	 */
	@Override
	public void onBackPressed() {
		if(chooseLayout != null && chooseLayout.getVisibility() == View.VISIBLE){
			chooseLayout.setVisibility(View.GONE);
			titleView.setCompoundDrawables(null, null, arrowDown, null);
		}else{
			destroyCurrentActivity();
		}
	}

	@Override
	protected boolean darkStatusBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_dailyreport_multiple_main);
		// todayDate uses the device clock; selectedDate falls back to it when the intent has no
		// "selectDay", and experience mode then replaces it with a fixed date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		todayDate = sdf.format(new Date().getTime());
		selectedDate = getIntent().getStringExtra("selectDay");
		isExperience = getIntent().getBooleanExtra("isExperience", false);
		fromNoData = getIntent().getBooleanExtra("fromNoDataActivity", false);
		if(TextUtils.isEmpty(selectedDate)){
			selectedDate = todayDate;
		}
		if(isExperience){
			selectedDate = "2016-11-01";
		}
		redColor = getResources().getColor(R.color.defaultRed);
		greenColor = getResources().getColor(R.color.defaultGreen);
		yellowColor = getResources().getColor(R.color.defaultYellow);
		blueColor = getResources().getColor(R.color.defaultBlue);
		experienceStatusColor = Color.parseColor("#FFDFE0");
		themeColor = redColor;
		// initHeadBar must run before initViews, which uses experienceExit; loadTenantTotals needs
		// viewPager from initViews; initCalendar runs last.
		initHeadBar();
		initViews();
		loadTenantTotals();
		initCalendar();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every pending tick so the handler does not keep moving the pager after the
		// activity is gone.
		if(autoScrollHandler != null){
			autoScrollHandler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Re-reads the mode flags from the new intent; the date becomes the fixed experience date or
	 * today, and statuses, charts and reports are all reloaded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		isExperience = getIntent().getBooleanExtra("isExperience", false);
		fromNoData = getIntent().getBooleanExtra("fromNoDataActivity", false);
		selectedDate = getIntent().getStringExtra("selectDay");
		if(isExperience){
			selectedDate = "2016-11-01";
			experienceHeadView.setVisibility(View.VISIBLE);
		}else{
			selectedDate = todayDate;
			experienceHeadView.setVisibility(View.GONE);
		}
		titleView.setText(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "MM月dd日"));
		monthStatusCache.clear();
		loadMonthStatus(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
		loadTenantTotals();
		loadDailyReports();
	}
	
	/**
	 * Compare buttons open their screens for the selected month; the experience button switches
	 * into demo mode; the exit link either closes this screen or returns to live data.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;
		if(view == monthCompareButton){//月报
			intent = new Intent(this, DailyReportCompareWithLastMonthActivity.class);
		}else if(view == storesCompareButton){//门店比较
			intent = new Intent(this, DailyReportCompareActivity.class);
		}else if(view == experienceCenterButton){
			isExperience = true;
			selectedDate = "2016-11-01";
			experienceHeadView.setVisibility(View.VISIBLE);
			titleView.setText(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "MM月dd日"));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            getWindow().setStatusBarColor(experienceStatusColor);
				WindowUtil.setStatusBarDark(getWindow(), true);
			}
			// Clears cached statuses before the demo month is requested so no live marks remain.
			monthStatusCache.clear();
			loadMonthStatus(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
			loadTenantTotals();
			loadDailyReports();
		}else if(view == experienceExit){
			// Opened from the no-data screen, leaving experience mode closes this activity instead
			// of reloading live data.
			if(fromNoData){
				destroyCurrentActivity();
			}else{
				isExperience = false;
				selectedDate = todayDate;
				experienceHeadView.setVisibility(View.GONE);
				titleView.setText(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "MM月dd日"));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(themeColor);
					WindowUtil.setStatusBarDark(getWindow(), false);
				}
				monthStatusCache.clear();
				loadMonthStatus(DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
				loadTenantTotals();
				loadDailyReports();
			}
		}
		// Only the two compare buttons set an intent; they receive the month as "yyyy-MM" along
		// with the mode flags.
		if(intent != null){
			intent.putExtra("month", DateUtil.convertDateFormat(selectedDate, "yyyy-MM-dd", "yyyy-MM"));
			intent.putExtra("isExperience", isExperience);
			intent.putExtra("fromNoDataActivity", fromNoData);
			jumpToActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts auto-scroll when the screen becomes visible again, if charts have been loaded
		// at least once.
		if(autoScrollHandler != null){
			autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollDelay);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(autoScrollHandler != null){
			autoScrollHandler.removeMessages(autoScrollWhat);
		}
		// Leaving the screen stops auto-scroll and closes the picker so it is not open on return.
		chooseLayout.setVisibility(View.GONE);
		titleView.setCompoundDrawables(null, null, arrowDown, null);
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}
	
	/**
	 * Renders one report category per grid cell: name, icon, reported-store count and two buttons
	 * that open detail screens.
	 */
	class DailyReportMultipleAdapter extends BaseListAdapter {
        
		public DailyReportMultipleAdapter(Context context, List<DailyReportMultipleItem> list, int layoutId) {
			super(context, list, layoutId);
		}
		
		public void renderItem(ViewHolder holder, final DailyReportMultipleItem item, int position){
			holder.setText2(R.id.tv_report_name, item.Name);//汇报名字
			TextView numView = (TextView) holder.findView(R.id.tv_report_num);//汇报数量
			ImageView iconView = (ImageView) holder.findView(R.id.report_icon);//汇报Icon
			ImageView checkButton = (ImageView) holder.findView(R.id.btn_check_report);//查看汇报按钮
			//设置Icon
			int resId = TextUtils.equals(item.Code, "RB01") ? R.drawable.report_icon_yingye :
				(TextUtils.equals(item.Code, "RB02") ? R.drawable.report_icon_laoxiao :
					(TextUtils.equals(item.Code, "RB03") ? R.drawable.report_icon_caigou:
						(TextUtils.equals(item.Code, "RB04") ? R.drawable.report_icon_nenghao: R.drawable.report_icon_default_red)));
			// The icon is chosen by category code; an unknown code gets the default red icon.
			iconView.setImageResource(resId);	
			//处理汇报状态
			SpannableStringBuilder ssb;
			String numString = "" + item.ReportedTenantNum;
			// The span covers only the reported number before the last character: for 10 stores
			// with 7 reported, it colours "7" and leaves the final "家" plain.
			String allString = item.AllTenantNum + "家店,今日已报" + item.ReportedTenantNum + "家";
			// The count is green when every store has reported and red otherwise.
			if(item.AllTenantNum == item.ReportedTenantNum){
				ssb = new SpannableStringBuilder(allString);
				ForegroundColorSpan color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.defaultGreen));//设置字体颜色
				ssb.setSpan(color, allString.length()-1-numString.length(), allString.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				ssb = new SpannableStringBuilder(allString);
				ForegroundColorSpan color = new ForegroundColorSpan(0xFFFF0000);//设置字体颜色
				ssb.setSpan(color, allString.length()-1-numString.length(), allString.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			numView.setText(ssb);
			// Tapping the count opens filling progress for this category; the button below opens
			// the grouped report view. Both pass the selected date and mode flags.
			numView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, DailyReportFillProgressActivity.class);
					intent.putExtra("title", item.Name);
					intent.putExtra("code", item.Code);
					intent.putExtra("targetDate", selectedDate);
					intent.putExtra("isExperience", isExperience);
					intent.putExtra("fromNoDataActivity", fromNoData);
					jumpToActivity(intent);
				}
			});
			checkButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DailyReportMultipleMainActivity.this, CheckDailyReportByGroupActivity.class);
					intent.putExtra("title", item.Name);
					intent.putExtra("code", item.Code);
					intent.putExtra("targetDate", selectedDate);
					intent.putExtra("isExperience", isExperience);
					intent.putExtra("fromNoDataActivity", fromNoData);
					jumpToActivity(intent);
				}
			});
		}
		/**
		 * The base adapter passes items untyped; they are cast to DailyReportMultipleItem, which
		 * holds as long as the list holds only those items.
		 */
		@Override
		public void bindData(ViewHolder holder, Object item, int position) {
			renderItem(holder, (DailyReportMultipleItem) item, position);
		}

	}
}
