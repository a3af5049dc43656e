/*
 * Shows a multi-store daily report for one date: a store list grouped by area or brand, a calendar
 * overlay for picking the date and, for report code "RB01", a turnover progress ring. onCreate
 * reads the report code, date and experience flags from the intent. The date kept in targetDate is
 * shared by the head bar subtitle, the list fragment, the turnover request and the compare
 * screens. Picking a past date updates targetDate, refreshes the list for the current tab and
 * reloads turnover. Two copies of the area/brand tab bar hold the same selection, and the second
 * one shows once scrolling passes the first. The store picker's result opens a per-store report
 * for the chosen ids.
 */
package com.tormerex.cloud.report.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.TurnoverItem;
import com.tormerex.cloud.chart.ChartNumberFormatter;
import com.tormerex.cloud.drawable.CalendarBackgroundDrawable;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.fragment.CalendarFragment.DayDecorator;
import com.tormerex.cloud.fragment.CalendarFragment.OnDateSelectedListener;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.JsonUtil;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.report.fragment.StoreReportListFragment;
import com.tormerex.cloud.report.util.AmountFormatter;
import com.tormerex.cloud.report.view.CircleView;
import com.tormerex.cloud.report.view.CircleView.DrawListener;
import com.tormerex.cloud.report.view.VerticalScrollView;
import com.tormerex.cloud.report.view.VerticalScrollView.ScrollListener;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 查询多个门店日报的汇总信息列表
 */
public class CheckDailyReportByGroupActivity extends BaseActivity implements OnClickListener, ScrollListener {

	/**
	 * Shown as the head bar title and passed on to the list fragment and to the per-store report
	 * screen.
	 */
	private String titleText;
	/**
	 * Report code from the intent; only "RB01" loads turnover data, both on create and after each
	 * accepted date pick.
	 */
	private String reportCode;
	/**
	 * Month of the calendar page currently shown, as "yyyy-MM", rewritten by onDateChanged.
	 */
	private String selectedMonth;
	/**
	 * Today as "yyyy-MM-dd" from server time; the calendar decorator compares each drawn day with
	 * it to pick the highlight colour.
	 */
	private String todayDate;
	/**
	 * When true, the turnover request adds IsDemo=1, the experience banner is shown, and the flag
	 * is forwarded to every screen opened from here.
	 */
	private boolean isExperience;
	private boolean fromNoDataActivity;
	private LinearLayout contentLayout;
	/**
	 * multiTabLayout is the tab bar inside the scrolling content; multiTab2Layout is a second copy
	 * that onScroll shows once the first has scrolled past, and every tab click updates both.
	 */
	private LinearLayout multiTabLayout, multiTab2Layout;
	private TextView areaTab, area2Tab;
	private View areaLine, area2Line;
	private TextView brandTab, brand2Tab;
	private View brandLine, brand2Line;
	private StoreReportListFragment listFragment;
	/**
	 * 1 selects the area tab and 2 the brand tab; it is passed with targetDate to
	 * listFragment.refreshData.
	 */
	private int selectedTab = 1;
	private TextView lastMonthView;
	private TextView nextMonthView;
	/**
	 * Overlay holding the calendar; while it is visible, the back button and the left head bar
	 * button close it instead of leaving the screen.
	 */
	private View calendarLayout;
	private CalendarFragment calendarFragment;
	private TextView todayView;
	/**
	 * Report date as "yyyy-MM-dd"; it starts from the intent and is replaced on each calendar pick
	 * that is not in the future.
	 */
	private String targetDate;
	private View experienceHeadView;
	private TextView experienceExitView;
	private CircleView circleView;
	private TextView todayTurnoverText;
	private TextView todayTurnoverInfo;
	private AppCompatButton storesCompareButton;
	private AppCompatButton monthCompareButton;
	private VerticalScrollView scrollView;
	private FrameLayout circleContainer;
	private View headerLine;
	/**
	 * headHeight and headTop hold the measured height and top of multiTabLayout within the scroll
	 * content; they are updated after every layout pass, and headTop also when the window gains
	 * focus.
	 */
	private int headHeight;
	private int headTop;
	private int scrollViewTop;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_check_daily_report_by_group);

		// These fields must be filled before initHeadBar and initViews, which read titleText,
		// targetDate, isExperience and reportCode.
		Intent intent = getIntent();
		titleText = intent.getStringExtra("title");
		reportCode = intent.getStringExtra("code");
		targetDate = intent.getStringExtra("targetDate");
		isExperience = intent.getBooleanExtra("isExperience", false);
		fromNoDataActivity = intent.getBooleanExtra("fromNoDataActivity", false);
		// Server time is used here, the same clock onDateSelected uses to reject future dates, so
		// "today" means the same day in both places.
		todayDate = DateUtils.format(AppSession.getInstance().getServerTime(),"yyyy-MM-dd");
		initHeadBar();
		initViews();
		// 如果是营业额日报，则加载营业额数据
		if (TextUtils.equals("RB01", reportCode))
			loadTurnoverData();
	}

	/**
	 * Requests turnover totals for targetDate and fills the ring, the "today" line and the
	 * daily-need line; the network request sees whatever targetDate holds when it is called.
	 */
	private void loadTurnoverData() {
		RequestParams params = new RequestParams(AppContext.defaultParams);
		if (isExperience)
			params.put("IsDemo", 1);
		params.put("targetDate", targetDate);
		params.put("targetTenantIds", "");
		HttpHelper.request(this, "mDailyReport/GetTenantTurnoverTotalData", params, new JsonCallback<TurnoverItem>(TurnoverItem.class) {

			@Override
			protected void handStart() {
			}

			@Override
			public void onSuccess(TurnoverItem item) {
				// On a null item nothing is changed, so the ring keeps its previous visibility and
				// values.
				if (item != null) {
					circleContainer.setVisibility(View.VISIBLE);
					headerLine.setVisibility(View.VISIBLE);
					float curDayValue = item.CurDayValue;
					float curMonthValue = item.CurMonthValue;
					float targetValue = item.TargetValue;
					Calendar cal = Calendar.getInstance();
					// The month figures come from targetDate, not today. For example, on the 12th
					// of a 30-day month dayVacant = 30 - 12 = 18.
					cal.setTimeInMillis(DateUtils.parse(targetDate,"yyyy-MM-dd"));
					int maxDayInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					int currentDayInMonth = cal.get(Calendar.DAY_OF_MONTH);
					int dayVacant = maxDayInMonth - currentDayInMonth;
					circleView.setDrawListener(new ProgressLabelDrawer(item, cal.get(Calendar.DAY_OF_MONTH), maxDayInMonth));
					// With a target, percent is month-to-date over target times 100. Example: 80
					// of 100 gives 80, drawn in red on a grey track. 130 of 100 gives 130, drawn
					// as a 30 progress arc in dark red on a red track, so the excess over target
					// shows as a second lap.
					if (targetValue != 0f) {
						float percent = curMonthValue / targetValue * 100;
						if (percent <= 100) {
							circleView.setCricleColor(Color.parseColor("#D1D1D1"));
							circleView.setCricleProgressColor(Color.parseColor("#f96268"));
							circleView.setProgress(percent);
						} else {
							circleView.setCricleColor(Color.parseColor("#f96268"));
							circleView.setCricleProgressColor(Color.parseColor("#c31f26"));
							circleView.setProgress(percent - 100);
						}
						circleView.setHidden(false);
						ChartNumberFormatter.format(percent, 2);
					} else {
						circleView.setCricleColor(Color.parseColor("#D1D1D1"));
						circleView.setCricleProgressColor(Color.parseColor("#f96268"));
						circleView.setProgress(100f);
						circleView.setHidden(true);
					}
					// Each formatted amount is shown by joining the first two elements of the
					// returned array.
					String[] complete = AmountFormatter.formatAmount(curMonthValue);
					String[] target = AmountFormatter.formatAmount(targetValue);
					String[] day = AmountFormatter.formatAmount(curDayValue);
					// Max is 100 in both branches because progress is always a percentage, reduced
					// by 100 once the target is exceeded.
					circleView.setMax(100);
					circleView.setLBtext(complete[0] + complete[1]);
					circleView.setRBtext(target[0] + target[1]);
					circleView.setLTtext("本月营业额");
					circleView.setRTtext("目标营业额");
					todayTurnoverText.setText("今日:" + day[0] + day[1]);
					// The daily-need line is built only while the month total is below target;
					// otherwise it is cleared.
					if (item.TargetValue > item.CurMonthValue) {
						StringBuilder sb = new StringBuilder();
						SpannableString span;
						// The per-day amount is the remaining target split over the remaining
						// days. Example: target 100, month 40, 18 days left gives 60 / 18 ≈ 3.33.
						// On the month's last day dayVacant is 0, so the whole remainder is shown
						// instead of dividing by zero.
						sb.append("剩余").append(dayVacant)
								.append("天，每日需完成")
								.append(dayVacant > 0 ? (item.TargetValue - item.CurMonthValue) / dayVacant : item.TargetValue - item.CurMonthValue)
								.append(item.Unit);
						span = new SpannableString(sb.toString());
						// The indices assume the fixed text: "剩余" is 2 chars, so the day count
						// starts at index 2 and ends at 3 for one digit or 4 for two. Adding the 7
						// chars of "天，每日需完成" puts the amount at index 10 or 11.
						span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultRed)), 2, dayVacant < 10 ? 3 : 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The second red span runs from the start of the amount up to the unit
						// suffix, so only the number is coloured.
						span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultRed)), dayVacant < 10 ? 10 : 11, span.length() - item.Unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						todayTurnoverInfo.setText(span);
					} else {
						todayTurnoverInfo.setText(null);
					}

				}
			}

			@Override
			protected void handFinish() {

			}

		});
	}

	/**
	 * Builds the experience banner and the head bar. The right button opens the store chooser,
	 * tapping the title toggles the calendar, and the left button closes an open calendar before
	 * it will leave the screen.
	 */
	private void initHeadBar() {
		experienceHeadView = addTopView(R.layout.report_experience_head);
		experienceExitView = (TextView) experienceHeadView.findViewById(R.id.experience_exit);
		if (isExperience) {
			experienceHeadView.setVisibility(View.VISIBLE);
			// 5.0以上需要修改状态栏颜色
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = getWindow();
				window.setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setStatusBarDarkMode(window, true);
			}
		} else
			experienceHeadView.setVisibility(View.GONE);
		experienceExitView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving experience mode closes this screen, then opens the no-data screen if
				// that is where the user came from, otherwise the multi-store or single-store main
				// screen depending on the tenant flag.
				destroyCurrentActivity();
				if (fromNoDataActivity) {
					jumpToActivity(DailyReportNoDataActivity.class);
				} else if (AppContext.getInstance().getTenantInfo().IsMultiTenant) {
					jumpToActivity(DailyReportMultipleMainActivity.class);
				} else {
					jumpToActivity(DailyReportMain4SimpleStoreActivity.class);
				}
			}
		});
		getHeadBar().setCustomTheme(CustomTheme.RED);
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("选择门店");
		getHeadBar().setRightListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckDailyReportByGroupActivity.this, DailyReportStoreChoosePortraitActivity.class);
				// The report code is sent as a JSON list with one element, the chooser is limited
				// to 5 stores, and request code 41 is matched in onActivityResult.
				List<String> codes = new ArrayList<>();
				codes.add(reportCode);
				intent.putExtra("reportCode", JsonUtil.toJson(codes));
				intent.putExtra("codeType", 1);
				intent.putExtra("maxCount", 5);
				intent.putExtra("isExperience",isExperience);
				intent.putExtra("fromNoDataActivity", fromNoDataActivity);
				jumpToActivityForResult(intent, CustomTheme.RED, 41);
			}
		});
		getHeadBar().setTitleText(titleText);
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setItemTextColor(3, getResources().getColor(R.color.defaultTextColor_66));
		// The subtitle shows targetDate as "MM月dd日"; onDateSelected rewrites it in the same format
		// after each pick.
		getHeadBar().setSecondTitleText(DateUtils.convert(targetDate,"yyyy-MM-dd","MM月dd日"));
		getHeadBar().setSecondTitleIcon(R.drawable.report_icon_calendar_report);
		getHeadBar().setTitleListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCalendar();
			}
		});

		getHeadBar().setLeftListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This matches onBackPressed: an open calendar is closed and the title's selected
				// state reset before any exit.
				if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
					calendarLayout.setVisibility(View.GONE);
					getHeadBar().getTitleView().setSelected(false);
				} else {
					destroyCurrentActivity();
				}
			}
		});
	}

	/**
	 * Looks up the views, marks the area tab as selected to match the initial selectedTab of 1,
	 * adds the list fragment with its arguments, then sets up the calendar and the scroll
	 * tracking.
	 */
	private void initViews() {
		circleView = (CircleView) findViewById(R.id.circleView);
		headerLine = (View) findViewById(R.id.line);
		storesCompareButton = (AppCompatButton) findViewById(R.id.stores_compare);
		monthCompareButton = (AppCompatButton) findViewById(R.id.month_compare);
		todayTurnoverText = (TextView) findViewById(R.id.tv_today_turnover);
		todayTurnoverInfo = (TextView) findViewById(R.id.tv_today_turnover_info);
		calendarLayout = findViewById(R.id.calendarLayout);
		scrollView = (VerticalScrollView) findViewById(R.id.scrollView);
		circleContainer = (FrameLayout) findViewById(R.id.fl_circle);
		multiTab2Layout = (LinearLayout) findViewById(R.id.ll_multi_tab2);
		area2Tab = (TextView) findViewById(R.id.tv_area2);
		area2Line = findViewById(R.id.line_area2);
		brand2Tab = (TextView) findViewById(R.id.tv_brand2);
		brand2Line = findViewById(R.id.line_brand2);
		multiTabLayout = (LinearLayout) findViewById(R.id.ll_multi_tab);
		areaTab = (TextView) findViewById(R.id.tv_area);
		areaLine = findViewById(R.id.line_area);
		brandTab = (TextView) findViewById(R.id.tv_brand);
		brandLine = findViewById(R.id.line_brand);
		contentLayout = (LinearLayout) findViewById(R.id.ll_contenter);
		areaTab.setTextColor(getResources().getColor(R.color.defaultRed));
		brandTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
		areaLine.setVisibility(View.VISIBLE);
		brandLine.setVisibility(View.GONE);
		areaTab.setOnClickListener(this);
		brandTab.setOnClickListener(this);
		area2Tab.setOnClickListener(this);
		brand2Tab.setOnClickListener(this);

		// The fragment receives its arguments before addFragment attaches it; it gets the same
		// code, date and flags this screen was started with.
		if (listFragment == null)
			listFragment = new StoreReportListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("code", reportCode);
		bundle.putString("reportName", titleText);
		bundle.putString("targetDate", targetDate);
		// 体验数据
		bundle.putBoolean("isExperience", isExperience);
		bundle.putBoolean("fromNoDataActivity", fromNoDataActivity);
		listFragment.setArguments(bundle);
		addFragment(R.id.ll_contenter, listFragment);
		initCalendar();
		monthCompareButton.setOnClickListener(this);
		storesCompareButton.setOnClickListener(this);
		scrollView.setOnScrollListener(this);
		// This runs after every layout pass, not only the first, so headTop and headHeight follow
		// later size or position changes of the content above the tab bar.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				headTop = multiTabLayout.getTop();
				headHeight = multiTabLayout.getHeight();
				LogUtil.log("=======headTop======" + headTop);
				LogUtil.log("=======headHeight======" + headHeight);
				
			}
		});
	}

	/**
	 * Sets up the calendar overlay: month navigation, a jump to today, custom drawing for day
	 * cells and the week header, and the date listener that drives the reload.
	 */
	private void initCalendar() {
		final LinearLayout ll_calendar = (LinearLayout) findViewById(R.id.ll_calendar);
		ll_calendar.setBackgroundDrawable(new CalendarBackgroundDrawable(mContext));
		lastMonthView = (TextView) findViewById(R.id.lastView);
		todayView = (TextView) findViewById(R.id.todayView);
		nextMonthView = (TextView) findViewById(R.id.nextView);
		lastMonthView.setOnClickListener(this);
		nextMonthView.setOnClickListener(this);
		todayView.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);
		calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		// Day text is centered inside a box 2 × 12 dp high measured from the cell top.
		final float dayItemRadius = AppContext.getInstance().getDensity() * 12;
		final int blueColor = getResources().getColor(R.color.defaultBlue);
		final Paint dayTextPaint = new Paint();
		dayTextPaint.setTextSize(18f * AppContext.getInstance().getDensity());
		dayTextPaint.setAntiAlias(true);
		final Paint selectedDayCirclePaint = new Paint();
		selectedDayCirclePaint.setTextSize(18f * AppContext.getInstance().getDensity());
		selectedDayCirclePaint.setAntiAlias(true);
		selectedDayCirclePaint.setColor(blueColor);
		final Paint weekPaint = new Paint();
		weekPaint.setTextSize(17f * AppContext.getInstance().getDensity());
		weekPaint.setAntiAlias(true);
		weekPaint.setColor(Color.BLACK);
		final Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		final Paint dividerPaint = new Paint();
		dividerPaint.setColor(Color.parseColor("#dddddd"));
		dividerPaint.setStrokeWidth(2f);
		dividerPaint.setStyle(Style.FILL);
		final Paint datasetPaint = new Paint();
		datasetPaint.setTextSize(10f * AppContext.getInstance().getDensity());
		datasetPaint.setAntiAlias(true);
		// These listeners replace the activity listener set just above and do the same things as
		// the matching branches in onClick.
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
				// "Today" is taken from server time, so the calendar jumps to the server's current
				// date.
				long l = AppSession.getInstance().getServerTime();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(l);
				calendarFragment.setDate(cal);
			}
		});

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(blueColor);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(2f * AppContext.getInstance().getDensity());
		calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		calendarFragment.setDecorator(new DayDecorator() {

			@Override
			public boolean onDrawDay(Canvas canvas, Calendar day, RectF rect, boolean inCurrentMonth, boolean selected) {
				// Each cell is first filled white, then its day number is drawn on top.
				canvas.drawRect(rect, backgroundPaint);
				final String todayString = DateUtils.format(day.getTimeInMillis(),"yyyy-MM-dd");
				final String selectedMonth = DateUtils.format(day.getTimeInMillis(),"yyyy-MM");
				int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
				Paint.FontMetrics metrics = dayTextPaint.getFontMetrics();
				float height = metrics.bottom - metrics.top;
				// Vertical centering: the metrics top value is negative, so subtracting it moves
				// the baseline down by the ascent. The text's full height is centered in the 24 dp
				// box.
				float textBaseline = (dayItemRadius * 2 - height) / 2 - metrics.top;
				String s = String.valueOf(dayOfMonth);
				// 今天要用高亮色#f96268，平时用这个333333
				dayTextPaint.setColor(inCurrentMonth ? (TextUtils.equals(todayDate, todayString) ? Color.parseColor("#f96268") : Color.parseColor("#333333")) : Color.parseColor("#999999"));
				float measureText = dayTextPaint.measureText(s);
				float x = rect.left;
				// The number is centered horizontally by offsetting half the leftover width, e.g.
				// a 100 px cell with 20 px of text starts 40 px in.
				canvas.drawText(s, x + (rect.width() - measureText) / 2, rect.top + textBaseline, dayTextPaint);
				return true;
			}

			@Override
			public boolean onDrawWeekHeader(Canvas canvas, RectF rect) {
				String[] weekDays = new String[] {"日", "一", "二", "三", "四", "五", "六"};
				// The header is split into 7 equal columns starting with Sunday, e.g. a 700 px
				// wide rect gives 100 px columns, each label centered in its own.
				float dayWidth = rect.width() / weekDays.length;
				for (int i = 0; i < weekDays.length; i++) {
					float left = i * dayWidth + (dayWidth - weekPaint.measureText(weekDays[i])) / 2;
					// The baseline sits half the text size below the vertical middle of the
					// header, roughly centering the glyphs.
					float textY = (rect.height() + weekPaint.getTextSize()) / 2;
					weekPaint.setColor(Color.parseColor("#333333"));
					canvas.drawText(weekDays[i], left, textY, weekPaint);
				}
				return true;
			}

			@Override
			public boolean drawDividers() {
				return false;
			}

			@Override
			public float getHeaderHeight() {
				// The week header is 44 dp high.
				return 44f * AppContext.getInstance().getDensity();
			}
		});
		calendarFragment.setOnDateSelectedListener(new OnDateSelectedListener() {

			@Override
			public void onDateChanged(Calendar newDate) {
				// Month labels: newDate is moved to its month's last day, one month back for the
				// left label and then two forward for the right one. Calendar.MONTH is 0-based,
				// hence the +1. From March this shows "2月" and "4月".
				newDate.set(Calendar.DAY_OF_MONTH, newDate.getActualMaximum(Calendar.DAY_OF_MONTH));
				selectedMonth = DateUtils.format(newDate.getTimeInMillis(),"yyyy-MM");

				newDate.add(Calendar.MONTH, -1);
				lastMonthView.setText(newDate.get(Calendar.MONTH) + 1 + "月");
				newDate.add(Calendar.MONTH, 2);
				nextMonthView.setText(newDate.get(Calendar.MONTH) + 1 + "月");
			}

			@Override
			public boolean onDateSelected(Calendar date, boolean userInvoked) {
				if (userInvoked) {
					// Only user taps change anything, and dates after the server's current time
					// are refused with a toast.
					if (date.getTimeInMillis() > AppSession.getInstance().getServerTime()) {
						ToastUtil.show("不能选择今天之后的每日一报");
					} else {
						// targetDate must be set before refreshData and loadTurnoverData run,
						// since both use it for the new request.
						targetDate = DateUtils.format(date.getTimeInMillis(),"yyyy-MM-dd");
						getHeadBar().setSecondTitleText(DateUtils.format(date.getTimeInMillis(),"MM月dd日"));
						toggleCalendar();
						calendarFragment.refresh();
						listFragment.refreshData(targetDate, selectedTab);
						if (TextUtils.equals("RB01", reportCode)) {
							loadTurnoverData();
						}
					}
				}

				// Returning userInvoked accepts the selection only for user taps, including future
				// dates the branch above refused.
				return userInvoked;
			}

			@Override
			public boolean onDatePreselected(Calendar date, boolean preSelected) {
				return false;
			}
		});
	}

	/**
	 * Flips the title's selected state and the overlay's visibility together; they stay in step as
	 * long as every other path that hides the overlay also clears the selection.
	 */
	public void toggleCalendar() {
		getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		if (calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
		} else {
			calendarLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(int scrollingDistance) {
		// Once the scroll distance reaches the in-content tab bar's top, the copy bar is shown
		// with the tab that matches selectedTab.
		if (scrollingDistance >= headTop) {
			multiTab2Layout.setVisibility(View.VISIBLE);
			if (selectedTab == 1) {
				area2Tab.setTextColor(getResources().getColor(R.color.defaultRed));
				brand2Tab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
				area2Line.setVisibility(View.VISIBLE);
				brand2Line.setVisibility(View.GONE);
			} else {
				brand2Tab.setTextColor(getResources().getColor(R.color.defaultRed));
				area2Tab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
				brand2Line.setVisibility(View.VISIBLE);
				area2Line.setVisibility(View.GONE);
			}
		}
		else if (scrollingDistance <= headTop + headHeight) {
			multiTab2Layout.setVisibility(View.GONE);
		}
	}

	// 多门店，查看门店日报
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 41 is the request code used by the store chooser opened from the head bar's right
		// button.
		if (requestCode == 41 && resultCode == RESULT_OK) {
			// A missing id list shows a toast instead of opening the per-store report.
			List<String> storeIds = data.getStringArrayListExtra("selectIds");
			if (storeIds != null) {
				Intent intent = new Intent(this, CheckDailyReportByStoreActivity.class);
				// The title is prefixed with the store count, e.g. 3 ids give "3个门店" followed by
				// titleText.
				intent.putExtra("title", storeIds.size() + "个门店" + titleText);
				intent.putExtra("reportName", titleText);
				intent.putExtra("code", reportCode);
				intent.putExtra("ids", JsonUtil.toJson(storeIds));
				intent.putExtra("selectDay", targetDate);
				intent.putExtra("isExperience", isExperience);
				intent.putExtra("fromNoDataActivity", fromNoDataActivity);
				jumpToActivity(intent);
			} else {
				ToastUtil.show("门店选择不能为空");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open calendar; only a second press leaves.
		if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		} else {
			destroyCurrentActivity();
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the month navigation, the overlay background, both compare buttons
		// and all four tabs, dispatching by view identity.
		if (v == lastMonthView) {
			calendarFragment.scrollToPrevious();
		} else if (v == nextMonthView) {
			calendarFragment.scrollToNext();
		} else if (v == todayView) {
			long l = AppSession.getInstance().getServerTime();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(l);
			calendarFragment.setDate(cal);
		} else if (v == calendarLayout) {
			// Tapping outside the calendar hides the overlay and toggles the title state, which
			// assumes the title was selected while the overlay was open.
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		} else if (v == monthCompareButton) {
			Intent intent = new Intent(CheckDailyReportByGroupActivity.this, DailyReportCompareWithLastMonthActivity.class);
			// Both compare screens get only the month part of targetDate as "yyyy-MM".
			intent.putExtra("month", DateUtils.convert(targetDate, "yyyy-MM-dd", "yyyy-MM"));
			intent.putExtra("isExperience", isExperience);
			intent.putExtra("fromNoDataActivity", fromNoDataActivity);
			jumpToActivity(intent);
		} else if (v == storesCompareButton) {
			Intent intent = new Intent(CheckDailyReportByGroupActivity.this, DailyReportCompareActivity.class);
			intent.putExtra("month", DateUtils.convert(targetDate, "yyyy-MM-dd", "yyyy-MM"));
			intent.putExtra("isExperience", isExperience);
			intent.putExtra("fromNoDataActivity", fromNoDataActivity);
			jumpToActivity(intent);
		} else if (v == areaTab) {
			areaTab.setTextColor(getResources().getColor(R.color.defaultRed));
			brandTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			areaLine.setVisibility(View.VISIBLE);
			brandLine.setVisibility(View.GONE);
			area2Tab.setTextColor(getResources().getColor(R.color.defaultRed));
			brand2Tab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			area2Line.setVisibility(View.VISIBLE);
			brand2Line.setVisibility(View.GONE);
			selectedTab = 1;
			listFragment.refreshData(targetDate, selectedTab);
		} else if (v == brandTab) {
			brandTab.setTextColor(getResources().getColor(R.color.defaultRed));
			areaTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			brandLine.setVisibility(View.VISIBLE);
			areaLine.setVisibility(View.GONE);
			brand2Tab.setTextColor(getResources().getColor(R.color.defaultRed));
			area2Tab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			brand2Line.setVisibility(View.VISIBLE);
			area2Line.setVisibility(View.GONE);
			selectedTab = 2;
			listFragment.refreshData(targetDate, selectedTab);
		}
		else if (v == area2Tab) {
			areaTab.setTextColor(getResources().getColor(R.color.defaultRed));
			brandTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			areaLine.setVisibility(View.VISIBLE);
			brandLine.setVisibility(View.GONE);
			area2Tab.setTextColor(getResources().getColor(R.color.defaultRed));
			brand2Tab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			area2Line.setVisibility(View.VISIBLE);
			brand2Line.setVisibility(View.GONE);
			selectedTab = 1;
			listFragment.refreshData(targetDate, selectedTab);
		} else if (v == brand2Tab) {
			brandTab.setTextColor(getResources().getColor(R.color.defaultRed));
			areaTab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			brandLine.setVisibility(View.VISIBLE);
			areaLine.setVisibility(View.GONE);
			brand2Tab.setTextColor(getResources().getColor(R.color.defaultRed));
			area2Tab.setTextColor(getResources().getColor(R.color.defaultTextColor_66));
			brand2Line.setVisibility(View.VISIBLE);
			area2Line.setVisibility(View.GONE);
			selectedTab = 2;
			listFragment.refreshData(targetDate, selectedTab);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The calendar is closed whenever the screen stops, so it is never open when the user
		// comes back.
		calendarLayout.setVisibility(View.GONE);
		getHeadBar().getTitleView().setSelected(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// headTop is measured again on focus because the layout position is known only after the
		// first layout.
		if (hasFocus) {
			headTop = multiTabLayout.getTop();
			scrollViewTop = scrollView.getTop();
		}
	}

	/**
	 * Draws the text in the ring's center: the completed percentage with a large integer part and
	 * a smaller remainder, "已完成：" above it, and below it the share of the month elapsed as "应完成：".
	 */
	private class ProgressLabelDrawer implements DrawListener {

		private TurnoverItem turnover;
		private Paint paint;
		private int currentDay;
		private int daysInMonth;

		public ProgressLabelDrawer(TurnoverItem turnover, int currentDay, int daysInMonth) {
			this.turnover = turnover;
			this.currentDay = currentDay;
			this.daysInMonth = daysInMonth;
			paint = new Paint();
			paint.setStrokeWidth(0);
			paint.setAntiAlias(true);
		}

		@Override
		public void draw(Canvas canvas, float centerX, float centerY) {
			// Built from Float string conversion: 0.8 × 100 gives "80.0%", split at the decimal
			// point into a large "80" and a small ".0%". A target of zero or less shows "100.0%".
			String percent = (turnover.TargetValue > 0 ? (turnover.CurMonthValue / turnover.TargetValue) : 1) * 100 + "%";
			int index = percent.indexOf(".");
			// Without a decimal point only the final "%" is drawn small.
			if (index < 0)
				index = percent.length() - 1;
			float textSize = AppContext.getInstance().getDensity() * 24;
			float smallTextSize = (AppContext.getInstance().getDensity() * 16);
			paint.setTextSize(textSize);
			float digitWidth = paint.measureText(percent.substring(0, index));
			paint.setTextSize(smallTextSize);
			float unitWidth = paint.measureText(percent.substring(index));
			// The two parts are measured at their own sizes so their combined width can be
			// centered on centerX.
			float left = centerX - (digitWidth + unitWidth) / 2;
			paint.setColor(getResources().getColor(R.color.defaultRed));
			paint.setTextSize(textSize);
			// Both parts share one baseline, half the large text size below the center.
			canvas.drawText(percent.substring(0, index), left, centerY + textSize / 2, paint);
			paint.setTextSize(smallTextSize);
			canvas.drawText(percent.substring(index), left + digitWidth, centerY + textSize / 2, paint);
			paint.setTextSize(AppContext.getInstance().getDensity() * 10);
			paint.setColor(getResources().getColor(R.color.defaultTextColor_99));
			float completeTextWidth = paint.measureText("已完成：");
			canvas.drawText("已完成：", centerX - completeTextWidth / 2, centerY - textSize / 2 - AppContext.getInstance().getDensity() * 5, paint);
			paint.setColor(getResources().getColor(R.color.defaultTextColor_33));
			// The expected share is the day of the month over days in the month, e.g. day 15 of 30
			// gives 15 × 100 / 30 = 50, formatted by ChartNumberFormatter.
			String duePercent = "应完成：" + ChartNumberFormatter.format((float) currentDay * 100 / (float) daysInMonth, 3) + "%";
			canvas.drawText(duePercent, centerX - paint.measureText(duePercent) / 2, centerY + textSize / 2 + AppContext.getInstance().getDensity() * 8 + paint.getTextSize(), paint);
		}

	}
}
