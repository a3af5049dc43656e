/*
 * Shows a daily report for one date on an Android screen. It hosts a detail fragment that loads
 * the report grouped by region or by brand, and, only when the report code equals "RB01", it
 * fetches turnover totals and draws them in a circle chart. The date starts from the intent and
 * changes when a current-month day is picked in a drop-down calendar; a pick reloads both the
 * fragment and the turnover. Two tab bars stay in step: the inline one drives reloading, and a
 * pinned copy appears once the scroll passes the inline bar. A "more" menu opens a store picker
 * (request 41, whose result opens a per-store report screen), asks the server to export, or picks
 * contacts (request 121, whose result sends a report message to each one).
 */
package com.tormerex.cloud.module.report.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.report.DailyReportStoreInfo;
import com.tormerex.cloud.bean.report.TurnoverItem;
import com.tormerex.cloud.im.ShareToContactsActivity;
import com.tormerex.cloud.im.attachment.EveryDayReportAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.report.compare.CheckDailyReportDetailFragment;
import com.tormerex.cloud.module.report.format.ReportValueUtils;
import com.tormerex.cloud.module.report.view.CircleView;
import com.tormerex.cloud.module.report.view.VerticalScrollView;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckDailyReportByGroupActivity extends BaseActivity implements OnClickListener, VerticalScrollView.ScrollListener {

	/**
	 * All three come from intent extras; targetDate uses "yyyy-MM-dd", is replaced on each
	 * accepted calendar pick, and is sent with every request and forwarded screen.
	 */
	private String title;
	private String code;
	private String targetDate;

	private View experienceHeadView;
	private TextView experienceExitView;
	/**
	 * When set, requests carry IsDemo=1, the experience banner is shown, and the flag is passed on
	 * to every launched screen and the fragment.
	 */
	private boolean isExperience;
	/**
	 * Decides which screen the experience exit button opens, and is forwarded like isExperience.
	 */
	private boolean fromNoDataActivity;

	private CheckDailyReportDetailFragment detailFragment;
	private TextView lastMonthView, nextMonthView, todayView;
	private View calendarLayout;
	private CalendarView calendarView;
	/**
	 * Server-time "today", fixed at creation; each calendar cell compares its own date string
	 * against it to colour today's number.
	 */
	private String todayDate;
	/**
	 * Only forwarded to the detail fragment's arguments.
	 */
	private boolean isHideRemind = false;

	// 营业额圆形图
	private CircleView circleView;
	private TextView todayTurnoverView;
	private TextView todayTurnoverInfoView;

	// 按钮
	private AppCompatButton monthCompareButton;
	private AppCompatButton storesCompareButton;
	private String currentMonth;

	// 滚动相关
	private VerticalScrollView scrollView;
	private FrameLayout circleLayout;
	private LinearLayout tabLayout;
	private View lineView;
	/**
	 * tabView sits in the scrolling content and triggers loading; tabView2 only mirrors it, and
	 * tabView mirrors it back.
	 */
	private TabLayout tabView;
	private TabLayout tabView2;
	/**
	 * headTop and headHeight are the inline tab bar's position and size, read by onScroll to
	 * decide when to show the pinned tab layout.
	 */
	private int headTop, headHeight, scrollTop;

	/**
	 * Derived as selected tab position + 1 and passed to the fragment's loadData.
	 */
	private int viewType = 1;// 1按区域，2按品牌

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before initHeadBar and initViews because the head bar shows title
		// and targetDate and the fragment arguments copy every flag.
		setContentView(R.layout.report_activity_check_daily_report_by_group);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		code = intent.getStringExtra("code");
		targetDate = intent.getStringExtra("targetDate");
		isExperience = intent.getBooleanExtra("isExperience", false);
		fromNoDataActivity = intent.getBooleanExtra("fromNoDataActivity", false);
		isHideRemind = intent.getBooleanExtra("isHideRemind", false);
		// Uses server time rather than the device clock, so "today" matches the server's dates.
		todayDate = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
		initHeadBar();
		initViews();
		// The circle layout and its divider are made visible only inside the turnover callback, so
		// other report codes never show the chart.
		if (TextUtils.equals("RB01",code)) {
			loadTurnoverData();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Positions are re-read once the window has focus, when layout has settled.
		if (hasFocus) {
			headTop = tabView.getTop();
			scrollTop = scrollView.getTop();
		}
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	private void initViews() {
		circleView = (CircleView) findViewById(R.id.circleView);
		lineView = findViewById(R.id.line);
		storesCompareButton = (AppCompatButton) findViewById(R.id.stores_compare);
		monthCompareButton = (AppCompatButton) findViewById(R.id.month_compare);
		todayTurnoverView = (TextView) findViewById(R.id.tv_today_turnover);
		todayTurnoverInfoView = (TextView) findViewById(R.id.tv_today_turnover_info);
		calendarLayout = findViewById(R.id.calendarLayout);
		scrollView = (VerticalScrollView) findViewById(R.id.scrollView);
		circleLayout = (FrameLayout) findViewById(R.id.fl_circle);
		tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
		tabView = (TabLayout) findViewById(R.id.tabView);
		tabView.addTab(tabView.newTab().setText("按区域展示"));
		tabView.addTab(tabView.newTab().setText("按品牌展示"));
		tabView2 = (TabLayout) findViewById(R.id.tabView2);
		tabView2.addTab(tabView2.newTab().setText("按区域展示"));
		tabView2.addTab(tabView2.newTab().setText("按品牌展示"));
		// Selecting here mirrors the choice into tabView2 and schedules a fragment reload with a
		// 300 delay through post; tabView2's mirror back does not loop, because selecting an
		// already-selected tab fires onTabReselected, which does nothing.
		tabView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				tabView2.getTabAt(tab.getPosition()).select();
				viewType = tab.getPosition() + 1;
				post(new Runnable() {
					@Override
					public void run() {
						detailFragment.loadData(targetDate, viewType);
					}
				}, 300);
			}
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		tabView2.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// A tap on the pinned bar is routed into tabView, so the reload runs only from
				// tabView's listener.
				tabView.getTabAt(tab.getPosition()).select();
			}
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// Reuses an existing fragment instance, but its arguments are always rebuilt from the
		// current fields before it is added to ll_contenter.
		if (detailFragment == null) {
			detailFragment = new CheckDailyReportDetailFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		bundle.putString("reportName", title);
		bundle.putString("targetDate", targetDate);
		bundle.putBoolean("isExperience", isExperience);
		bundle.putBoolean("fromNoDataActivity", fromNoDataActivity);
		bundle.putBoolean("isHideRemind", isHideRemind);
		detailFragment.setArguments(bundle);
		addFragment(R.id.ll_contenter, detailFragment);
		initCalendar();
		monthCompareButton.setOnClickListener(this);
		storesCompareButton.setOnClickListener(this);

		scrollView.setOnScrollListener(this);
		// This listener is never removed, so headTop and headHeight are refreshed on every layout
		// pass, for example after the circle layout becomes visible and pushes the tabs down.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				headTop = tabView.getTop();
				headHeight = tabView.getHeight();
				LogManager.debug("=======headTop======" + headTop);
				LogManager.debug("=======headHeight======" + headHeight);
			}
		});
	}

	/** 营业额 */
	private void loadTurnoverData() {
		// Requests the month-to-date, daily and target turnover for targetDate and fills the
		// circle chart and the two text lines from the result.
		final RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		params.put("targetDate", targetDate);
		// An empty tenant list is sent as-is.
		params.put("targetTenantIds", "");
		HttpUtil.request(this, "mDailyReport/GetTenantTurnoverTotalData", params, new ObjectResponseHandler(TurnoverItem.class) {
			@Override
			protected void handStart() {
			}
			public void handleResult(TurnoverItem turnover) {
				// A null result leaves the chart hidden and the texts unchanged.
				if (turnover != null) {
					circleLayout.setVisibility(View.VISIBLE);
					lineView.setVisibility(View.VISIBLE);
					float dayValue = turnover.CurDayValue;
					float monthValue = turnover.CurMonthValue;
					float targetValue = turnover.TargetValue;
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(DateUtil.parseToMillis(targetDate, "yyyy-MM-dd"));
					int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					// Days left after the target day, e.g. day 20 of a 30-day month gives days =
					// 10, and the last day of a month gives 0.
					int days = maxDays - calendar.get(Calendar.DAY_OF_MONTH);
					circleView.setDrawListener(new TurnoverCircleDrawer(turnover,calendar.get(Calendar.DAY_OF_MONTH),maxDays));
					// Progress is the month's share of target in percent: 80 of 100 gives 80,
					// drawn red on a grey ring; 150 of 100 gives 150, so the ring turns red and
					// the darker arc shows the excess lap, 50.
					if (targetValue != 0) {
						float progress = monthValue / targetValue * 100;
						if (progress <= 100) {
							circleView.setCricleColor(Color.parseColor("#D1D1D1"));
							circleView.setCricleProgressColor(Color.parseColor("#f96268"));
							circleView.setProgress(progress);
						} else {
							circleView.setCricleColor(Color.parseColor("#f96268"));
							circleView.setCricleProgressColor(Color.parseColor("#c31f26"));
							circleView.setProgress(progress - 100);
						}
						circleView.setFullCircle(false);
						AmountFormatter.format(progress, 2);
					} else {
						circleView.setCricleColor(Color.parseColor("#D1D1D1"));
						circleView.setCricleProgressColor(Color.parseColor("#f96268"));
						circleView.setProgress(100);
						circleView.setFullCircle(true);
					}
					String[] monthValueArr = ReportValueUtils.splitMoneyUnit(monthValue);
					String[] targetValueArr = ReportValueUtils.splitMoneyUnit(targetValue);
					String[] dayValueArr = ReportValueUtils.splitMoneyUnit(dayValue);
					circleView.setMax(100);
					circleView.setLBtext(monthValueArr[0] + monthValueArr[1]);
					circleView.setRBtext(targetValueArr[0] + targetValueArr[1]);
					circleView.setLTtext("本月营业额");
					circleView.setRTtext("目标营业额");
					todayTurnoverView.setText("今日:" + dayValueArr[0] + dayValueArr[1]);
					SpannableString rate = null;
					// The per-day requirement line appears only while the month is short of
					// target; otherwise rate stays null and setText clears the text.
					if(turnover.TargetValue > turnover.CurMonthValue){
						// On the last day there is no day left to divide by, so the whole
						// shortfall is shown as the daily need.
						if(days <= 0){
							rate = new SpannableString("剩余" + days + "天，每日需完成" + AmountFormatter.format(turnover.TargetValue - turnover.CurMonthValue, 2) + turnover.Unit);
						}else{
							rate = new SpannableString("剩余" + days + "天，每日需完成" + AmountFormatter.format((turnover.TargetValue - turnover.CurMonthValue)/days, 2) + turnover.Unit);
						}
						// "剩余" is two characters, so the day count starts at index 2 and ends at 3
						// for one digit or 4 for two. "天，每日需完成" adds seven more, so the amount
						// starts at 10 or 11 and runs up to the unit suffix.
						rate.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultRed)),2, days < 10 ? 3 : 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						rate.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultRed)),days >= 10 ? 11 : 10 , (rate.length()-turnover.Unit.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					todayTurnoverInfoView.setText(rate);
				}
			}
			@Override
			protected void handFinish() {
			}
			@Override
			public void onSuccess(Object result) {
				handleResult((TurnoverItem) result);
			}
		});
	}

	/**
	 * Sends the export request for this code and date and toasts whatever string the server
	 * returns.
	 */
	private void exportReport() {
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		params.put("code", code);
		params.put("targetDate", targetDate);
		HttpUtil.request(mContext, "mDailyReport/ExportDailyReport", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String result) {
				ToastUtil.show(result);
			}
		});
	}

	/**
	 * Opens the contact picker with request code 121; handleShareResult sends the report once
	 * contacts come back.
	 */
	private void forwardReport() {
		Intent intent = new Intent(this, ShareToContactsActivity.class);
		ShareConfig shareConfig = ShareConfig.build("发送给");
		intent.putExtra("shareConfig", shareConfig);
		intent.putExtra("isShowPosition", true);
		jumpToActivityForResult(intent, getCustomTheme(), 121);
	}

	/*****************************************************************************
	 * 初始化
	 ****************************************************************************/
	private void initHeadBar() {
		// The experience banner is always inflated and only its visibility depends on
		// isExperience.
		experienceHeadView = addTopView(R.layout.report_experience_head);
		experienceExitView = (TextView) experienceHeadView.findViewById(R.id.experience_exit);
		if (isExperience) {
			experienceHeadView.setVisibility(View.VISIBLE);
			// setStatusBarColor exists only from Lollipop on, so older devices keep their default
			// status bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setLightStatusBar(getWindow(), true);
			}
		} else {
			experienceHeadView.setVisibility(View.GONE);
		}
		experienceExitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen, then opens the no-data screen if we came from there, the
				// multi-tenant main screen if the login is multi-tenant, or the single-store main
				// screen otherwise.
				destroyCurrentActivity();
				if (fromNoDataActivity) {
					jumpToActivity(DailyReportNoDataActivity.class);
				} else if (App.getInstance().getLoginInfo().IsMultiTenant()) {
					jumpToActivity(DailyReportMultipleMainActivity.class);
				} else {
					jumpToActivity(DailyReportMain4SimpleStoreActivity.class);
				}
			}
		});
		getHeadBar().applyCustomTheme(CustomTheme.RED);
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("更多");

		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index order must match the item array below: 0 choose stores, 1
						// export, 2 forward.
						switch (which) {
						case 0:
							// The picker gets this report code as a one-element JSON list and a
							// limit of 5 stores; its result arrives in onActivityResult under
							// request code 41.
							Intent intent = new Intent(CheckDailyReportByGroupActivity.this, DailyReportStoreChoosePortraitActivity.class);
							List<String> reportCodes = new ArrayList<String>();
							reportCodes.add(code);
							intent.putExtra("reportCode", JsonUtils.toJson(reportCodes));
							intent.putExtra("requestIds", false);
							intent.putExtra("codeType", 1);
							intent.putExtra("maxCount", 5);
							intent.putExtra("isExperience", isExperience);
							intent.putExtra("fromNoDataActivity", fromNoDataActivity);
							jumpToActivityForResult(intent, CustomTheme.RED, 41);
							break;
						case 1:
							exportReport();
							break;
						case 2:
							LogManager.warn("转发");
							forwardReport();
							break;
						default:
							break;
						}
					}
				};
				DialogBuilderFactory.createBuilder(mContext).setTitle("更多").setItems(new String[] { "选择门店", "生成报表", "转发" }, listener).setNegativeButton("取消", null).show();
			}
		});
		getHeadBar().setTitleText(title);
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setViewTextColor(3, getResources().getColor(R.color.defaultTextColor_66));
		// The subtitle shows targetDate as "MM月dd日", and tapping the title toggles the calendar.
		getHeadBar().setSecondTitleText(DateUtil.convertDateFormat(targetDate, "yyyy-MM-dd", "MM月dd日"));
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
				// Back from the head bar closes an open calendar first, matching onBackPressed.
				if(calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE){
					calendarLayout.setVisibility(View.GONE);
					getHeadBar().getTitleView().setSelected(false);
				}else{
					destroyCurrentActivity();
				}
			}
		});
	}

	private void initCalendar() {
		((LinearLayout) findViewById(R.id.ll_calendar)).setBackgroundDrawable(new BubbleDrawable2(mContext));
		lastMonthView = (TextView) findViewById(R.id.lastView);
		todayView = (TextView) findViewById(R.id.todayView);
		nextMonthView = (TextView) findViewById(R.id.nextView);

		// These three listeners are replaced by the anonymous ones set below, which do the same as
		// onClick's branches; only the calendarLayout listener still routes to onClick.
		lastMonthView.setOnClickListener(this);
		nextMonthView.setOnClickListener(this);
		todayView.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);

		calendarView = (CalendarView) findViewById(R.id.calendarView);
		// Twelve density-independent pixels in screen pixels; twice this value is the band at the
		// top of each cell in which the day number is centred.
		final float padding = 12 * App.getInstance().getScreenDensity();
		final int blueColor = getResources().getColor(R.color.defaultBlue);
		// 初始化日期相关画笔
		final Paint dayPaint = new Paint();
		dayPaint.setTextSize(18 * App.getInstance().getScreenDensity());
		dayPaint.setAntiAlias(true);

		// 日期相关画笔
		final Paint selectedDayPaint = new Paint();
		selectedDayPaint.setTextSize(18 * App.getInstance().getScreenDensity());
		selectedDayPaint.setAntiAlias(true);
		selectedDayPaint.setColor(blueColor);

		// 绘制星期
		final Paint weekPaint = new Paint();
		weekPaint.setTextSize(17 * App.getInstance().getScreenDensity());
		weekPaint.setAntiAlias(true);
		weekPaint.setColor(Color.BLACK);

		// 绘制方块背景的画笔
		final Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);

		// 绘制标记
		final Paint markPainnt = new Paint();
		markPainnt.setColor(Color.parseColor("#dddddd"));
		markPainnt.setStrokeWidth(2);
		markPainnt.setStyle(Style.FILL);

		// 初始化日期相关画笔
		final Paint smallTextPaint = new Paint();
		smallTextPaint.setTextSize(10 * App.getInstance().getScreenDensity());
		smallTextPaint.setAntiAlias(true);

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
				long serverTime = TimeManager.getInstance().getServerTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(serverTime);
				calendarView.setMonth(calendar);
			}
		});
		final Paint tempPaint = new Paint();
		tempPaint.setAntiAlias(true);
		tempPaint.setColor(blueColor);
		tempPaint.setStyle(Style.FILL);
		tempPaint.setStrokeWidth(2 * App.getInstance().getScreenDensity());
		calendarView.setDrawListener(new CalendarView.DrawListener() {
			@Override
			public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF rect, boolean isCurrentMonth, boolean mark) {
				// Each cell is first cleared to white so that numbers from an earlier frame do not
				// show through.
				canvas.drawRect(rect, backgroundPaint);
				String day = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
				String month = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
				// 绘制日期
				int dayInt = calendar.get(Calendar.DATE);

				FontMetrics cellDetailPaintMetrics = dayPaint.getFontMetrics();
				// 居上,并测量内容高度，也就是「26」的text高度 (半个cell减去标题字体的高度，除以2)
				float textY = (padding * 2 - cellDetailPaintMetrics.bottom + cellDetailPaintMetrics.top) / 2 - cellDetailPaintMetrics.top;

				String dayStr = String.valueOf(dayInt);

				// Days in the shown month are dark, except today, which is red; spill-over days
				// from neighbouring months are grey.
				if (isCurrentMonth) {
					dayPaint.setColor(Color.parseColor(TextUtils.equals(todayDate, day) ? "#f96268" : "#333333"));
				} else {
					dayPaint.setColor(Color.parseColor("#999999"));
				}
				// 绘制日期
				canvas.drawText(dayStr, rect.left + (rect.width() - dayPaint.measureText(dayStr)) / 2, rect.top + textY, dayPaint);

				return true;
			}

			@Override
			public boolean showLine() {
				return false;
			}

			@Override
			public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weekDay) {
				// Splits the header width evenly among the labels, centres each label in its slot,
				// and puts the baseline near vertical centre using the text size.
				float cellWidth = rect.width() / weekDay.length;
				for (int i = 0; i < weekDay.length; i++) {
					float x = cellWidth * i + (cellWidth - weekPaint.measureText(weekDay[i])) / 2;
					float y = (rect.height() + weekPaint.getTextSize()) / 2;
					weekPaint.setColor(Color.parseColor("#333333"));
					canvas.drawText(weekDay[i], x, y, weekPaint);
				}
				return true;
			}

			@Override
			public float getWeekHeight() {
				// A 44-density-pixel week header.
				return 44 * App.getInstance().getScreenDensity();
			}
		});

		calendarView.setCalendarListener(new CalendarView.CalendarListener() {
			@Override
			public void onMonthShow(Calendar calendar) {
				// Neighbour labels come from stepping this calendar back one month and then
				// forward two; MONTH is zero-based, hence the + 1. Showing March, for example,
				// labels "2月" and "4月".
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				currentMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
				calendar.add(Calendar.MONTH, -1);
				lastMonthView.setText((calendar.get(Calendar.MONTH) + 1) + "月");
				calendar.add(Calendar.MONTH, 2);
				nextMonthView.setText((calendar.get(Calendar.MONTH) + 1) + "月");
			}

			@Override
			public boolean onDayLongClick(Calendar calendar, boolean isCurrentMonth) {
				return false;
			}

			@Override
			public boolean onDayClick(Calendar calendar, boolean isCurrentMonth) {
				// Only days of the shown month respond, and days later than server time are
				// rejected with a toast.
				if (isCurrentMonth) {
					if(calendar.getTimeInMillis() > TimeManager.getInstance().getServerTime()){
						ToastUtil.show("不能选择今天之后的每日一报");
					}else{
						// An accepted day updates targetDate and the subtitle, closes the
						// calendar, and reloads the fragment with the current viewType plus the
						// turnover for "RB01".
						targetDate = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
						getHeadBar().setSecondTitleText(DateUtil.formatTime(calendar.getTimeInMillis(), "MM月dd日"));
						toggleCalendar();
						calendarView.refresh();
						detailFragment.loadData(targetDate, viewType);
						if (TextUtils.equals("RB01",code)) {
							loadTurnoverData();
						}
					}
				}
				return isCurrentMonth;
			}

		});
	}

	/** 切换日历的显示与隐藏 */
	public void toggleCalendar() {
		// The title's selected state is flipped alongside the visibility, so both stay in step
		// only if they were in step before.
		getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		if (calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
		} else {
			calendarLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(int scrollY) {
        // The pinned tab layout shows once the scroll reaches the inline bar's top and is hidden
        // below that.
        if(scrollY >= headTop){
			tabLayout.setVisibility(View.VISIBLE);
		}else if(scrollY > headTop + headHeight){
			return;
		}else{
			tabLayout.setVisibility(View.GONE);
		}
	}

	/*****************************************************************************
	 * 事件监听
	 ****************************************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A successful store pick opens the per-store report; any other result goes to
		// handleShareResult, which ignores everything but request code 121 with RESULT_OK.
		if (requestCode == 41 && resultCode == Activity.RESULT_OK) {
			List<DailyReportStoreInfo> selectStores = (List<DailyReportStoreInfo>) intent.getSerializableExtra("selectStores");
			if (selectStores != null && selectStores.size() > 0) {
				Intent mIntent = new Intent(this, CheckDailyReportByStoreActivity.class);
				// One store gives "<name>门店<title>", and several give "<count>个门店<title>".
				mIntent.putExtra("title", selectStores.size() == 1 ? selectStores.get(0).TenantName + "门店" + title : selectStores.size() + "个门店" + title);
				List<String> ids = new ArrayList<String>();
				for (DailyReportStoreInfo store : selectStores) {
					ids.add(store.TenantId);
				}
				mIntent.putExtra("reportName", title);
				mIntent.putExtra("code", code);
				mIntent.putExtra("ids", JsonUtils.toJson(ids));
				mIntent.putExtra("selectDay", targetDate);
				mIntent.putExtra("isExperience", isExperience);
				mIntent.putExtra("fromNoDataActivity", fromNoDataActivity);
				jumpToActivity(mIntent);
			} else {
				ToastUtil.show("门店选择不能为空");
			}
		}else{
			handleShareResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Builds one report attachment from the login's tenant and id plus the current code, title and
	 * date, then sends it to each picked recent contact.
	 */
	private void handleShareResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == 121) {
				String code = this.code;
				String title = this.title;
				String stroeId = App.getInstance().getLoginInfo().TenantId;
				String brandId = App.getInstance().getLoginInfo().Id;
				String date = DateUtil.convertDateFormat(targetDate, "yyyy-MM-dd", "yyyy-MM-dd");
				EveryDayReportAttachment mEveryDayReportAttachment = new EveryDayReportAttachment(title, code, date, stroeId, brandId, fromNoDataActivity, isExperience);
				List<ShareRecent> results = (List<ShareRecent>) data.getSerializableExtra("recents");
				// A null list sends nothing and shows no toast; the toast is shown once after all
				// sends.
				if (results != null) {
					for (ShareRecent recent : results) {
						NIMTool.sendEveryDayReportAttachmentMessage(recent.account, recent.sessionType, mEveryDayReportAttachment);
					}
					ToastUtil.show("消息已发送");
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// An open calendar swallows the first back press instead of closing the screen.
		if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
		} else {
			destroyCurrentActivity();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == lastMonthView) {
			calendarView.animateToPrevious();
		} else if (v == nextMonthView) {
			calendarView.animateToNext();
		} else if (v == todayView) {
			long serverTime = TimeManager.getInstance().getServerTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(serverTime);
			calendarView.setMonth(calendar);
		} else if (v == calendarLayout) {
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		} else {
			// Both compare screens receive only the month of targetDate as "yyyy-MM", plus the two
			// flags.
			if (v == monthCompareButton) {
				Intent intent = new Intent(CheckDailyReportByGroupActivity.this, DailyReportCompareWithLastMonthActivity.class);
				intent.putExtra("month", DateUtil.convertDateFormat(targetDate, "yyyy-MM-dd", "yyyy-MM"));
				intent.putExtra("isExperience", isExperience);
				intent.putExtra("fromNoDataActivity", fromNoDataActivity);
				jumpToActivity(intent);
			} else if (v == storesCompareButton) {
				Intent intent = new Intent(CheckDailyReportByGroupActivity.this, DailyReportCompareActivity.class);
				intent.putExtra("month", DateUtil.convertDateFormat(targetDate, "yyyy-MM-dd", "yyyy-MM"));
				intent.putExtra("isExperience", isExperience);
				intent.putExtra("fromNoDataActivity", fromNoDataActivity);
				jumpToActivity(intent);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen always collapses the calendar, so it is closed on return.
		calendarLayout.setVisibility(View.GONE);
		getHeadBar().getTitleView().setSelected(false);
	}

	/*****************************************************************************
	 * 绘制营业额圆形图
	 ****************************************************************************/

	private class TurnoverCircleDrawer implements CircleView.DrawListener {

		/**
		 * Draws the percentage and labels in the circle's centre for one turnover result; day and
		 * daysInMonth are fixed when it is created in loadTurnoverData.
		 */
		private TurnoverItem item;
		private int day;
		private int daysInMonth;
		private Paint paint;

		public TurnoverCircleDrawer(TurnoverItem item,int day,int daysInMonth) {
			this.item = item;
			this.day = day;
			this.daysInMonth = daysInMonth;
			this.paint = new Paint();
			paint.setStrokeWidth(0);
			paint.setAntiAlias(true);
		}

		@Override
		public void drawOverlay(Canvas canvas, float cx, float cy) {
			// A non-positive target counts as complete, so the text reads 100 percent.
			float progress = item.TargetValue > 0 ? item.CurMonthValue / item.TargetValue : 1;
			String text = AmountFormatter.format(progress * 100,2) + "%";
			// The text is split at the decimal point, so formatted text such as "83.33%" draws
			// "83" large and ".33%" small; without a point only "%" is small.
			int index = text.indexOf(".");
			if (index < 0) {
				index = text.length() - 1;
			}
			float bigSize = App.getInstance().getScreenDensity() * 24;
			float smallSize = App.getInstance().getScreenDensity() * 16;
			paint.setTextSize(bigSize);
			float firstLength = paint.measureText(text.substring(0, index));
			paint.setTextSize(smallSize);
			float secondLength = paint.measureText(text.substring(index));
			// Both parts are measured first so that together they are centred horizontally on cx.
			float start = cx - (firstLength + secondLength) / 2f;

			paint.setColor(getResources().getColor(R.color.defaultRed));
			paint.setTextSize(bigSize);
			canvas.drawText(text.substring(0, index), start, cy + bigSize / 2, paint);

			paint.setTextSize(smallSize);
			canvas.drawText(text.substring(index), start + firstLength, cy + bigSize / 2, paint);
			
			paint.setTextSize(10*App.getInstance().getScreenDensity());
			paint.setColor(getResources().getColor(R.color.defaultTextColor_99));
			String achievedTitle = "已完成：";
			// The expected share is the elapsed fraction of the month, e.g. day 15 of 30 gives 50.
			String achievedTile = "应完成：" + AmountFormatter.format(day*100f/daysInMonth, 2) + "%";
			// The "已完成：" label sits above the big percentage, and the expected line sits below it.
			canvas.drawText(achievedTitle, cx - paint.measureText(achievedTitle) / 2f, cy - bigSize / 2 - 5*App.getInstance().getScreenDensity(), paint);
			
			paint.setColor(getResources().getColor(R.color.defaultTextColor_33));
			canvas.drawText(achievedTile,cx - paint.measureText(achievedTile) / 2f,cy + bigSize / 2 + 8*App.getInstance().getScreenDensity() + paint.getTextSize(),paint);

		}

	}
}
