/*
 * Shows one daily report across a set of stores for a chosen day. onCreate reads the report code,
 * store ids and day from the Intent, then requests the per-store report list and, for code RB01, a
 * month turnover summary drawn in a CircleView. The rows live in currentReports, which the row
 * adapter renders. dayReports and monthReports cache the two views so the radio group can switch
 * without refetching. Picking a new day in the pop-up calendar clears both caches and reloads.
 * Rows can be expanded or collapsed one at a time or all at once, can open detail or comparison
 * screens, or can ask a store to fill in a missing report.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Context;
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
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.FileListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background.BubbleDrawable2;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.report.CheckReport;
import com.tormerex.cloud.bean.report.CheckReportDetail;
import com.tormerex.cloud.bean.report.TurnoverItem;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.report.format.ReportValueUtils;
import com.tormerex.cloud.module.report.view.CircleView;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckDailyReportByStoreActivity extends BaseActivity implements OnClickListener {

	private View experienceHeadView;
	private TextView experienceExitView;

	private FrameLayout circleLayout;
	private CircleView circleView;
	private TextView todayTurnoverView;
	private TextView todayTurnoverInfoView;
	private AppCompatButton monthCompareButton, storesCompareButton;

	private RadioGroup radioGroup;
	private RadioButton dayRadioButton, monthRadioButton;
	private TextView closeAllView;
	private GridView listView;
	private CheckReportAdapter reportAdapter;
	/**
	 * Backing list handed to the adapter in initViews. It is only ever changed in place with clear
	 * and addAll, so the adapter keeps seeing the same list object.
	 */
	private List<CheckReport> currentReports = new ArrayList<>();
	/**
	 * Caches of the last fetched day and month lists. They hold the same CheckReport objects as
	 * currentReports, so expanded flags survive a tab switch. An empty cache means that tab is
	 * fetched again.
	 */
	private List<CheckReport> dayReports = new ArrayList<>();
	private List<CheckReport> monthReports = new ArrayList<>();
	private int viewType = 0;// 日报表：0 月报表：1

	private String title;
	private String reportName;
	/**
	 * Report day as yyyy-MM-dd. It is sent with each of the three requests, shown in the head bar,
	 * and replaced by a valid calendar click.
	 */
	private String selectDay;
	private String code;// 报表code
	/**
	 * Store ids as a JSON array string. The list and turnover requests send it unchanged, and the
	 * compare screens get it parsed into a String array.
	 */
	private String tenantIds;
	private boolean isExperience;
	private boolean fromNoDataActivity;

	/****************************************************** 月份 *************************************************/

	private View calendarLayout;
	private TextView lastMonthView;
	private TextView todayView;
	private TextView nextMonthView;
	private CalendarView calendarView;
	/**
	 * Server day as yyyy-MM-dd, computed once in onCreate. The calendar gives the matching cell
	 * its own color.
	 */
	private String today;

	/**
	 * 改变自定义主题
	 */
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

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
		// Uses server time, not the device clock, so the highlighted day follows the server.
		today = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");

		// initViews must run before either load, because the response callbacks touch the adapter,
		// circle view and close-all button that it looks up.
		initHeadBar();
		initViews();
		// Only this report code requests the turnover summary. Other codes make no turnover
		// request.
		if (TextUtils.equals("RB01", code)) {
			loadTurnoverData();
		}

		loadReportList(viewType);
	}

	@Override
	protected void onStop() {
		super.onStop();
		calendarLayout.setVisibility(View.GONE);
		getHeadBar().getTitleView().setSelected(false);
	}

	private void initHeadBar() {
		// The experience banner is always added to the top but is hidden unless the screen runs in
		// experience mode.
		experienceHeadView = addTopView(R.layout.report_experience_head);
		experienceExitView = (TextView) experienceHeadView.findViewById(R.id.experience_exit);
		if (isExperience) {
			experienceHeadView.setVisibility(View.VISIBLE);
			// setStatusBarColor exists only from API 21, so older devices keep their default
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
				// Exit closes this screen and opens the no-data screen if it came from there.
				// Otherwise it opens the multi-store or single-store main screen, depending on the
				// login info.
				CheckDailyReportByStoreActivity.this.destroyCurrentActivity();
				Class<?> cls = null;
				if (fromNoDataActivity) {
					cls = DailyReportNoDataActivity.class;
				} else {
					cls = App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class;
				}
				jumpToActivity(cls);
			}
		});
		getHeadBar().applyCustomTheme(CustomTheme.RED);
		getHeadBar().setTitleText(title);
		getHeadBar().setSecondTitleVisible(true);
		getHeadBar().setViewTextColor(3, getResources().getColor(R.color.defaultTextColor_66));
		// The subtitle shows selectDay reformatted from yyyy-MM-dd to the MM月dd日 pattern.
		getHeadBar().setSecondTitleText(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "MM月dd日"));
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
				// The back arrow first closes an open calendar and closes the screen only when no
				// calendar is showing. onBackPressed does the same for the system back key.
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
	 * Derives the close-all button state from the rows. Selected means at least one row is
	 * collapsed, so the next click expands all. An empty list counts as all expanded.
	 */
	private void refreshExpandAllButton() {
		boolean isExpandAll = true;
		for (CheckReport checkReport : currentReports) {
			if (!checkReport.expanded) {
				isExpandAll = false;
			}
		}
		closeAllView.setSelected(!isExpandAll);
		closeAllView.setText(isExpandAll ? "全部收起" : "全部展开");
	}

	@Override
	public void onBackPressed() {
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
			// Moves the calendar to the month that contains the current server time.
			long month = TimeManager.getInstance().getServerTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(month);
			calendarView.setMonth(calendar);
		} else if (v == calendarLayout) {
			// A tap on the calendar container itself closes the pop-up and flips the title
			// selection back.
			calendarLayout.setVisibility(View.GONE);
			getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		} else if (v == monthCompareButton) {
			Intent intent = new Intent(mContext, DailyReportCompareWithLastMonthActivity.class);
			// Both compare screens get the month of selectDay as yyyy-MM and the store ids as an
			// array, along with the two mode flags.
			intent.putExtra("month", DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "yyyy-MM"));
			intent.putExtra("isExperience", isExperience);
			intent.putExtra("fromNoDataActivity", fromNoDataActivity);
			intent.putExtra("stores", JsonUtils.toArray(tenantIds, String.class));
			jumpToActivity(intent);
		} else if (v == storesCompareButton) {
			Intent intent = new Intent(mContext, DailyReportCompareActivity.class);
			intent.putExtra("month", DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "yyyy-MM"));
			intent.putExtra("isExperience", isExperience);
			intent.putExtra("fromNoDataActivity", fromNoDataActivity);
			intent.putExtra("stores", JsonUtils.toArray(tenantIds, String.class));
			jumpToActivity(intent);
		}
	}

	/**
	 * Fetches the store rows for totalType 0 (day) or 1 (month), showing the progress dialog while
	 * the request runs.
	 */
	private void loadReportList(final int totalType) {
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.put("IsDemo", 1);
		}
		params.put("targetDate", selectDay);
		params.put("totalType", totalType);
		params.put("code", code);
		params.put("targetTenantIds", tenantIds);

		HttpUtil.request(this, "mDailyReport/GetMultTenantDailyReportListByDailyReportCode", params, new ListResponseHandler<CheckReport>(CheckReport.class) {

			@Override
			protected void handStart() {
				CheckDailyReportByStoreActivity.this.showMyDialog();
			}

			@Override
			protected void handFinish() {
				CheckDailyReportByStoreActivity.this.closeMyDialog();
			}

			@Override
			public void onSuccess(List<CheckReport> t) {
				// The visible list is cleared even when the response is null. That leaves no rows
				// and the cache for that type untouched.
				currentReports.clear();
				if (t != null) {
					currentReports.addAll(t);

					if (currentReports != null && currentReports.size() > 0) {
						// Every fresh list starts fully expanded. Because the cache below gets the
						// same objects, the cached rows are expanded too.
						for (int i = 0; i < currentReports.size(); i++) {
							currentReports.get(i).expanded = true;
						}
					}
					// The response is filed into the cache that matches the requested type, so a
					// later tab switch can reuse it.
					if (totalType == 0) {
						dayReports.clear();
						dayReports.addAll(t);
					} else {
						monthReports.clear();
						monthReports.addAll(t);
					}
				}
				reportAdapter.notifyDataSetChanged();
				// Recomputed here because the rows' expanded flags have just been reset.
				refreshExpandAllButton();
			}
		});
	}

	/**
	 * Asks for confirmation before sending a fill reminder for one store.
	 */
	private void showFillConfirmDialog(final CheckReport report) {
		DialogBuilderFactory.createBuilder(this)
			.setTitle("提示")
			.setMessage("确认要催该店的填报人进行填报吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					remindTenant(report, 2);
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

	/**
	 * 提醒
	 * @param report
	 * @param type 催填：2
	 */
	private void remindTenant(final CheckReport report, int type) {
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.put("IsDemo", 1);
		}
		params.put("reminderType", type);
		params.put("targetCode", code); // String : 报表Code
		params.put("makeDate", selectDay); // String : 填报时间
		// The server takes a JSON array of store ids. Here the array holds only this row's store.
		List<String> ids = new ArrayList<>();
		ids.clear();
		ids.add(report.TenantId);
		params.put("targetTenantIds", JsonUtils.toJson(ids)); // String 对应门店的Id
		HttpUtil.request(this, "mDailyReport/ReminderMakeByReportAndTenants", params, new HttpResultHandler() {

			@Override
			protected void handStart() {
				CheckDailyReportByStoreActivity.this.showMyDialog();
			}

			@Override
			protected void handFinish() {
				CheckDailyReportByStoreActivity.this.closeMyDialog();
			}

			@Override
			public void onSuccess(String result) {
				// Success only shows a toast. The list is not reloaded after a reminder.
				ToastUtil.show("提醒成功！");
			}
		});
	}

	private void initViews() {
		circleView = (CircleView) findViewById(R.id.circleView);
		circleLayout = (FrameLayout) findViewById(R.id.fl_circle);
		storesCompareButton = (AppCompatButton) findViewById(R.id.stores_compare);
		monthCompareButton = (AppCompatButton) findViewById(R.id.month_compare);
		todayTurnoverView = (TextView) findViewById(R.id.tv_today_turnover);
		todayTurnoverInfoView = (TextView) findViewById(R.id.tv_today_turnover_info);

		calendarLayout = findViewById(R.id.calendarLayout);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		dayRadioButton = (RadioButton) findViewById(R.id.rb_day);
		monthRadioButton = (RadioButton) findViewById(R.id.rb_month);
		closeAllView = (TextView) findViewById(R.id.btn_close_all);
		listView = (GridView) findViewById(R.id.listView);
		listView.setLayout(1, DensityUtil.dip2px(this, 10f), 0, 0xffebebeb);
		// The adapter renders currentReports directly, which is why that list is never reassigned.
		reportAdapter = new CheckReportAdapter(mContext, currentReports, R.layout.report_item_check_report_group_child);
		listView.setAdapter(reportAdapter);

		closeAllView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected means some row is collapsed, so the click expands every row; otherwise
				// it collapses them all. The button then flips to the opposite action. For
				// example, with two rows and one collapsed, selected is true, both become
				// expanded, and the button reads 全部收起 and is unselected. With no rows, nothing
				// changes.
				boolean isExpandAll = closeAllView.isSelected();
				if (currentReports != null && currentReports.size() > 0) {
					for (int i = 0; i < currentReports.size(); i++) {
						currentReports.get(i).expanded = isExpandAll;
					}
					reportAdapter.notifyDataSetChanged();
					closeAllView.setSelected(!isExpandAll);
					closeAllView.setText(isExpandAll ? "全部收起" : "全部展开");
				}
			}
		});
		monthCompareButton.setOnClickListener(this);
		storesCompareButton.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_day) {
					viewType = 0;
					// An empty cache, whether never loaded or loaded with no rows, triggers a
					// fetch. Otherwise the cached rows are shown, with their own expanded flags,
					// without a request.
					if (dayReports.size() <= 0) {
						loadReportList(viewType);
					} else {
						currentReports.clear();
						currentReports.addAll(dayReports);
						reportAdapter.notifyDataSetChanged();
					}
				} else {
					viewType = 1;
					if (monthReports.size() <= 0) {
						loadReportList(viewType);
					} else {
						currentReports.clear();
						currentReports.addAll(monthReports);
						reportAdapter.notifyDataSetChanged();
					}
				}
				// Runs right away even when a fetch has just started. The fetch's success handler
				// runs it again once the rows arrive.
				refreshExpandAllButton();
			}
		});

		initCalendar();
	}
	private void loadTurnoverData() {
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.put("IsDemo", 1);
		}
		params.put("targetDate", selectDay); // String : 当前日期， yyyy-MM-dd
		params.put("targetTenantIds", tenantIds); // 门店ID列表
		HttpUtil.request(this, "mDailyReport/GetTenantTurnoverTotalData", params, new ObjectResponseHandler(TurnoverItem.class) {

			// Fills the turnover circle and the two text lines from the server totals. A null
			// result leaves all of these views as they were.
			public void bindTurnover(TurnoverItem turnover) {
				if (turnover != null) {
					circleLayout.setVisibility(View.VISIBLE);
					float CurDayValue = turnover.CurDayValue;
					float CurMonthValue = turnover.CurMonthValue;
					float TargetValue = turnover.TargetValue;

					Calendar calendar = Calendar.getInstance();
					long time = DateUtil.parseToMillis(selectDay, "yyyy-MM-dd");
					calendar.setTimeInMillis(time);
					int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
					// Days left after the report day. Day 20 of a 31-day month gives 11; the last
					// day of a month gives 0.
					int remainDay = daysInMonth - dayOfMonth;

					// The drawer gets the report day and the month length so it can show how much
					// of the month has passed.
					TurnoverProgressDrawer drawer = new TurnoverProgressDrawer(turnover, calendar.get(Calendar.DAY_OF_MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
					circleView.setDrawListener(drawer);

					// Progress is month turnover against target, in percent. Up to 100 it is drawn
					// over the first ring color. Above 100 only the surplus is drawn, over the
					// second color pair; for example 120 against 100 gives percent 120 and
					// progress 20. A zero target draws a full ring instead.
					if (TargetValue != 0) {
						float percent = (CurMonthValue / TargetValue) * 100;
						if (percent <= 100) {
							circleView.setCricleColor(Color.parseColor("#D1D1D1"));
							circleView.setCricleProgressColor(Color.parseColor("#f96268"));
							circleView.setProgress(percent);
						} else {
							circleView.setCricleColor(Color.parseColor("#f96268"));
							circleView.setCricleProgressColor(Color.parseColor("#c31f26"));
							circleView.setProgress(percent - 100);
						}
						circleView.setFullCircle(false);
						AmountFormatter.round(percent, 2);
					} else {
						circleView.setCricleColor(Color.parseColor("#D1D1D1"));
						circleView.setCricleProgressColor(Color.parseColor("#f96268"));
						circleView.setProgress(100);
						circleView.setFullCircle(true);
					}

					String[] strings1 = ReportValueUtils.splitMoneyUnit(CurMonthValue);
					String[] strings2 = ReportValueUtils.splitMoneyUnit(TargetValue);
					String[] strings3 = ReportValueUtils.splitMoneyUnit(CurDayValue);

					circleView.setMax(100);
					circleView.setLBtext(strings1[0] + strings1[1]);
					circleView.setRBtext(strings2[0] + strings2[1]);
					circleView.setLTtext("本月营业额");
					circleView.setRTtext("目标营业额");

					todayTurnoverView.setText("今日营业额:" + strings3[0] + strings3[1]);

					SpannableString span = null;
					// The daily-need line is built only while the target is not yet met. Otherwise
					// span stays null and the text view is cleared.
					if (turnover.TargetValue > turnover.CurMonthValue) {
						float needValue = 0;
						// With no days left the whole shortfall is due; otherwise it is spread
						// evenly. For example, target 100, month 60 and 10 days left need 40 / 10
						// = 4 per day.
						if (remainDay <= 0) {
							needValue = turnover.TargetValue - turnover.CurMonthValue;
						} else {
							needValue = (turnover.TargetValue - turnover.CurMonthValue) / remainDay;
						}
						span = new SpannableString("剩余" + remainDay + "天，每日需完成" + AmountFormatter.round(needValue, 2) + turnover.Unit);
						// Two spans color the day count and the amount. The count starts after the
						// two-character prefix at index 2 and ends at 3 or 4 for one or two
						// digits. The fixed text after it is seven characters, so the amount
						// starts at 10 or 11 and runs up to the unit. For example, remainDay 5
						// colors 2 to 3 and then 10 up to the unit.
						span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultRed)), 2, remainDay < 10 ? 3 : 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultRed)), remainDay >= 10 ? 11 : 10, span.length() - turnover.Unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					todayTurnoverInfoView.setText(span);
				}
			}
			// Unlike the list request, this one shows no progress dialog.
			@Override
			protected void handStart() {
			}
			@Override
			protected void handFinish() {
			}
			@Override
			public void onSuccess(Object t) {
				bindTurnover((TurnoverItem) t);
			}
		});
	}

	private void initCalendar() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_calendar);
		BubbleDrawable2 drawable = new BubbleDrawable2(mContext);
		linearLayout.setBackgroundDrawable(drawable);

		lastMonthView = (TextView) findViewById(R.id.lastView);
		todayView = (TextView) findViewById(R.id.todayView);
		nextMonthView = (TextView) findViewById(R.id.nextView);

		lastMonthView.setOnClickListener(this);
		nextMonthView.setOnClickListener(this);
		todayView.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);

		calendarView = (CalendarView) findViewById(R.id.calendarView);

		final float dayHeight = 12f;
		int blue = getResources().getColor(R.color.defaultBlue);

		final Paint textPaint = new Paint();
		textPaint.setTextSize(18f * App.getInstance().getScreenDensity());
		textPaint.setAntiAlias(true);

		final Paint textPaintBlue = new Paint();
		textPaintBlue.setTextSize(18f * App.getInstance().getScreenDensity());
		textPaintBlue.setAntiAlias(true);
		textPaintBlue.setColor(blue);

		final Paint weekTextPaint = new Paint();
		weekTextPaint.setTextSize(17f * App.getInstance().getScreenDensity());
		weekTextPaint.setAntiAlias(true);
		weekTextPaint.setColor(0xff000000);

		final Paint backGroundPaint = new Paint();
		backGroundPaint.setColor(0xffffffff);

		final Paint linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#dddddd"));
		linePaint.setStrokeWidth(2f);
		linePaint.setStyle(Paint.Style.FILL);

		final Paint littleTextPaint = new Paint();
		littleTextPaint.setTextSize(10f * App.getInstance().getScreenDensity());
		littleTextPaint.setAntiAlias(true);

		// These anonymous handlers replace the listeners set a few lines above on the same three
		// views.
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
				long month = TimeManager.getInstance().getServerTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(month);
				calendarView.setMonth(calendar);
			}
		});

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(blue);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(2f * App.getInstance().getScreenDensity());

		calendarView.setDrawListener(new CalendarView.DrawListener() {

			@Override
			public boolean onDayDraw(Canvas canvas, Calendar day, RectF rect, boolean isCurrentMonth, boolean isClickable) {
				// Each cell is first filled with the white background paint, and then only the day
				// number is drawn on top.
				canvas.drawRect(rect, backGroundPaint);

				String date = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd"); // 点上的时间
				String month = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM"); // 点上的月份

				String mDay = String.valueOf(day.get(Calendar.DAY_OF_MONTH));

				float y = 0;
				FontMetrics fontMetrics = textPaint.getFontMetrics();
				// Baseline that centers the number vertically in a band 2 × dayHeight dp tall at
				// the top of the cell. Half of the spare height goes above the glyph box, and
				// subtracting fontMetrics.top, which is negative, moves down to the baseline.
				y = rect.top + ((2 * dayHeight * App.getInstance().getScreenDensity() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);

				// 当前月份天
				if (isCurrentMonth) {
					// Today in the shown month, other days of that month, and spill-over days from
					// neighbouring months each get their own text color.
					if (TextUtils.equals(today, date)) {
						textPaint.setColor(Color.parseColor("#f96268"));
					} else {
						textPaint.setColor(Color.parseColor("#333333"));
					}
				} else {
					textPaint.setColor(Color.parseColor("#999999"));
				}
				// Horizontally centered by measuring the number in the paint's current size.
				canvas.drawText(mDay, rect.left + (rect.width() - textPaint.measureText(mDay)) / 2, y, textPaint);
				return true;
			}

			@Override
			public boolean onWeekDraw(Canvas canvas, RectF rect, String[] showWeaks) {
				int count = showWeaks.length;
				float weekWidth = rect.width() / count;

				for (int i = 0; i < showWeaks.length; i++) {
					// Each label is centered in an equal-width column; for example, a 700 px
					// header with seven labels gives 100 px columns. The baseline is half of the
					// height plus the text size, which puts it near mid-height.
					float weekCenter = i * weekWidth + (weekWidth - weekTextPaint.measureText(showWeaks[i])) / 2;
					float center = (rect.height() + weekTextPaint.getTextSize()) / 2;
					weekTextPaint.setColor(Color.parseColor("#333333"));
					canvas.drawText(showWeaks[i], weekCenter, center, weekTextPaint);
				}
				return true;
			}

			@Override
			public boolean showLine() {
				return false;
			}

			@Override
			public float getWeekHeight() {
				// The weekday header is 44 dp tall, scaled by screen density.
				return 44f * App.getInstance().getScreenDensity();
			}
		});

		calendarView.setCalendarListener(new CalendarView.CalendarListener() {
			@Override
			public boolean onDayClick(Calendar day, boolean isClickable) {
				// Unclickable cells are ignored, and the click is reported back as not handled.
				if (isClickable) {
	
					long selectDayMillis = day.getTimeInMillis();
					long currentMillis = TimeManager.getInstance().getServerTime();
					// A day whose time is later than the current server time is refused with a
					// toast.
					if (selectDayMillis > currentMillis) {// 不能选中今天之后的
						ToastUtil.show("不能选择今天之后的每日一报");
					} else {
						// Accepting a day updates selectDay and the subtitle and closes the
						// calendar. It then drops both caches, since they belong to the old day,
						// and reloads the current tab and, for RB01, the turnover.
						selectDay = DateUtil.formatTime(day.getTimeInMillis(), "yyyy-MM-dd");
						getHeadBar().setSecondTitleText(DateUtil.formatTime(day.getTimeInMillis(), "MM月dd日"));
						toggleCalendar();
						calendarView.refresh();
	
						dayReports.clear();
						monthReports.clear();
						loadReportList(viewType);
						if (TextUtils.equals("RB01", code)) {
							loadTurnoverData();
						}
					}
				}
				return isClickable;
			}

			@Override
			public boolean onDayLongClick(Calendar day, boolean isClickable) {
				return false;
			}

			@Override
			public void onMonthShow(Calendar day) {
				// The given calendar is changed in place: set to the last day of the shown month,
				// moved one month back to label the previous button, then two forward for the next
				// button. MONTH is zero-based, hence the + 1. For example, a shown month of March
				// gives the labels 2月 and 4月.
				day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
				day.add(Calendar.MONTH, -1);
				lastMonthView.setText(day.get(Calendar.MONTH) + 1 + "月");
				day.add(Calendar.MONTH, 2);
				nextMonthView.setText(day.get(Calendar.MONTH) + 1 + "月");
			}
		});
	}

	private void toggleCalendar() {
		// Flips the title selection and the calendar visibility together, so the two stay in step.
		getHeadBar().getTitleView().setSelected(!getHeadBar().getTitleView().isSelected());
		calendarLayout.setVisibility(calendarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * 列表Adapter
	 *
	 */
	class CheckReportAdapter extends BaseListAdapter {

		public CheckReportAdapter(Context mContext, List<CheckReport> mDatas, int itemLayoutId) {
			super(mContext, mDatas, itemLayoutId);
		}

		/**
		 * Binds one store row. Row views are reused, so each view whose state depends on the
		 * report is set in both branches of every check below.
		 */
		public void bindItem(final ViewHolder holder, final CheckReport report, final int position) {
			TextView nameView = (TextView) holder.findView(R.id.tv_name);
			ImageView eyeView = (ImageView) holder.findView(R.id.iv_eye);
			ImageView arrowView = (ImageView) holder.findView(R.id.iv_arrow);
			TextView remindView = (TextView) holder.findView(R.id.tv_remind);
			View line = holder.findView(R.id.line);

			View picLayout = holder.findView(R.id.picLayout);
			View fileLayout = holder.findView(R.id.fileLayout);
			ImageGridView imageGridView = (ImageGridView) holder.findView(R.id.imageGridView);
			imageGridView.setMaxCount(3);
			GridView fileListView = (GridView) holder.findView(R.id.fileListView);
			final GridView scrollListView = (GridView) holder.findView(R.id.scrollListView);
			View headLayout = holder.findView(R.id.headLayout);

			// Each section counts as present only when its list is non-null and non-empty.
			final boolean hasDetails = report.ReportItems != null && report.ReportItems.size() > 0;
			final boolean hasImages = report.Images != null && report.Images.size() > 0;
			final boolean hasFiles = report.CloudDisk != null && report.CloudDisk.size() > 0;

			nameView.setText(report.TenantName);
			
			// Toggling one row rebinds the whole list and rechecks the close-all button.
			headLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					report.expanded = !report.expanded;
					notifyDataSetChanged();
					refreshExpandAllButton();
				}
			});
			
			// The eye that opens the single-store detail is offered only in the day view.
			if (viewType == 0) {
				eyeView.setVisibility(View.VISIBLE);
			} else {
				eyeView.setVisibility(View.GONE);
			}
			// A row with any details, images or files gets an arrow that points by expanded state.
			// A row with none shows the remind link instead, which opens the fill reminder dialog.
			if (hasDetails || hasImages || hasFiles ) {
				arrowView.setVisibility(View.VISIBLE);
				remindView.setVisibility(View.GONE);
				if (report.expanded) {
					arrowView.setImageResource(R.drawable.arrow_top);
					line.setVisibility(View.VISIBLE);
				} else {
					arrowView.setImageResource(R.drawable.arrow_bottom);
					line.setVisibility(View.GONE);
				}
			} else {
				arrowView.setVisibility(View.GONE);
				remindView.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
			}

			eyeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {// 跳转单店明细
					Intent intent = new Intent(mContext, DailyReportDetail4SimpleStoreActivity.class);
					intent.putExtra("title", reportName);
					intent.putExtra("selectDay", selectDay);
					intent.putExtra("dailyReportId", report.DailyReportId);
					intent.putExtra("storeId", report.TenantId);
					intent.putExtra("isExperience", isExperience);
					intent.putExtra("fromNoDataActivity", fromNoDataActivity);
					jumpToActivity(intent);
				}
			});

			remindView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showFillConfirmDialog(report);
				}
			});

			// The inner adapter is created once per row view and later only refreshed with new
			// items. The row's current report is kept as the list's tag, so the info click reads
			// the report shown now, not the one captured when the adapter was built.
			if (hasDetails) {
				scrollListView.setTag(report);
				BaseListAdapter adapter = (BaseListAdapter)scrollListView.getAdapter();
				if (adapter == null) {
					adapter = new BaseListAdapter(mContext, report.ReportItems, R.layout.report_item_check_report_detail_child) {
						public void bindDetail(ViewHolder holder, final CheckReportDetail detail, int pos) {
							TextView typeView = (TextView) holder.findView(R.id.tv_type);
							TextView valueView = (TextView) holder.findView(R.id.tv_value);
							TextView tvInfo = (TextView) holder.findView(R.id.tv_info);
							ImageView upView = (ImageView) holder.findView(R.id.iv_up);
							ImageView warnView = (ImageView) holder.findView(R.id.iv_warn);
							ImageView waringView = (ImageView) holder.findView(R.id.iv_warn_circle);
							upView.setVisibility(View.GONE);
							warnView.setVisibility(View.GONE);
							waringView.setVisibility(View.GONE);
							
							typeView.setText(detail.Name + "：");
							// The link to the weekly comparison appears only for value type 1. It
							// passes the item position and the whole item list of the shown
							// report.
							tvInfo.setVisibility(detail.ValueType == 1 ? View.VISIBLE : View.GONE);
							tvInfo.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, DailyReportCompareWithWeekActivity.class);
									CheckReport shownReport = (CheckReport) scrollListView.getTag();
									intent.putExtra("position", pos);
									intent.putExtra("timeString", selectDay);
									intent.putExtra("storeId", shownReport.TenantId);
									intent.putExtra("storeName", shownReport.TenantName);
									intent.putExtra("reportItems", shownReport.ReportItems);
									intent.putExtra("isExperience", isExperience);
									intent.putExtra("fromNoDataActivity", fromNoDataActivity);
									jumpToActivity(intent);
								}
							});
							
							// The warning marker is shown only in the month view and only with a
							// non-empty hit description, which its click shows in a dialog.
							if (viewType == 1 && !TextUtils.isEmpty(detail.HitDesc)) {
								waringView.setVisibility(View.VISIBLE);
							} else {
								waringView.setVisibility(View.GONE);
							}

							if (detail.Abnormal == false) {// 不是脱敏数据
								// IsRatio is passed as the value type, so ratio items get the
								// percent formatting of setValueText.
								setValueText(detail.IsRatio, detail.FillType, valueView, detail.Value);
								valueView.setTextColor(Color.parseColor("#666666"));
								warnView.setVisibility(View.GONE);

								// Trend arrows show only in the day view, for items whose value
								// type is not 0. Up 1 gives an up arrow, -1 a down arrow, and any
								// other value a right arrow.
								if (detail.ValueType == 0 || viewType != 0) {
									upView.setVisibility(View.GONE);
								} else {
									int img = R.drawable.report_icon_up;
									if (detail.Up == 1) {
										img = R.drawable.report_icon_up;
										upView.setVisibility(View.VISIBLE);
									} else if (detail.Up == -1) {
										img = R.drawable.report_icon_down;
										upView.setVisibility(View.VISIBLE);
									} else {
										img = R.drawable.report_icon_right;
										upView.setVisibility(View.VISIBLE);
									}
									upView.setImageResource(img);
								}
							} else {// 是脱敏数据
								// Masked items show MaskText in a lighter color, with the warning
								// icon in both the warn and the trend slot.
								valueView.setText(detail.MaskText);
								warnView.setVisibility(View.VISIBLE);
								upView.setVisibility(View.VISIBLE);
								warnView.setImageResource(R.drawable.report_icon_warn);
								upView.setImageResource(R.drawable.report_icon_warn);
								valueView.setTextColor(Color.parseColor("#999999"));
							}

							waringView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									View warnView = LayoutInflater.from(mContext).inflate(R.layout.report_dialog_daily_report_warn, null);
									TextView contentView = (TextView) warnView.findViewById(R.id.tv_content);
									TextView commitView = (TextView) warnView.findViewById(R.id.tv_commit);
									contentView.setText(detail.HitDesc);

									// The dialog is kept so that the confirm text in the custom
									// view can dismiss it.
									final androidx.appcompat.app.AlertDialog builder = DialogBuilderFactory.createBuilder(mContext).setView(warnView).setCancelable(true).show();
									commitView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											builder.dismiss();
										}
									});
								}
							});
						}

						@Override
						public void bindData(ViewHolder holder, Object object, int position) {
							bindDetail(holder, (CheckReportDetail) object, position);
						}
					};
					scrollListView.setAdapter(adapter);
				} else {
					adapter.refreshData(report.ReportItems);
				}
			}

			if (hasImages) {
				imageGridView.setImages(report.Images);
			}

			if (hasFiles) {
				// The file adapter is stored as the list's tag. Each row view builds it and sets
				// the layout once, then only refreshes the data.
				FileListAdapter fileAdapter = (FileListAdapter)fileListView.getTag();
				if (fileAdapter == null) {
					fileAdapter = new FileListAdapter(mContext, report.CloudDisk, false);
					fileListView.setTag(fileAdapter);

					fileListView.setLayout(1, DensityUtil.dip2px(mContext, 10f), 0, 0);
					fileListView.setAdapter(fileAdapter);
				} else {
					fileAdapter.refreshData(report.CloudDisk);
				}

				// The item listener is set on every bind so it opens files of the report currently
				// shown in this row.
				fileListView.setOnItemClickListener(new GridView.OnItemClickListener() {
					@Override
					public void onItemClick(GridView view, View v, int pos) {
						Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
						intent.putExtra("cloudFile", (Parcelable) report.CloudDisk.get(pos));
						intent.putExtra("cloudFileType", CloudFileType.MYFILE);
						jumpToActivity(intent);
					}
				});
			}

			// A section is shown only when it has content and the row is expanded, so a collapsed
			// row shows just its header.
			scrollListView.setVisibility(hasDetails && report.expanded ? View.VISIBLE : View.GONE);
			picLayout.setVisibility(hasImages && report.expanded ? View.VISIBLE : View.GONE);
			fileLayout.setVisibility(hasFiles && report.expanded ? View.VISIBLE : View.GONE);
		}

		@Override
		public void bindData(ViewHolder holder, Object object, int position) {
			bindItem(holder, (CheckReport) object, position);
		}
	}

	/**
	 * Formats a value for display. For type 1, fill type 1 appends %, and fill type 2 reads the
	 * value as a fraction and multiplies it by 100, so "0.25" becomes "25.0%". A value that fails
	 * to parse, and any other fill type, is shown unchanged. Any other value type shows the raw
	 * text.
	 */
	public void setValueText(int mValueType, int mFillType, TextView textView, String value) {
		if (1 == mValueType) {// 百分比
			if (1 == mFillType) {
				textView.setText(value + "%");
			} else if (2 == mFillType) {
				try {
					value = Float.valueOf(value) * 100 + "%";
					textView.setText(value);
				} catch (Exception e) {
					textView.setText(value);
				}
			} else {
				textView.setText(value);
			}
		} else {// 数字
			textView.setText(value);
		}
	}

	/**
	 * Draws the text inside the turnover ring: the achieved percentage, with a label above it and
	 * the expected share of the month below.
	 */
	private class TurnoverProgressDrawer implements CircleView.DrawListener {

		private TurnoverItem turnover;
		private int dayOfMonth, daysInMonth;
		private Paint paint;

		public TurnoverProgressDrawer(TurnoverItem turnover, int dayOfMonth, int daysInMonth) {
			super();
			this.turnover = turnover;
			this.dayOfMonth = dayOfMonth;
			this.daysInMonth = daysInMonth;
			paint = new Paint();
			paint.setStrokeWidth(0);
			paint.setAntiAlias(true);
		}

		@Override
		public void drawOverlay(Canvas canvas, float cx, float cy) {
			// A target of 0 or less counts as 1, that is 100 percent.
			float avgPercent = turnover.TargetValue > 0 ? turnover.CurMonthValue / turnover.TargetValue : 1;
			String percentStr = AmountFormatter.round(avgPercent * 100, 2) + "%";
			// The string is split at the decimal point; for example, 85.5% draws 85 in the large
			// size and .5% in the small size. With no point, only the trailing % is drawn small.
			int index = percentStr.indexOf(".");
			if (index < 0) {
				index = percentStr.length() - 1;
			}
			float bigsize = 24f * App.getInstance().getScreenDensity();
			float smallsize = 16f * App.getInstance().getScreenDensity();
			paint.setTextSize(bigsize);
			float bigSpace = paint.measureText(percentStr.substring(0, index));
			paint.setTextSize(smallsize);
			float smallSpace = paint.measureText(percentStr.substring(index));
			// Both parts are measured in their own sizes, so the combined width can be centered on
			// cx.
			float startX = cx - (bigSpace + smallSpace) / 2;

			paint.setColor(getResources().getColor(R.color.defaultRed));
			paint.setTextSize(bigsize);

			// Using cy plus half the large size as the baseline puts the digits roughly centered
			// on the ring's middle.
			canvas.drawText(percentStr.substring(0, index), startX, cy + bigsize / 2, paint);
			paint.setTextSize(smallsize);
			canvas.drawText(percentStr.substring(index), startX + bigSpace, cy + bigsize / 2, paint);

			float space = 5f * App.getInstance().getScreenDensity();
			String finished = "已完成：";
			paint.setTextSize(10f * App.getInstance().getScreenDensity());
			paint.setColor(getResources().getColor(R.color.defaultTextColor_99));
			// The label sits 5 dp above the top of the percentage, centered on cx.
			canvas.drawText(finished, cx - paint.measureText(finished) / 2, cy - bigsize / 2 - space, paint);

			paint.setColor(getResources().getColor(R.color.defaultTextColor_33));
			// The expected share is the part of the month reached by the report day; for example,
			// day 15 of 30 gives 50%. It is drawn 8 dp plus one text height below the percentage.
			String should = "应完成：" + AmountFormatter.round(dayOfMonth * 100f / daysInMonth, 2) + "%";
			canvas.drawText(should, cx - paint.measureText(should) / 2, cy + bigsize / 2 + 8f * App.getInstance().getScreenDensity() + paint.getTextSize(), paint);
		}
	}
}
