/*
 * Shows one day's (or one month's) daily-report results for a set of stores as an expandable list,
 * with one group per store and its report items as children. For report code RB01 it also shows a
 * turnover ring comparing the month total with its target. onCreate reads the report code, store
 * ids and selected day from the intent, builds the header and views, then sends the requests;
 * loadReports fills the shared reports list and loadTurnoverData fills the ring. The selected day,
 * totalType and the experience flag are fields read by the requests, the calendar callback and the
 * inner adapter, so any path that changes them must call loadReports again. A pull-down calendar
 * in the header chooses the day, and stores without items can be sent a reminder.
 */
package com.tormerex.cloud.report.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.BaseExpandableAdapter;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CheckReport;
import com.tormerex.cloud.bean.CheckReportDetail;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.TurnoverItem;
import com.tormerex.cloud.chart.ChartNumberFormatter;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.http.JsonCallback;
import com.tormerex.cloud.drawable.CalendarBackgroundDrawable;
import com.tormerex.cloud.report.util.AmountFormatter;
import com.tormerex.cloud.sortkey.WindowUtil;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.DialogUtil;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.report.view.CircleView;
import com.tormerex.cloud.report.view.MyScrollExpandListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click listener for the calendar panel's month arrows, its today button and the
 * panel background; see onClick.
 */
public class CheckDailyReportByStoreActivity extends BaseActivity implements View.OnClickListener {

	private String title;
	private String tenantIds;
	/**
	 * 0 asks for the daily view and 1 for the monthly one. It is sent to the server and also read
	 * by the adapter to decide which icons appear, so it must be set before the list is reloaded
	 * and rebound.
	 */
	private int totalType = 0;
	private RadioGroup radioGroup;
	private RadioButton dayButton;
	private RadioButton monthButton;
	private TextView closeAllButton;
	private MyScrollExpandListView listView;
	private CheckReportAdapter adapter;
	/**
	 * Created once and handed to the adapter. Loads clear and refill it in place rather than
	 * assigning a new list, so the adapter and the expand loops keep working on the same object.
	 */
	private List<CheckReport> reports = new ArrayList<>();
	private String reportName;
	private String code;
	/**
	 * Day in yyyy-MM-dd form, first taken from the intent and later from the calendar. It is sent
	 * as targetDate or makeDate by all three requests and passed on to the detail screen.
	 */
	private String selectDay;
	private TextView lastMonthView;
	private TextView nextMonthView;
	private TextView todayView;
	private View calendarLayout;
	private CalendarFragment calendarFragment;
	/**
	 * Server date in yyyy-MM-dd, computed once in onCreate; the calendar decorator compares each
	 * drawn day string with it to give the current day its own color.
	 */
	private String today;
	private CircleView circleView;
	private TextView todayTurnoverView;
	private FrameLayout circleLayout;
	private boolean isExperience;
	private boolean fromNoDataActivity;
	private View experienceHead;
	private TextView experienceExitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_check_daily_report_by_store);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		tenantIds = intent.getStringExtra("ids");
		code = intent.getStringExtra("code");
		reportName = intent.getStringExtra("reportName");
		selectDay = intent.getStringExtra("selectDay");
		isExperience = intent.getBooleanExtra("isExperience", false);
		fromNoDataActivity = intent.getBooleanExtra("fromNoDataActivity", false);
		// Uses the session's server time rather than the device clock, matching the check in
		// onDateSelected that refuses future days.
		today = DateUtils.format(AppSession.getInstance().getServerTime(), "yyyy-MM-dd");
		// initHeader runs before initViews, so its listeners exist before calendarLayout is found;
		// the left-button listener guards against that null.
		initHeader();
		initViews();
		// the turnover summary is only loaded for report RB01
		if (TextUtils.equals("RB01", code)) {
			loadTurnoverData();
		}
		// The report list loads on every start regardless of code, and it shows and closes the
		// progress dialog itself.
		loadReports();
	}

	private void initHeader(){
		// The experience banner is always added and only its visibility depends on isExperience,
		// so the exit listener below is attached in both modes.
		experienceHead = addTopView(R.layout.report_experience_head);
		experienceExitView = (TextView) experienceHead.findViewById(R.id.experience_exit);
		if (isExperience) {
			experienceHead.setVisibility(View.VISIBLE);
			// Window.setStatusBarColor only exists from API 21, so older devices keep their
			// default status bar.
			if(Build.VERSION.SDK_INT >= 21){
				getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setStatusBarLightMode(getWindow(), true);
			}
		}else{
			experienceHead.setVisibility(View.GONE);
		}
		experienceExitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit closes this screen and opens a start screen. That is the no-data screen
				// if the flow began there; otherwise it is the multi-store or single-store main
				// screen, chosen by the logged-in user's IsMultiTenant flag.
				destroyCurrentActivity();
				if (fromNoDataActivity) {
					jumpToActivity(DailyReportNoDataActivity.class);
				} else {
					if (AppContext.getInstance().getUserInfo().IsMultiTenant) {
						jumpToActivity(DailyReportMultipleMainActivity.class);
					} else {
						jumpToActivity(DailyReportMain4SimpleStoreActivity.class);
					}
				}
			}
		});
		getHeadBar().applyTheme(CustomTheme.RED);
		getHeadBar().setTitleText(title);
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setTextColor(3, getResources().getColor(R.color.defaultTextColor_66));
		// Converts the yyyy-MM-dd selectDay into month-day form for the subtitle; onDateSelected
		// updates it in the same form when a new day is chosen.
		getHeadBar().setSecondTitleText(DateUtils.convertFormat(selectDay, "yyyy-MM-dd", "MM月dd日"));
		getHeadBar().setSecondTitleIcon(R.drawable.report_icon_calendar_report);
		getHeadBar().setTitleListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCalendarPanel();
			}
		});
		// The back arrow first closes an open calendar panel and keeps the screen; only a second
		// press leaves. onBackPressed follows the same rule.
		getHeadBar().setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
					calendarLayout.setVisibility(View.GONE);
					getHeadBar().getTitleView().setSelected(false);
					return;
				}
				destroyCurrentActivity();
			}
		});
	}

	/**
	 * Asks for confirmation before reminding; only the positive button sends, always with reminder
	 * type 2 and for a single store.
	 */
	private void showReminderDialog(final CheckReport report) {
		DialogUtil.getBuilder(this).setTitle("提示").setMessage("确认要催该店的填报人进行填报吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendReminder(report, 2);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void sendReminder(CheckReport report, int reminderType) {
		// Copies the common request parameters and adds IsDemo=1 in experience mode, the same
		// pattern as the two load methods.
		RequestParams params = new RequestParams(AppContext.commonParams);
		if (isExperience) { // 体验
			params.put("IsDemo", 1);
		}
		params.put("reminderType", reminderType);
		params.put("targetCode", code);
		params.put("makeDate", selectDay);
		// The server gets a JSON array of tenant ids, here holding only this group's TenantId,
		// e.g. ["T1"] for a store whose id is T1. loadReports, by contrast, forwards the intent's
		// ids string unchanged.
		List<String> ids = new ArrayList<>();
		ids.clear();
		ids.add(report.TenantId);
		params.put("targetTenantIds", JsonUtil.toJson(ids));
		// The progress dialog is shown in handStart and closed in handFinish; success only shows a
		// toast and does not reload the list.
		HttpHelper.request(CheckDailyReportByStoreActivity.this, "mDailyReport/ReminderMakeByReportAndTenants", params, new RequestCallback2() {
			@Override
			public void onSuccess(String s) {
				ToastUtil.show("提醒成功！");
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}

	/**
	 * Flips the title's selected state and the panel's visibility together, so the two stay in
	 * step as long as every other close path also clears the selected state.
	 */
	private void toggleCalendarPanel() {
		getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		if (calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
		} else {
			calendarLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initCalendar() {
		LinearLayout ll_calendar = (LinearLayout) findViewById(R.id.ll_calendar);
		ll_calendar.setBackgroundDrawable(new CalendarBackgroundDrawable(mContext));
		lastMonthView = (TextView) findViewById(R.id.lastView);
		todayView = (TextView) findViewById(R.id.todayView);
		nextMonthView = (TextView) findViewById(R.id.nextView);
		lastMonthView.setOnClickListener(this);
		nextMonthView.setOnClickListener(this);
		todayView.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);
		calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		// Sizes scale with screen density. padding sets where the middle of each day number sits
		// below the cell's top.
		final float padding = AppContext.getInstance().getDensity() * 12;
		final int blueColor = getResources().getColor(R.color.defaultBlue);
		final Paint textPaint = new Paint();
		textPaint.setTextSize(AppContext.getInstance().getDensity() * 18);
		textPaint.setAntiAlias(true);
		final Paint textPaintSelected = new Paint();
		textPaintSelected.setTextSize(AppContext.getInstance().getDensity() * 18);
		textPaintSelected.setAntiAlias(true);
		textPaintSelected.setColor(blueColor);
		final Paint weekHeaderPaint = new Paint();
		weekHeaderPaint.setTextSize(AppContext.getInstance().getDensity() * 17);
		weekHeaderPaint.setAntiAlias(true);
		weekHeaderPaint.setColor(Color.BLACK);
		final Paint bgPaintSelected = new Paint();
		bgPaintSelected.setColor(Color.WHITE);
		final Paint bgPaintGray = new Paint();
		bgPaintGray.setColor(Color.parseColor("#dddddd"));
		bgPaintGray.setStrokeWidth(2);
		bgPaintGray.setStyle(Paint.Style.FILL);
		final Paint bgPaintMarker = new Paint();
		bgPaintMarker.setTextSize(AppContext.getInstance().getDensity() * 10);
		bgPaintMarker.setAntiAlias(true);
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
				long e = AppSession.getInstance().getServerTime();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(e);
				calendarFragment.setDate(c);
			}
		});
		final Paint circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(blueColor);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setStrokeWidth(AppContext.getInstance().getDensity() * 2);
		calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		// The decorator fills each cell white and draws only the centred day number.
		calendarFragment.setDecorator(new CalendarFragment.DayDecorator() {

			@Override
			public boolean onDrawDay(Canvas canvas, Calendar day, RectF rect, boolean isBelongsToCurrentMonth, boolean isMonthGrayed) {
				canvas.drawRect(rect, bgPaintSelected);
				String d = DateUtils.format(day.getTimeInMillis(), "yyyy-MM-dd");
				String m = DateUtils.format(day.getTimeInMillis(), "yyyy-MM");
				int date = day.get(Calendar.DAY_OF_MONTH);
				Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
				// The text box spans from baseline+top to baseline+bottom, and
				// rowYCenter=(2*padding-bottom+top)/2 makes its middle land exactly padding below
				// rect.top. For example, with padding 24, top -20 and bottom 4, rowYCenter is 12
				// and y is 32, so the box covers 12 to 36 and centres at 24.
				float rowYCenter = padding * 2 - fontMetrics.bottom;
				rowYCenter += fontMetrics.top;
				rowYCenter /= 2;
				float y = rowYCenter - fontMetrics.top;

				String text = String.valueOf(date);

				// Days of the current month are dark, and today (matched by string against the
				// today field) gets its own color; days spilling over from neighbouring months are
				// grey.
				textPaint.setColor(isBelongsToCurrentMonth ? (TextUtils.equals(today, d) ? Color.parseColor("#f96268")
						: Color.parseColor("#333333")) : Color.parseColor("#999999"));
				float width = textPaint.measureText(text);
				// Centres the text horizontally: with a cell 100 wide and text 20 wide, the text
				// starts 40 from the left edge.
				canvas.drawText(text, rect.left + (rect.width() - width) / 2, rect.top + y, textPaint);
				return true;
			}

			@Override
			public float getHeaderHeight() {
				return 44 * AppContext.getInstance().getDensity();
			}

			@Override
			public boolean onDrawWeekHeader(Canvas canvas, RectF headerRect) {
				String[] weekStrArr = { "日", "一", "二", "三", "四", "五", "六" };
				// The seven labels run Sunday to Saturday, each centred in an equal column; a
				// 700-wide header gives 100 per column. The baseline (height+textSize)/2
				// approximates vertical centring: with density 2 the header is 88 high and the
				// text size 34, giving 61.
				float eachWidth = headerRect.width() / weekStrArr.length;
				for (int i = 0; i < weekStrArr.length; i++) {
					String weekStr = weekStrArr[i];
					float width = weekHeaderPaint.measureText(weekStr);
					float x = i * eachWidth + (eachWidth - width) / 2;
					float textCenterY = ((headerRect.height() + weekHeaderPaint.getTextSize()) / 2);

					weekHeaderPaint.setColor(Color.parseColor("#333333"));
					canvas.drawText(weekStr, x, textCenterY, weekHeaderPaint);
				}

				return true;
			}

			@Override
			public boolean drawDividers() {
				return false;
			}
		});
		calendarFragment.setOnDateSelectedListener(new CalendarFragment.OnDateSelectedListener() {

			@Override
			public boolean onDateSelected(Calendar t, boolean customDecider) {
				// Only acts when customDecider is true, and returns it unchanged so the fragment's
				// own decision on the tap is passed back.
				if(customDecider){
					// Compares the tapped day's time with server time; a later day only shows a
					// toast and leaves the panel open and selectDay unchanged.
					if(t.getTimeInMillis()>AppSession.getInstance().getServerTime()){
						ToastUtil.show("不能选择今天之后的每日一报");
					}else {
						// selectDay must be updated before loadReports and loadTurnoverData, since
						// both read the field when building their parameters.
						selectDay = DateUtils.format(t.getTimeInMillis(), "yyyy-MM-dd");
						getHeadBar().setSecondTitleText(DateUtils.format(t.getTimeInMillis(), "MM月dd日"));
						toggleCalendarPanel();
						calendarFragment.refresh();
						loadReports();
						if (TextUtils.equals("RB01", code)) {
							loadTurnoverData();
						}
					}
				}
				return customDecider;
			}

			@Override
			public boolean onDatePreselected(Calendar t, boolean customDecider) {
				return false;
			}

			@Override
			public void onDateChanged(Calendar monthOfTargetDate) {
				// Mutates the passed calendar to label the arrows with the neighbouring months;
				// MONTH is zero-based, hence the +1. For a target month of January it moves back
				// to December (label 12月), then two months forward to February (label 2月).
				monthOfTargetDate.set(Calendar.DAY_OF_MONTH, monthOfTargetDate.getActualMaximum(Calendar.DAY_OF_MONTH));
				monthOfTargetDate.add(Calendar.MONTH, -1);
				lastMonthView.setText((monthOfTargetDate.get(Calendar.MONTH) + 1) + "月");
				monthOfTargetDate.add(Calendar.MONTH, 2);
				nextMonthView.setText((monthOfTargetDate.get(Calendar.MONTH) + 1) + "月");
			}

		});
	}

	private void initViews() {
		circleView = (CircleView) findViewById(R.id.circleView);
		circleLayout = (FrameLayout) findViewById(R.id.fl_circle);
		todayTurnoverView = (TextView) findViewById(R.id.tv_today_turnover);
		calendarLayout = findViewById(R.id.calendarLayout);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		dayButton = (RadioButton) findViewById(R.id.rb_day);
		monthButton = (RadioButton) findViewById(R.id.rb_month);
		closeAllButton = (TextView) findViewById(R.id.btn_close_all);
		listView = (MyScrollExpandListView) findViewById(R.id.expandableListView);
		refreshAdapter();
		// Collapses every group; refreshAdapter expands them all again on the next load.
		closeAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reports != null && reports.size() > 0) {
					for (int m = 0; m < reports.size(); m++) {
						listView.collapseGroup(m);
					}
				}
			}
		});
		// Switching the radio buttons only reloads the list; the turnover ring keeps the values it
		// already shows for selectDay.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_day) {
					totalType = 0;
					loadReports();
				} else {
					totalType = 1;
					loadReports();
				}

			}
		});
		// Must run after calendarLayout is found above, since initCalendar attaches a listener to
		// it.
		initCalendar();
	}

	private void loadTurnoverData() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		if (isExperience) {
			params.put("IsDemo", 1);
		}
		params.put("targetDate", selectDay);
		params.put("targetTenantIds", tenantIds);
		HttpHelper.request(CheckDailyReportByStoreActivity.this, "mDailyReport/GetTenantTurnoverTotalData", params, new JsonCallback<TurnoverItem>(TurnoverItem.class) {

			@Override
			public void onSuccess(TurnoverItem item) {
				// A null response leaves the ring layout and labels as they were.
				if (item != null) {
					circleLayout.setVisibility(View.VISIBLE);
					float today = item.CurDayValue;
					float month = item.CurMonthValue;
					float target = item.TargetValue;
					// Computes the percent of target reached: 80000 against 100000 gives 80 and
					// fills 80 of the ring's max of 100. Above 100 the colors switch and only the
					// excess is drawn, so 150000 against 100000 is 150, drawn as 50 on a fully
					// colored base, while the text still shows the whole 150.
					if (target != 0) {
						float targetPer = (float) (month / target * 100);
						if (targetPer <= 100) {
							circleView.setCricleColor(Color.parseColor("#D1D1D1"));
							circleView.setCricleProgressColor(Color.parseColor("#f96268"));
							circleView.setProgress(targetPer);
						} else {
							circleView.setCricleColor(Color.parseColor("#f96268"));
							circleView.setCricleProgressColor(Color.parseColor("#c31f26"));
							circleView.setProgress(targetPer - 100);
						}
						circleView.setHidden(false);
						String p = ChartNumberFormatter.format(targetPer, 2);
						circleView.setProgressText(p + "%");
					} else {
						circleView.setCricleColor(Color.parseColor("#D1D1D1"));
						circleView.setCricleProgressColor(Color.parseColor("#f96268"));
						circleView.setProgress(100);
						circleView.setHidden(true);
					}
					// Each call returns a value and a unit, which are joined for display.
					String[] monthStr = AmountFormatter.toValueAndUnit(month);
					String[] targetStr = AmountFormatter.toValueAndUnit(target);
					String[] todayStr = AmountFormatter.toValueAndUnit(today);
					circleView.setMax(100);
					circleView.setLBtext(monthStr[0] + monthStr[1]);
					circleView.setRBtext(targetStr[0] + targetStr[1]);
					circleView.setLTtext("本月营业额");
					circleView.setRTtext("目标营业额");
					todayTurnoverView.setText("今日营业额:" + todayStr[0] + todayStr[1]);
				}
			}

			// No progress dialog is used for this request, so it can run alongside loadReports
			// without a second dialog.
			@Override
			protected void handStart() {
			}

			@Override
			protected void handFinish() {
			}
		});
	}

	private void loadReports() {
		RequestParams params = new RequestParams(AppContext.commonParams);
		if (isExperience) { // 体验
			params.put("IsDemo", 1);
		}
		params.put("targetDate", selectDay);
		params.put("totalType", totalType);
		params.put("code", code);
		params.put("targetTenantIds", tenantIds);
		HttpHelper.request(CheckDailyReportByStoreActivity.this, "mDailyReport/GetMultTenantDailyReportListByDailyReportCode", params,
				new ListResponseHandler<CheckReport>(CheckReport.class) {
					@Override
					public void onSuccess(List<CheckReport> list) {
						// The list is cleared even when the server returns null, so a null list
						// shows no stores rather than the previous results.
						reports.clear();
						if (list != null) {
							reports.addAll(list);
						}
						refreshAdapter();
					}

					@Override
					protected void handFinish() {
						closeMyDialog();
					}

					@Override
					protected void handStart() {
						showMyDialog();
					}
				});
	}

	/**
	 * The first call, from initViews, creates the adapter over reports; later calls only notify
	 * it. Either way every group is then expanded, so each load shows all stores open.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new CheckReportAdapter(this, reports, R.layout.report_item_check_report_detail_parent, R.layout.report_item_check_report_detail_child);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (reports != null && reports.size() > 0) {
			for (int m = 0; m < reports.size(); m++) {
				listView.expandGroup(m);
			}
		}

	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	@Override
	public void onClick(View v) {
		// The arrows and today button repeat the actions set in initCalendar, and a tap on the
		// panel background closes the panel.
		if (v == lastMonthView) {
			calendarFragment.scrollToPrevious();
		} else if (v == nextMonthView) {
			calendarFragment.scrollToNext();
		} else if (v == todayView) {
			long e = AppSession.getInstance().getServerTime();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(e);
			calendarFragment.setDate(c);
		} else if (v == calendarLayout) {
			calendarLayout.setVisibility(View.GONE);
			// Toggles the title's selected state, which is set while the panel is open.
			getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		}
	}

	@Override
	public void onBackPressed() {
		// Same close-before-leave rule as the header's back button.
		if (calendarLayout != null && calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(false);
			return;
		}
		destroyCurrentActivity();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing the panel on stop means the screen comes back with the calendar hidden and the
		// title unselected.
		calendarLayout.setVisibility(View.GONE);
		getHeadBar().getTitleView().setSelected(false);
	};

	/**
	 * Adapts reports to an expandable list: each CheckReport is a group and its ReportItems are
	 * the children. The typed bind methods are reached through the Object overloads below, which
	 * cast and delegate.
	 */
	class CheckReportAdapter extends BaseExpandableAdapter {

		public CheckReportAdapter(Context context, List<CheckReport> list, int groupResId, int childResId) {
			super(context, list, groupResId, childResId);
		}

		/**
		 * Returns null for a missing group or a group whose ReportItems is null or empty;
		 * otherwise it indexes directly, so childPosition must stay below the count from
		 * getChildrenCount.
		 */
		public CheckReportDetail getChildItem(int groupPosition, int childPosition) {
			if (items != null && items.get(groupPosition) != null) {
				if (((CheckReport) items.get(groupPosition)).ReportItems != null && ((CheckReport) items.get(groupPosition)).ReportItems.size() > 0) {
					return ((CheckReport) items.get(groupPosition)).ReportItems.get(childPosition);
				}
			}
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildItem(groupPosition, childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Null groups and null or empty ReportItems count as zero children, so such stores
			// show as groups with no rows.
			if (items != null && items.get(groupPosition) != null) {
				if (((CheckReport) items.get(groupPosition)).ReportItems != null && ((CheckReport) items.get(groupPosition)).ReportItems.size() > 0) {
					return ((CheckReport) items.get(groupPosition)).ReportItems.size();
				}
				return 0;
			}
			return 0;
		}

		@Override
		public void bindGroupView(ViewHolder holder, Object group, int groupPosition, boolean isExpand) {
			bindGroupView(holder, (CheckReport) group, groupPosition, isExpand);
		}

		@Override
		public void bindChildView(ViewHolder holder, Object item, int groupPosition, int childPosition) {
			bindChildView(holder, (CheckReportDetail) item, groupPosition, childPosition);
		}

		public void bindGroupView(ViewHolder holder, final CheckReport group, int groupPosition, boolean isExpand) {
			ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
			TextView tv_name = (TextView) holder.getView(R.id.tv_name);
			ImageView iv_eye = (ImageView) holder.getView(R.id.iv_eye);
			ImageView iv_arrow = (ImageView) holder.getView(R.id.iv_arrow);
			TextView tv_remind = (TextView) holder.getView(R.id.tv_remind);
			holder.getView(R.id.parent_line);
			View v_line_down = holder.getView(R.id.v_line_down);
			tv_name.setText(group.TenantName);
			// The eye button that opens a store's detail only appears in the daily view.
			if (totalType == 0) {
				iv_eye.setVisibility(View.VISIBLE);
			} else {
				iv_eye.setVisibility(View.GONE);
			}
			if (isExpand) {
				v_line_down.setVisibility(View.VISIBLE);
			} else {
				v_line_down.setVisibility(View.GONE);
			}
			// A store with items gets an arrow pointing up when expanded and down when collapsed.
			// A store with none gets the remind button instead, and no bottom line even when
			// expanded.
			if (((CheckReport) items.get(groupPosition)).ReportItems != null && ((CheckReport) items.get(groupPosition)).ReportItems.size() > 0) {
				iv_arrow.setVisibility(View.VISIBLE);
				tv_remind.setVisibility(View.GONE);
				if (isExpand) {
					iv_arrow.setImageResource(R.drawable.arrow_top);
				} else {
					iv_arrow.setImageResource(R.drawable.arrow_bottom);
				}
			} else {
				iv_arrow.setVisibility(View.GONE);
				tv_remind.setVisibility(View.VISIBLE);
				v_line_down.setVisibility(View.GONE);
			}

			iv_eye.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the single-store detail for this group's DailyReportId and TenantId,
					// forwarding the experience and no-data flags so that screen's exit can route
					// back the same way.
					Intent intent = new Intent(CheckReportAdapter.this.context, DailyReportDetail4SimpleStoreActivity.class);
					intent.putExtra("title", reportName);
					intent.putExtra("selectDay", selectDay);
					intent.putExtra("dailyReportId", group.DailyReportId);
					intent.putExtra("storeId", group.TenantId);
					intent.putExtra("isExperience", isExperience);
					intent.putExtra("fromNoDataActivity", fromNoDataActivity);
					CheckDailyReportByStoreActivity.this.jumpToActivity(intent);
				}
			});
			tv_remind.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showReminderDialog(group);
				}
			});
		}

		public void bindChildView(ViewHolder holder, final CheckReportDetail item, int groupPosition, int childPosition) {
			TextView tv_type = (TextView) holder.getView(R.id.tv_type);
			TextView tv_value = (TextView) holder.getView(R.id.tv_value);
			ImageView iv_up = (ImageView) holder.getView(R.id.iv_up);
			ImageView iv_warn = (ImageView) holder.getView(R.id.iv_warn);
			final ImageView iv_warn_circle = (ImageView) holder.getView(R.id.iv_warn_circle);
			// Every icon is hidden first because holders are reused; each branch below then shows
			// only what applies to this item.
			iv_up.setVisibility(View.GONE);
			iv_warn.setVisibility(View.GONE);
			iv_warn_circle.setVisibility(View.GONE);
			tv_type.setText(item.Name);

			// The warning circle appears only in the monthly view, and only when HitDesc has text;
			// tapping it shows that text in a dialog.
			if (totalType == 1) {
				if (TextUtils.isEmpty(item.HitDesc)) {
					iv_warn_circle.setVisibility(View.GONE);
				} else {
					iv_warn_circle.setVisibility(View.VISIBLE);
				}
			} else {
				iv_warn_circle.setVisibility(View.GONE);
			}

			// Normal values appear as text, with a trend icon in the daily view when ValueType is
			// not 0: Up 1 shows up, -1 shows down, and anything else shows the flat right arrow.
			// Abnormal items show MaskText instead of the value, with the warning icon in both
			// icon slots.
			if (!item.Abnormal) {
				tv_value.setText(item.Value);
				tv_value.setTextColor(Color.parseColor("#666666"));
				iv_warn.setVisibility(View.GONE);
				if (item.ValueType == 0) {
					iv_up.setVisibility(View.GONE);
				} else {
					if (totalType == 0) {
						if (item.Up == 1) {
							iv_up.setVisibility(View.VISIBLE);
							iv_up.setImageResource(R.drawable.report_icon_up);
						} else if (item.Up == -1) {
							iv_up.setVisibility(View.VISIBLE);
							iv_up.setImageResource(R.drawable.report_icon_down);
						} else {
							iv_up.setVisibility(View.VISIBLE);
							iv_up.setImageResource(R.drawable.report_icon_right);
						}
					} else {
						iv_up.setVisibility(View.GONE);
					}
				}
			} else {
				tv_value.setText(item.MaskText);
				iv_warn.setVisibility(View.VISIBLE);
				iv_up.setVisibility(View.VISIBLE);
				iv_warn.setImageResource(R.drawable.report_icon_warn);
				iv_up.setImageResource(R.drawable.report_icon_warn);
				tv_value.setTextColor(Color.parseColor("#999999"));
			}

			iv_warn_circle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View view = LayoutInflater.from(CheckDailyReportByStoreActivity.this).inflate(R.layout.report_dialog_daily_report_warn, null);
					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					TextView tv_commit = (TextView) view.findViewById(R.id.tv_commit);
					tv_content.setText(item.HitDesc);
					// setCancelable(true) lets the dialog close by back press or an outside tap as
					// well as by the commit text.
					final AlertDialog dialog = DialogUtil.getBuilder(CheckDailyReportByStoreActivity.this).setView(view).setCancelable(true).show();
					tv_commit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});

		}
	}
}
