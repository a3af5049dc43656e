/*
 * Shows one store's daily report screen: a header whose title opens a month calendar, an
 * auto-rotating pager of summary charts, and a list of report modules viewed per day or per month.
 * The chosen day comes from the launching intent, the calendar or the experience buttons and is
 * kept in selectDay. Every request (chart totals, module lists, month fill records, export) sends
 * selectDay or its month as targetDate, and adds IsDemo when experience mode is on. Module lists
 * are cached per tab in dayItems and monthItems and copied into visibleItems, the list the module
 * adapter binds, while expand state lives in id sets shared by the switch and each row. A Handler
 * posts delayed messages to advance the chart pager, and page changes re-theme the header and
 * status bar by chart code.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.FileListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.report.CheckReportDetail;
import com.tormerex.cloud.bean.report.DailyReport4Month;
import com.tormerex.cloud.bean.report.Item4Chart;
import com.tormerex.cloud.bean.report.Item4ModuleList;
import com.tormerex.cloud.module.report.view.ReportChartView;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.CalendarView;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.TintedDrawable;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DailyReportMain4SimpleStoreActivity extends BaseActivity {
	private Context context;
	private CalendarView calendarView;
	private RadioGroup radioGroup;
	private RadioButton dayRadio;
	private RadioButton monthRadio;
	private TextView switchView;
	private GridView listView;
	private ReportModuleAdapter moduleAdapter;
	private View experienceHead;
	private LinearLayout chooseLayout;

	private EmptyView emptyView;

	/**
	 * Header colours per chart code, read from resources in onCreate; applyChartStyle copies one
	 * of them into statusBarColor.
	 */
	private int redColor;
	// 体验中心
	private int experienceColor, statusBarColor;
	private int greenColor;
	private int yellowColor;
	private int blueColor;
	private TextView experienceExit;
	/**
	 * Current day as yyyy-MM-dd from the device clock, used when no day was passed in and when
	 * leaving experience mode.
	 */
	private String today;
	/**
	 * Day the calendar highlights; the today button changes only this field, so it can differ from
	 * selectDay.
	 */
	private String selectedDate;
	/**
	 * Day that requests send as targetDate and the title shows; it is set together with
	 * selectedDate everywhere except the today button.
	 */
	private String selectDay;

	// 报表类型编码
	private final String codeFirst = "RB01";
	/**
	 * Matched against the Code of charts and modules. Because these fields are final and set from
	 * literals they are compile-time constants, which the switch in bindItem needs for its case
	 * labels.
	 */
	private final String codeSecond = "RB02";
	private final String codeThird = "RB03";
	private final String codeFourth = "RB04";

	/**
	 * Cached module lists per tab (day is totalType 0, month is totalType 1); an empty list makes
	 * a tab switch fetch again instead of reusing it.
	 */
	private List<Item4ModuleList> dayItems = new ArrayList<>();
	private List<Item4ModuleList> monthItems = new ArrayList<>();
	/**
	 * The list instance the module adapter was built with; it is refilled in place and never
	 * replaced, so the adapter keeps seeing its contents.
	 */
	private List<Item4ModuleList> visibleItems = new ArrayList<>();

	/**
	 * Chart summaries shared by the pager adapter, the auto-advance handler and the page listener;
	 * refilled in place on each successful chart load.
	 */
	private List<Item4Chart> chartItems = new ArrayList<>();
	private TextView titleView;
	private Drawable iconRight;
	private Drawable iconDown;
	private Drawable iconUp;

	private TintedDrawable arrowDown;
	private TintedDrawable arrowUp;

	// 从无数据页进入时，退出体验直接关闭页面
	private boolean fromNoDataActivity;

	// 体验模式
	private boolean isExperience = false;

	/**
	 * Adds a percent sign only when IsRatio is 1: FillType 1 appends it to the raw text ("12"
	 * gives "12%"), FillType 2 parses a fraction and scales it ("0.25" gives 25.0, then "25.0%").
	 * Any other IsRatio or FillType, or text that fails to parse, returns the value unchanged.
	 */
	public String formatValue(int IsRatio, int FillType, String value) {
		String result = value;
		if (1 == IsRatio) {
			if (1 == FillType) {
				result = value + "%";
			} else if (2 == FillType) {
				try {
					float f = Float.valueOf(value);
					result = f * 100 + "%";
				} catch (Exception e) {
					result = value;
				}
			}
		}
		return result;
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	private ViewPager viewPager;
	private ChartPagerAdapter chartAdapter;
	private Handler handler;

	/**
	 * Message code for the chart auto-advance; the same code is given to each ReportChartView, and
	 * loadChartData and onPageSelected remove it before scheduling it again.
	 */
	private int MSG_SWITCH_PAGE = 0xbd;
	/**
	 * Delay in milliseconds between automatic page advances; it restarts whenever a page is
	 * selected.
	 */
	private int switchDelayMillis = 2500;

	private Set<String> expandedDayIds = new HashSet<>();// 这个为了展开和关闭
	private Set<String> expandedMonthIds = new HashSet<>();// 这个为了展开和关闭
	/**
	 * Ids of the loaded modules that have detail rows. When an expanded set has the same size as
	 * its all-ids set, every expandable row is open and the switch offers collapse-all.
	 */
	private Set<String> allDayIds = new HashSet<>();
	private Set<String> allMonthIds = new HashSet<>();

	/**
	 * Filled by loadMonthData and read while drawing calendar cells; emptied whenever experience
	 * mode or the intent changes.
	 */
	private Map<String, Map<String, DailyReport4Month>> reportCache;// 月份 -> (日期 -> 记录)
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private int primaryColor;

	/**
	 * Reads the day and mode from the intent and falls back to today; experience mode forces a
	 * fixed demo day. The colour fields are set before initHeadBar, and the views before the first
	 * loads, because loadItems and loadChartData use the adapter, empty view, pager and handler
	 * that initViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_daily_report_main);
		context = DailyReportMain4SimpleStoreActivity.this;
		primaryColor = getResources().getColor(R.color.defaultRed);
		experienceColor = Color.parseColor("#FFDFE0");// 体验中心
		today = dateFormat.format(new Date());
		selectedDate = getIntent().getStringExtra("selectDay");
		isExperience = getIntent().getBooleanExtra("isExperience", false);
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);

		if (TextUtils.isEmpty(selectedDate)) {
			selectedDate = today;
		}
		// Experience mode overrides any day passed in, so its data always comes from the demo
		// date.
		if (isExperience) {
			selectedDate = "2016-11-01";
		}
		selectDay = selectedDate;
		redColor = getResources().getColor(R.color.defaultRed);
		greenColor = getResources().getColor(R.color.defaultGreen);
		yellowColor = getResources().getColor(R.color.defaultYellow);
		blueColor = getResources().getColor(R.color.defaultBlue);
		statusBarColor = primaryColor;
		initHeadBar();
		initViews();
		loadItems(selectDay, 0);
		loadChartData(true, selectDay);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending auto-advance messages so the handler does not move the pager after the
		// activity is destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Handles a relaunch of this instance. setIntent makes later getIntent calls return the new
	 * extras; then the header, the calendar cache, both module tabs and the charts are reset for
	 * the new day and mode.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectedDate = getIntent().getStringExtra("selectDay");
		isExperience = getIntent().getBooleanExtra("isExperience", false);
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
		if (isExperience) {
			selectedDate = "2016-11-01";
			selectDay = selectedDate;
			experienceHead.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(experienceColor);
				WindowUtil.setStatusBarLightMode(getWindow(), true);
			}
		} else {
			if (TextUtils.isEmpty(selectedDate)) {
				selectedDate = today;
			}
			selectDay = selectedDate;
			experienceHead.setVisibility(View.GONE);
		}
		titleView.setText(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "MM月dd日"));
		// Cached month records may belong to the other mode, so the cache is emptied before the
		// month of the new day is fetched.
		reportCache.clear();
		loadMonthData(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "yyyy-MM"));
		dayItems.clear();
		monthItems.clear();
		// Only the checked tab is fetched now; the other tab's list is empty, so it is fetched
		// when the user switches to it.
		loadItems(selectDay, dayRadio.isChecked() ? 0 : 1);
		loadChartData(true, selectDay);
	}

	/**
	 * Builds the header. The title shows the day as MM月dd日 and toggles the calendar chooser with a
	 * down or up arrow, the right button exports, and the left button and the exit link leave
	 * experience mode or close the screen.
	 */
	private void initHeadBar() {
		experienceHead = addTopView(R.layout.report_experience_head);

		if (isExperience) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(experienceColor);
				WindowUtil.setStatusBarLightMode(getWindow(), true);
			}
			experienceHead.setVisibility(View.VISIBLE);
		} else {
			getHeadBar().applyCustomTheme(CustomTheme.RED);
			experienceHead.setVisibility(View.GONE);
		}
		experienceExit = (TextView) experienceHead.findViewById(R.id.experience_exit);

		titleView = getHeadBar().getTitleView();
		titleView.setText(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "MM月dd日"));
		arrowDown = new TintedDrawable(mContext, R.drawable.arrow_bottom_black);
		arrowUp = new TintedDrawable(mContext, R.drawable.arrow_top_black);
		arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
		arrowUp.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
		arrowDown.setTintColor(Color.parseColor("#ffffff"));// white
		arrowUp.setTintColor(Color.parseColor("#ffffff"));
		titleView.setCompoundDrawables(null, null, arrowDown, null);
		getHeadBar().setTitleListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow follows the chooser: a visible chooser shows the up arrow and a hidden
				// one shows the down arrow.
				if (chooseLayout.getVisibility() == View.VISIBLE) {
					chooseLayout.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null, arrowDown, null);
				} else {
					chooseLayout.setVisibility(View.VISIBLE);
					titleView.setCompoundDrawables(null, null, arrowUp, null);
				}
			}
		});
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightText("生成报表");
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exportReport();
			}
		});
		getHeadBar().setLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first closes an open chooser. Otherwise, in experience mode not entered
				// from the no-data screen, it returns to today's real data instead of finishing.
				if (chooseLayout != null && chooseLayout.getVisibility() == View.VISIBLE) {
					chooseLayout.setVisibility(View.GONE);
				} else {
					if (isExperience && !fromNoDataActivity) {
						isExperience = false;
						selectedDate = today;
						selectDay = selectedDate;
						experienceHead.setVisibility(View.GONE);
						titleView.setText(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "MM月dd日"));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							getWindow().setStatusBarColor(statusBarColor);
							WindowUtil.setStatusBarLightMode(getWindow(), false);
						}
						// Same reset as the exit link: clear cached month records, refetch the
						// current month, empty both tab lists, then reload the checked tab and the
						// charts for today.
						reportCache.clear();
						loadMonthData(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "yyyy-MM"));
						dayItems.clear();
						monthItems.clear();
						loadItems(selectDay, dayRadio.isChecked() ? 0 : 1);
						loadChartData(true, selectDay);
					} else {
						destroyCurrentActivity();
					}
				}
			}
		});
		experienceExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the screen was opened from the no-data screen, exiting experience closes it
				// instead of switching to real data.
				if (fromNoDataActivity) {
					destroyCurrentActivity();
					return;
				}
				isExperience = false;
				selectedDate = today;
				selectDay = selectedDate;
				experienceHead.setVisibility(View.GONE);
				titleView.setText(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "MM月dd日"));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// statusBarColor holds the header colour last chosen by applyChartStyle, so
					// the bar returns to the colour of the current chart.
					getWindow().setStatusBarColor(statusBarColor);
					WindowUtil.setStatusBarLightMode(getWindow(), false);
				}
				reportCache.clear();
				loadMonthData(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "yyyy-MM"));
				dayItems.clear();
				monthItems.clear();
				loadItems(selectDay, dayRadio.isChecked() ? 0 : 1);
				loadChartData(true, selectDay);
			}
		});
	}

	/**
	 * Copies the tab's cached list into visibleItems and updates the switch text, the adapter mode
	 * and the empty view, but only when totalType matches the checked radio. A late response for
	 * the other tab is stored but not shown.
	 */
	private void refreshVisibleList(int totalType) {
		if (totalType == 0) {
			if (!dayRadio.isChecked()) {
				return;
			}
			// Equal sizes mean every expandable module is open, so the switch offers collapse-all;
			// with no expandable modules both sizes are 0 and the same text appears.
			if (expandedDayIds.size() == allDayIds.size()) {
				switchView.setText("全部收起");
			} else {
				switchView.setText("全部展开");
			}
			visibleItems.clear();
			visibleItems.addAll(dayItems);
			// The expand switch is hidden when there is nothing to list.
			switchView.setVisibility(visibleItems.isEmpty() ? View.GONE : View.VISIBLE);
			moduleAdapter.mode = 0;
			moduleAdapter.notifyDataSetChanged();
			if (visibleItems.isEmpty()) {
				emptyView.showEmptyResult();
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
		} else {
			if (dayRadio.isChecked()) {
				return;
			}
			if (expandedMonthIds.size() == allMonthIds.size()) {
				switchView.setText("全部收起");
			} else {
				switchView.setText("全部展开");
			}
			visibleItems.clear();
			visibleItems.addAll(monthItems);
			switchView.setVisibility(visibleItems.isEmpty() ? View.GONE : View.VISIBLE);
			moduleAdapter.mode = 1;
			moduleAdapter.notifyDataSetChanged();
			if (visibleItems.isEmpty()) {
				emptyView.showEmptyResult();
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
		}
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Replaces the tab's list and both of its id sets with a fresh response; a null list leaves
	 * the tab empty.
	 */
	private void onListLoaded(int totalType, List<Item4ModuleList> lists) {
		if (totalType == 0) {
			expandedDayIds.clear();
			allDayIds.clear();
			dayItems.clear();
			if (lists != null) {
				dayItems.addAll(lists);
			}
			// 有明细的模块默认展开
			for (Item4ModuleList item : dayItems) {
				// Only modules with detail rows get ids, so modules without details never count
				// toward the all-expanded check. Example: three modules, two of them with details,
				// give both sets size 2, and the switch reads collapse-all.
				if (item.ReportItems != null && item.ReportItems.size() > 0) {
					allDayIds.add(item.Id);
					expandedDayIds.add(item.Id);
				}
			}
		} else {
			expandedMonthIds.clear();
			allMonthIds.clear();
			monthItems.clear();
			if (lists != null) {
				monthItems.addAll(lists);
			}
			// 有明细的模块默认展开
			for (Item4ModuleList item : monthItems) {
				if (item.ReportItems != null && item.ReportItems.size() > 0) {
					allMonthIds.add(item.Id);
					expandedMonthIds.add(item.Id);
				}
			}
		}
		refreshVisibleList(totalType);
	}

	/**
	 * Maps a chart code to a header theme and colour; null or an unknown code uses red. The colour
	 * is stored in statusBarColor even in experience mode, where the bar itself keeps the
	 * experience colour and light icons, so leaving the mode can restore it.
	 */
	private void applyChartStyle(Item4Chart item) {
		int headColor = redColor;
		if (item == null || TextUtils.equals(codeFirst, item.Code)) {
			getHeadBar().applyCustomTheme(CustomTheme.RED);
		} else if (TextUtils.equals(codeSecond, item.Code)) {
			getHeadBar().applyCustomTheme(CustomTheme.GREEN);
			headColor = greenColor;
		} else if (TextUtils.equals(codeThird, item.Code)) {
			getHeadBar().applyCustomTheme(CustomTheme.YELLOW);
			headColor = yellowColor;
		} else if (TextUtils.equals(codeFourth, item.Code)) {
			getHeadBar().applyCustomTheme(CustomTheme.BLUE);
			headColor = blueColor;
		} else {
			getHeadBar().applyCustomTheme(CustomTheme.RED);
		}
		statusBarColor = headColor;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(isExperience ? experienceColor : statusBarColor);
			WindowUtil.setStatusBarLightMode(getWindow(), isExperience);
		}
	}

	/**
	 * Fetches the fill records for targetDate, a yyyy-MM key in every call here, and indexes them
	 * by day string under that key for onDayDraw. The calendar redraws after any successful
	 * response; a null list stores nothing, so the month is fetched again the next time it is
	 * shown.
	 */
	private void loadMonthData(final String targetDate) {
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		params.put("targetDate", targetDate);
		HttpUtil.request(this, "mDailyReport/GetCurrentMonthAllDailyReportMakeRecordList", params,
				new ListResponseHandler<DailyReport4Month>(DailyReport4Month.class, false) {
					@Override
					public void onSuccess(List<DailyReport4Month> values) {
						if (values != null) {
							Map<String, DailyReport4Month> map = new HashMap<>();
							for (DailyReport4Month item : values) {
								// A later record with the same Date replaces an earlier one.
								map.put(item.Date, item);
							}
							reportCache.put(targetDate, map);
						}
						if (calendarView != null) {
							calendarView.refresh();
						}
					}
				});
	}

	/**
	 * Empties the visible list and the requested tab's cache before asking the server, so the list
	 * stays blank while the request runs under a progress dialog. totalType 0 asks for day data
	 * and 1 for month data.
	 */
	private void loadItems(final String targetDate, final int totalType) {
		visibleItems.clear();
		if (totalType == 0) {
			dayItems.clear();
		} else {
			monthItems.clear();
		}
		moduleAdapter.notifyDataSetChanged();
		emptyView.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		params.putInt("totalType", totalType);
		params.put("targetDate", targetDate);
		HttpUtil.request(this, "mDailyReport/GetSingleTenantDailyReportListByDate", params,
				new ListResponseHandler<Item4ModuleList>(Item4ModuleList.class, false, false) {
					@Override
					protected void handFinish() {
						super.handFinish();
						closeMyDialog();
					}

					@Override
					protected void handStart() {
						super.handStart();
						showMyDialog();
					}

					@Override
					public void onError(ErrorInfo error, String errorMsg) {
						super.onError(error, errorMsg);
						// Errors update the empty view only when the checked tab is still the one
						// requested, so a failure for the other tab does not cover the visible
						// list.
						if (dayRadio.isChecked() && totalType == 0
								|| !dayRadio.isChecked() && totalType == 1) {
							// Retryable errors get a retry button that reloads the same tab for
							// the current selectDay, which may have changed since the failed call.
							if (error.isRetryable()) {
								emptyView.showNetError(true, new OnClickListener() {

									@Override
									public void onClick(View v) {
										loadItems(selectDay, totalType);
									}
								});
							} else {
								emptyView.showServerError();
							}
							emptyView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(List<Item4ModuleList> items) {
						onListLoaded(totalType, items);
					}
				});
	}

	/**
	 * Removes the pending auto-advance and resets the header to red before fetching chart totals
	 * for targetDate. On success the pager gets a fresh adapter; on error it is hidden.
	 */
	private void loadChartData(boolean autoSwitch, final String targetDate) {
		handler.removeMessages(MSG_SWITCH_PAGE);
		applyChartStyle(null);
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		params.put("targetDate", targetDate);
		HttpUtil.request(this, "mDailyReport/GetTenantTotalListByDate", params,
				new ListResponseHandler<Item4Chart>(Item4Chart.class, false, false) {
					@Override
					public void onError(ErrorInfo error, String errorMsg) {
						super.onError(error, errorMsg);
						applyChartStyle(null);
						viewPager.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(List<Item4Chart> values) {
						chartItems.clear();
						if (values != null) {
							chartItems.addAll(values);
						}
						// With exactly one chart its theme is applied here; with several, the
						// theme follows page selection in the listener set up in initViews.
						if (chartItems.size() == 1) {
							applyChartStyle((chartItems.get(0)));
						}
						chartAdapter = new ChartPagerAdapter();
						viewPager.setAdapter(chartAdapter);
						// Starting at size × 500 leaves many pages to swipe back through and,
						// being a multiple of the size, maps to the first chart: with 3 charts the
						// pager starts at 1500, and 1500 % 3 = 0. With one chart the count is 1,
						// and ViewPager clamps the index to page 0.
						viewPager.setCurrentItem(chartItems.size() * 500);
						// Scheduled even when the list is empty; the handler then neither advances
						// nor reschedules.
						handler.sendEmptyMessageDelayed(MSG_SWITCH_PAGE, switchDelayMillis);
						if (chartItems.isEmpty()) {
							viewPager.setVisibility(View.GONE);
						} else {
							viewPager.setVisibility(View.VISIBLE);
						}

					}
				});
	}

	// -1 down. 1 up. else right
	private Drawable getIconDrawable(int status) {
		// Each icon is loaded once and given bounds equal to its intrinsic size, because
		// setCompoundDrawables draws a drawable within its bounds.
		if (status == -1) {
			if (iconDown == null) {
				iconDown = getResources().getDrawable(R.drawable.report_icon_down);
				iconDown.setBounds(0, 0, iconDown.getIntrinsicWidth(), iconDown.getIntrinsicHeight());
			}
			return iconDown;
		} else if (status == 0) {
			if (iconRight == null) {
				iconRight = getResources().getDrawable(R.drawable.report_icon_right);
				iconRight.setBounds(0, 0, iconRight.getIntrinsicWidth(), iconRight.getIntrinsicHeight());
			}
			return iconRight;
		} else if (status == 1) {
			if (iconUp == null) {
				iconUp = getResources().getDrawable(R.drawable.report_icon_up);
				iconUp.setBounds(0, 0, iconUp.getIntrinsicWidth(), iconUp.getIntrinsicHeight());
			}
			return iconUp;
		} else {
			if (iconRight == null) {
				iconRight = getResources().getDrawable(R.drawable.report_icon_right);
				iconRight.setBounds(0, 0, iconRight.getIntrinsicWidth(), iconRight.getIntrinsicHeight());
			}
			return iconRight;
		}
	}

	/**
	 * Finds the views and wires their listeners, and creates the handler and the chart adapter; it
	 * must run before the first loadItems or loadChartData call.
	 */
	private void initViews() {
		initCalendar();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// Switching tabs reuses the cached list when it has items, and otherwise requests
				// that tab for the current selectDay.
				if (checkedId == R.id.rb_day) {
					if (dayItems.size() == 0) {
						loadItems(selectDay, 0);
					} else {
						refreshVisibleList(0);
					}
				} else {
					if (monthItems.size() == 0) {
						loadItems(selectDay, 1);
					} else {
						refreshVisibleList(1);
					}
				}
			}
		});

		dayRadio = (RadioButton) findViewById(R.id.rb_day);
		monthRadio = (RadioButton) findViewById(R.id.rb_month);
		switchView = (TextView) findViewById(R.id.tv_switch);
		switchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.debug("monthShowSet.size()" + expandedMonthIds.size() + "        allMonthIdSet.size()"
						+ allMonthIds.size());
				LogManager.debug(
						"dayShowSet.size()" + expandedDayIds.size() + "        allDayIdSet.size()" + allDayIds.size());

				// Toggles the checked tab: if any expandable row is collapsed all are expanded,
				// otherwise all are collapsed; the adapter then rebinds rows against the updated
				// set.
				if (dayRadio.isChecked()) {
					if (expandedDayIds.size() != allDayIds.size()) {
						switchView.setText("全部收起");
						expandedDayIds.addAll(allDayIds);
					} else {
						switchView.setText("全部展开");
						expandedDayIds.clear();
					}
				} else {
					if (expandedMonthIds.size() != allMonthIds.size()) {
						switchView.setText("全部收起");
						expandedMonthIds.addAll(allMonthIds);
					} else {
						switchView.setText("全部展开");
						expandedMonthIds.clear();
					}
				}

				moduleAdapter.notifyDataSetChanged();
			}
		});

		listView = (GridView) findViewById(R.id.listView);
		listView.setLayout(1, DensityUtil.dip2px(this, 10.0F), 0, 0xFFEBEBEB);
		// The adapter binds visibleItems directly and starts in day mode (0); refreshVisibleList
		// switches it to mode 1 when the month tab is shown.
		moduleAdapter = new ReportModuleAdapter(0, visibleItems);
		listView.setAdapter(moduleAdapter);

		Button button = (Button) findViewById(R.id.button);
		Button button1 = (Button) findViewById(R.id.experience_center);// 体验中心

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comparison screen for the month of selectDay and passes the current
				// mode flags along.
				Intent intent = new Intent(DailyReportMain4SimpleStoreActivity.this, DailyReportCompareActivity.class);
				intent.putExtra("month", DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "yyyy-MM"));
				intent.putExtra("isExperience", isExperience);
				intent.putExtra("fromNoDataActivity", fromNoDataActivity);
				jumpToActivity(intent);
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters experience mode on the demo day and runs the same reset as the exit path:
				// clear the month cache, refetch the demo month, empty both tabs, then reload the
				// checked tab and the charts.
				isExperience = true;
				selectedDate = "2016-11-01";// 体验数据的日期
				selectDay = selectedDate;
				experienceHead.setVisibility(View.VISIBLE);
				titleView.setText(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "MM月dd日"));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
					WindowUtil.setStatusBarLightMode(getWindow(), true);
				}

				reportCache.clear();
				loadMonthData(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "yyyy-MM"));
				dayItems.clear();
				monthItems.clear();
				loadItems(selectDay, dayRadio.isChecked() ? 0 : 1);
				loadChartData(true, selectDay);
			}
		});

		chartAdapter = new ChartPagerAdapter();

		// 定时自动切换图表页
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_SWITCH_PAGE) {
					// Advances one page and schedules the next advance. The wrap to 0 matters only
					// when the count is finite, i.e. a single chart, where 0 + 1 reaches the count
					// of 1.
					if (chartItems != null && !chartItems.isEmpty()) {
						int nextIndex = viewPager.getCurrentItem() + 1;
						if (nextIndex >= viewPager.getAdapter().getCount()) {
							nextIndex = 0;
						}
						viewPager.setCurrentItem(nextIndex, true);
						handler.sendEmptyMessageDelayed(MSG_SWITCH_PAGE, switchDelayMillis);

					}
				}
				return true;
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int pos) {
				// A swipe or an automatic advance both restart the delay, so each new page gets
				// the full interval. The chart for a page is its position modulo the list size, as
				// in instantiateItem.
				handler.removeMessages(MSG_SWITCH_PAGE);
				handler.sendEmptyMessageDelayed(MSG_SWITCH_PAGE, switchDelayMillis);
				Item4Chart item = chartItems.get(pos % chartItems.size());
				applyChartStyle(item);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setAdapter(chartAdapter);

	}

	/**
	 * Builds the month calendar inside the chooser. It wires the previous, next and today
	 * controls, draws cells with the day number and a fill label from reportCache, and adds
	 * listeners that change the selected day or fetch a month when it is shown. reportCache is
	 * created here, before anything reads it.
	 */
	private void initCalendar() {

		reportCache = new HashMap<>();
		// Sizes scale with screen density so they keep the same physical size; at density 2 the
		// padding is 24 px and the day numbers are 36 px.
		final float cellPadding = App.getInstance().getScreenDensity() * 12;
		final int calendarColor = getResources().getColor(R.color.defaultBlue);
		final Paint numPaint = new Paint();
		numPaint.setTextSize(18 * App.getInstance().getScreenDensity());
		numPaint.setAntiAlias(true);
		final Paint hadackPaint = new Paint();
		hadackPaint.setTextSize(18 * App.getInstance().getScreenDensity());
		hadackPaint.setAntiAlias(true);
		hadackPaint.setColor(calendarColor);
		final Paint textPaint = new Paint();
		textPaint.setTextSize(17 * App.getInstance().getScreenDensity());
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		final Paint rectPaint = new Paint();
		rectPaint.setColor(Color.WHITE);
		final Paint rectPaint2 = new Paint();
		rectPaint2.setColor(Color.parseColor("#fafafa"));
		final Paint linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#dddddd"));
		linePaint.setStrokeWidth(2);
		linePaint.setStyle(Style.FILL);
		final Paint numPaint3 = new Paint();
		numPaint3.setTextSize(10 * App.getInstance().getScreenDensity());
		numPaint3.setAntiAlias(true);
		chooseLayout = (LinearLayout) findViewById(R.id.ll_choose);
		findViewById(R.id.spacer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseLayout.setVisibility(View.GONE);
			}
		});

		final TextView lastView = (TextView) findViewById(R.id.lastView);

		TintedDrawable previousIcon = new TintedDrawable(mContext, R.drawable.icon_arrow_pre);
		previousIcon.setBounds(0, 0, previousIcon.getIntrinsicWidth(), previousIcon.getIntrinsicHeight());
		previousIcon.setTintColor(primaryColor);
		lastView.setCompoundDrawables(previousIcon, null, null, null);
		TextView todayView = (TextView) findViewById(R.id.todayView);
		final TextView nextView = (TextView) findViewById(R.id.nextView);
		TintedDrawable nextIcon = new TintedDrawable(mContext, R.drawable.icon_arrow_next);
		nextIcon.setBounds(0, 0, nextIcon.getIntrinsicWidth(), nextIcon.getIntrinsicHeight());
		nextIcon.setTintColor(primaryColor);
		nextView.setCompoundDrawables(null, null, nextIcon, null);
		calendarView = (CalendarView) findViewById(R.id.calendarView);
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
		todayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the calendar to the server's current month and highlights today, but
				// leaves selectDay and the loaded lists unchanged until a day is tapped.
				Calendar now = Calendar.getInstance();
				long serverTime = TimeManager.getInstance().getServerTime();
				now.setTimeInMillis(serverTime);
				selectedDate = today;
				calendarView.setMonth(now);
			}
		});
		final Paint selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(calendarColor);
		selectedPaint.setStyle(Style.FILL);
		selectedPaint.setStrokeWidth(2 * App.getInstance().getScreenDensity());
		calendarView.setDrawListener(new CalendarView.DrawListener() {

			@Override
			public boolean onDayDraw(Canvas canvas, Calendar calendar, RectF rect, boolean isSelected,
					boolean isCurrentMonth) {
				canvas.drawRect(rect, rectPaint);
				String calendarString = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
				String calendarString2 = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				Paint.FontMetrics metrics = numPaint.getFontMetrics();
				// Places the baseline so the number is centred in a band of height 2 × cellPadding
				// at the top of the cell; metrics.top is negative, so subtracting it moves the
				// baseline down by the ascent.
				float baseLineOffset = (cellPadding * 2 - metrics.bottom + metrics.top) / 2 - metrics.top;
				String numStr = String.valueOf(day);
				// When isSelected is true, the day equal to selectedDate gets one colour and other
				// days another; when it is false a third colour is used.
				numPaint.setColor(Color
						.parseColor(isSelected ? (calendarString.equals(selectedDate) ? "#f96268" : "#333333")
								: "#999999"));
				float numWidth = numPaint.measureText(numStr);
				canvas.drawText(numStr, rect.left + (rect.width() - numWidth) / 2, rect.top + baseLineOffset, numPaint);

				// Looks up the record by month key, then by day key; months not fetched yet draw
				// only the number.
				Map<String, DailyReport4Month> map = reportCache.get(calendarString2);
				if (map != null) {
					DailyReport4Month item = map.get(calendarString);
					if (item != null) {
						int color = Color.parseColor("#ffffff");
						String text = "";
						// Report 1 draws the filled label; 2 and any other value draw empty text,
						// so only filled days show a mark.
						switch (item.Report) {
							case 1: {
								color = Color.parseColor("#36bc99");
								text = "已填报";
							}
								break;
							case 2: {
								color = Color.parseColor("#ffffff");
							}
								break;
						}
						numPaint3.setColor(color);
						float countWidth = numPaint3.measureText(text);
						// The label sits below the number band: its baseline is at top + 2 ×
						// cellPadding plus 1.1 times its own text size.
						canvas.drawText(text, rect.left + (rect.width() - countWidth) / 2, (float) (rect.top
								+ cellPadding * 2 + numPaint3.getTextSize() * 1.1) + (rect.top - rect.top) / 2,
								numPaint3);
					}
				}

				return true;
			}

			@Override
			public boolean onWeekDraw(Canvas canvas, RectF rect, String[] weeks) {
				canvas.drawRect(rect, rectPaint2);
				// Splits the row into equal columns, one per weekday name, and centres each name
				// in its column; a 700 px row with 7 names gives 100 px columns. The baseline sits
				// at half of the row height plus the text size.
				float eTime = rect.width() / weeks.length;
				for (int i = 0; i < weeks.length; i++) {
					float numWidth = i * eTime + (eTime - textPaint.measureText(weeks[i])) / 2;
					float measureHeight = (rect.height() + textPaint.getTextSize()) / 2;
					textPaint.setColor(Color.parseColor("#333333"));
					canvas.drawText(weeks[i], numWidth, measureHeight, textPaint);
				}
				return true;
			}

			@Override
			public float getWeekHeight() {
				return 44 * App.getInstance().getScreenDensity();
			}

			@Override
			public boolean showLine() {
				return false;
			}

		});
		calendarView.setCalendarListener(new CalendarView.CalendarListener() {

			// Applies the tapped day to both date fields and the title, closes the chooser,
			// redraws the highlight, and reloads the charts and the checked tab. Both tab caches
			// are cleared, so the other tab refetches for the new day when it is opened.
			@Override
			public boolean onDayClick(Calendar calendar, boolean isOk) {
				selectedDate = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
				selectDay = selectedDate;
				titleView.setText(DateUtil.convertDateFormat(selectDay, "yyyy-MM-dd", "MM月dd日"));
				if (chooseLayout.getVisibility() == View.VISIBLE) {
					chooseLayout.setVisibility(View.GONE);
				}
				calendarView.refresh();
				loadChartData(false, selectDay);
				dayItems.clear();
				monthItems.clear();
				loadItems(selectDay, dayRadio.isChecked() ? 0 : 1);
				return isOk;
			}

			@Override
			public boolean onDayLongClick(Calendar calendar, boolean isOk) {
				return false;
			}

			@Override
			public void onMonthShow(Calendar calendar) {
				// The month key comes from the shown month's last day; the same calendar is then
				// moved back one month and forward two to label the neighbour buttons. Example:
				// showing March sets 31 March; minus one month gives February with the day
				// clamped, labelled 2月; plus two gives April, labelled 4月.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				String calendarString2 = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
				Map<String, DailyReport4Month> map = reportCache.get(calendarString2);
				// A cached month only needs a redraw; other months are fetched and the calendar
				// redraws when the response arrives.
				if (map != null) {
					if (calendarView != null) {
						calendarView.refresh();
					}
				} else {
					loadMonthData(calendarString2);
				}
				calendar.add(Calendar.MONTH, -1);
				lastView.setText((calendar.get(Calendar.MONTH) + 1) + "月");
				calendar.add(Calendar.MONTH, 2);
				nextView.setText((calendar.get(Calendar.MONTH) + 1) + "月");
			}
		});
	}

	/**
	 * Asks the server to generate the report for selectDay and shows the returned text as a toast.
	 */
	private void exportReport() {
		RequestParams params = new RequestParams(App.sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		params.put("targetDate", selectDay);
		HttpUtil.request(this, "mDailyReport/ExportDailyReport", params, new HttpResultHandler() {
			@Override
			public void onSuccess(String result) {
				ToastUtil.show(result);
			}
		});
	}

	/**
	 * Provides one ReportChartView per page of chartItems, reusing a removed view when one is
	 * kept. The count is 0 for no charts, 1 for one chart and Integer.MAX_VALUE otherwise, so the
	 * pager can rotate without end; positions map back to charts by modulo.
	 */
	private class ChartPagerAdapter extends PagerAdapter {
		private List<ReportChartView> recycledViews = new ArrayList<ReportChartView>(); // 缓存View
		private List<ReportChartView> activeViews = new ArrayList<ReportChartView>(); // 显示当中的View

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The removed view replaces any view already kept, so at most one view waits for
			// reuse.
			ReportChartView view = (ReportChartView) object;
			container.removeView(view);
			if (!recycledViews.isEmpty()) {
				recycledViews.clear();
			}
			recycledViews.add(view);
			activeViews.remove(view);
		}

		@Override
		public int getCount() {
			if (chartItems.isEmpty()) {
				return 0;
			} else if (chartItems.size() == 1) {
				return 1;
			}
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ReportChartView advert = null;
			if (recycledViews.isEmpty()) {
				// New views receive the handler, message code and delay that drive the
				// auto-advance.
				advert = new ReportChartView(DailyReportMain4SimpleStoreActivity.this, handler, MSG_SWITCH_PAGE,
						switchDelayMillis, null);
			} else {
				advert = recycledViews.remove(0);
			}

			// Example: position 1501 with 3 charts shows chart 1501 % 3 = 1.
			Item4Chart item = chartItems.get(position % chartItems.size());
			container.addView(advert);
			activeViews.add(advert);
			advert.setData(item);
			return advert;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Binds one module row per entry of visibleItems. Mode 0 reads the day expand set and shows
	 * the eye button and item count; mode 1 reads the month set and can show hint icons on detail
	 * rows.
	 */
	private class ReportModuleAdapter extends BaseListAdapter {
		private int mode;

		public ReportModuleAdapter(int mode, List<Item4ModuleList> data) {
			super(DailyReportMain4SimpleStoreActivity.this.context, data, R.layout.report_item_daily_report_module_list);
			this.mode = mode;
		}

		@Override
		public void bindData(ViewHolder holder, Object data, int position) {
			bindItem(holder, (Item4ModuleList) data, position);
		}

		public void bindItem(final ViewHolder holder, final Item4ModuleList item, int position) {
			ImageView iconView = (ImageView) holder.findView(R.id.iv_icon);
			TextView nameView = (TextView) holder.findView(R.id.tv_name);
			ImageView eyeView = (ImageView) holder.findView(R.id.iv_eye);
			TextView countView = (TextView) holder.findView(R.id.tv_using_or_count);
			ImageView aimView = (ImageView) holder.findView(R.id.iv_aim);
			View firstLine = holder.findView(R.id.line);
			GridView gridView = (GridView) holder.findView(R.id.listView);
			View picLayout = holder.findView(R.id.picLayout);
			View fileLayout = holder.findView(R.id.fileLayout);

			ImageGridView imageGridView = (ImageGridView) holder.findView(R.id.imageGridView);
			imageGridView.setMaxCount(3);
			// 附件列表
			GridView fileListView = (GridView) holder.findView(R.id.fileListView);

			// size counts the detail rows for the count text; hasPic and hasFile decide whether
			// the picture and attachment areas may appear when the row is expanded.
			int size = item.ReportItems == null ? 0 : item.ReportItems.size();
			boolean hasPic = item.Images != null && item.Images.size() > 0;
			boolean hasFile = item.CloudDisk != null && item.CloudDisk.size() > 0;
			List<CheckReportDetail> details = item.ReportItems;

			int drawableId;
			// An unknown code gets the default icon.
			switch (item.Code) {
				case codeFirst:
					drawableId = R.drawable.report_icon_yingye;
					break;
				case codeSecond:
					drawableId = R.drawable.report_icon_laoxiao;
					break;
				case codeThird:
					drawableId = R.drawable.report_icon_caigou;
					break;
				case codeFourth:
					drawableId = R.drawable.report_icon_nenghao;
					break;
				default:
					drawableId = R.drawable.report_icon_default_red;
					break;
			}
			iconView.setImageResource(drawableId);
			nameView.setText(item.Name);
			if (mode == 0) {
				eyeView.setVisibility(View.VISIBLE);
				// Day mode shows the count as, for example, 3项 for three details, and nothing when
				// there are none.
				countView.setText(size == 0 ? "" : (size + "项"));
			} else {
				eyeView.setVisibility(View.GONE);
				countView.setText("");
			}
			// Opens the module detail screen for this module, the selected day and the logged-in
			// tenant, passing the mode flags along.
			eyeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DailyReportMain4SimpleStoreActivity.this.context,
							DailyReportDetail4SimpleStoreActivity.class);
					intent.putExtra("title", item.Name);
					intent.putExtra("dailyReportId", item.Id);
					intent.putExtra("selectDay", selectDay);
					intent.putExtra("storeId", App.getInstance().getLoginInfo().TenantId);
					intent.putExtra("isExperience", isExperience);
					intent.putExtra("fromNoDataActivity", fromNoDataActivity);

					jumpToActivity(intent);
				}
			});
			if (details != null && !details.isEmpty()) {
				aimView.setVisibility(View.VISIBLE);
				// A nested adapter binds each detail row; a new one is created on every bind of
				// the module row.
				gridView.setAdapter(new BaseListAdapter(DailyReportMain4SimpleStoreActivity.this.context, details,
						R.layout.report_item_module_list_item) {
					@Override
					public void bindData(ViewHolder holder, Object data, final int position) {
						bindDetail(holder, (CheckReportDetail) data, position);
					}

					public void bindDetail(ViewHolder holder, final CheckReportDetail detail, final int position) {
						TextView nameText = (TextView) holder.findView(R.id.tv_name);
						TextView contentText = (TextView) holder.findView(R.id.tv_content);
						ImageView ivTip = (ImageView) holder.findView(R.id.iv_tip);
						TextView tvInfo = (TextView) holder.findView(R.id.tv_info);
						nameText.setText(detail.Name + " :");

						// ValueType 1 rows show the info link and a trend icon; other rows show
						// only the formatted value.
						int count = detail.ValueType == 1 ? View.VISIBLE : View.GONE;
						tvInfo.setVisibility(count);
						tvInfo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, DailyReportCompareWithWeekActivity.class);
								// Passes the whole detail list together with the tapped index, so
								// the weekly comparison screen receives every item of the module
								// and knows which one was chosen.
								intent.putExtra("position", position);
								intent.putExtra("timeString", selectDay);
								intent.putExtra("storeId", App.getInstance().getLoginInfo().TenantId);
								intent.putExtra("reportItems", item.ReportItems);
								intent.putExtra("isExperience", isExperience);
								intent.putExtra("fromNoDataActivity", fromNoDataActivity);

								jumpToActivity(intent);
							}
						});
						SpannableStringBuilder ssb = new SpannableStringBuilder();
						// Abnormal rows show MaskText between two exclamation marks, coloured in
						// three spans. Example: MaskText "ab" gives "!ab!" with spans [0,1), [1,3)
						// and [3,4); an empty MaskText gives "!!", whose middle span is empty.
						if (detail.Abnormal) {
							ssb.append("!").append(TextUtils.isEmpty(detail.MaskText) ? "" : detail.MaskText).append("!");
							ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.parseColor("#ffb359"));
							ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor("#999999"));
							ForegroundColorSpan fcs3 = new ForegroundColorSpan(Color.parseColor("#ffb359"));
							ssb.setSpan(fcs1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.setSpan(fcs2, 1, ssb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.setSpan(fcs3, ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							if (detail.ValueType == 1) {
								String fvalue = TextUtils.isEmpty(detail.Value) ? ""
										: formatValue(detail.IsRatio, detail.FillType, detail.Value);
								ssb.append(fvalue);
								ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, ssb.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								// A value of 未填报 marks an unfilled item, which gets no trend icon;
								// any other value takes the icon chosen by detail.Up.
								if (!TextUtils.equals("未填报", detail.Value)) {
									contentText.setCompoundDrawables(null, null, getIconDrawable(detail.Up), null);

								} else {
									contentText.setCompoundDrawables(null, null, null, null);
								}
							} else {
								String fvalue = TextUtils.isEmpty(detail.Value) ? ""
										: formatValue(detail.IsRatio, detail.FillType, detail.Value);
								ssb.append(fvalue);
								contentText.setCompoundDrawables(null, null, null, null);
							}
						}
						// Hint icons appear only in month mode and only when HitDesc has text;
						// tapping one shows HitDesc in a dialog.
						if (ReportModuleAdapter.this.mode == 1 && !TextUtils.isEmpty(detail.HitDesc)) {
							ivTip.setVisibility(View.VISIBLE);
							ivTip.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogBuilderFactory.create(DailyReportMain4SimpleStoreActivity.this.context)
											.setTitle("提示").setMessage(detail.HitDesc)
											.setPositiveButton("我知道了", null).show();
								}
							});
						} else {
							ivTip.setVisibility(View.GONE);
						}
						contentText.setText(ssb);
					}
				});
				// Expanded rows show the detail grid, the divider, the up arrow and, when present,
				// pictures and attachments; collapsed rows hide all of these and show the down
				// arrow.
				if (mode == 0) {
					if (expandedDayIds.contains(item.Id)) {
						gridView.setVisibility(View.VISIBLE);
						firstLine.setVisibility(View.VISIBLE);
						aimView.setImageResource(R.drawable.arrow_top_black);
						picLayout.setVisibility(hasPic ? View.VISIBLE : View.GONE);
						fileLayout.setVisibility(hasFile ? View.VISIBLE : View.GONE);
					} else {
						gridView.setVisibility(View.GONE);
						firstLine.setVisibility(View.GONE);
						aimView.setImageResource(R.drawable.arrow_bottom_black);
						picLayout.setVisibility(View.GONE);
						fileLayout.setVisibility(View.GONE);
					}
				} else {
					if (expandedMonthIds.contains(item.Id)) {
						gridView.setVisibility(View.VISIBLE);
						firstLine.setVisibility(View.VISIBLE);
						aimView.setImageResource(R.drawable.arrow_top_black);
						picLayout.setVisibility(hasPic ? View.VISIBLE : View.GONE);
						fileLayout.setVisibility(hasFile ? View.VISIBLE : View.GONE);
					} else {
						gridView.setVisibility(View.GONE);
						firstLine.setVisibility(View.GONE);
						aimView.setImageResource(R.drawable.arrow_bottom_black);
						picLayout.setVisibility(View.GONE);
						fileLayout.setVisibility(View.GONE);
					}
				}
				// Toggles this module's id, then updates the switch text by the same rule as
				// refreshVisibleList: collapse-all once every expandable module is open.
				aimView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mode == 0) {
							if (expandedDayIds.contains(item.Id)) {
								expandedDayIds.remove(item.Id);
							} else {
								expandedDayIds.add(item.Id);
							}
							if (expandedDayIds.size() != allDayIds.size()) {
								switchView.setText("全部展开");
							} else {
								switchView.setText("全部收起");
							}
						} else {
							if (expandedMonthIds.contains(item.Id)) {
								expandedMonthIds.remove(item.Id);
							} else {
								expandedMonthIds.add(item.Id);
							}
							if (expandedMonthIds.size() != allMonthIds.size()) {
								switchView.setText("全部展开");
							} else {
								switchView.setText("全部收起");
							}
						}
						notifyDataSetChanged();
					}
				});
			} else {
				// Modules without details get no arrow and never show pictures or attachments,
				// even when they have some.
				gridView.setVisibility(View.GONE);
				firstLine.setVisibility(View.GONE);
				aimView.setVisibility(View.GONE);
				picLayout.setVisibility(View.GONE);
				fileLayout.setVisibility(View.GONE);
			}
			if (hasPic) {
				imageGridView.setImages(item.Images);
			}
			if (hasFile) {
				// The file adapter is kept in the list's tag, so a reused row updates its existing
				// adapter through refreshData instead of building a new one.
				FileListAdapter adapter = (FileListAdapter) fileListView.getTag();
				if (adapter == null) {
					adapter = new FileListAdapter(mContext, item.CloudDisk, false);
					fileListView.setTag(adapter);
					fileListView.setLayout(1, DensityUtil.dip2px(mContext, 10.0F), 0, 0);
					fileListView.setAdapter(adapter);

				} else {
					adapter.refreshData(item.CloudDisk);
				}
				fileListView.setOnItemClickListener(new GridView.OnItemClickListener() {
					@Override
					public void onItemClick(GridView parent, View view, int position) {
						Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
						// The tapped position indexes this module's CloudDisk list, and the entry
						// is cast to Parcelable for the intent.
						intent.putExtra("cloudFile", (Parcelable) item.CloudDisk.get(position));
						intent.putExtra("cloudFileType", CloudFileType.MYFILE);
						jumpToActivity(intent);
					}
				});
			}

		}

	}

}
