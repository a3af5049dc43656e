/*
 * Shows one store's daily values for one report item across a month as a line chart, lets the user
 * keep only one weekday, and steps to the previous or next item. onCreate reads the intent extras,
 * builds the views, starts the server request for the chosen item and computes the month's dates.
 * The response callback normalizes every returned series, switches between the empty layout and
 * the chart, and hands the first series to TrendChartAdapter. The radio group then re-filters that
 * adapter. position, weekFilter, inTenThousands, dateList and firstWeekday are activity fields
 * that the adapter and the callbacks all read.
 */
package com.tormerex.cloud.report.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CheckReportDetail;
import com.tormerex.cloud.bean.CommonCompareData;
import com.tormerex.cloud.bean.CommonCompareData.Data;
import com.tormerex.cloud.bean.CommonCompareData.Item;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.chart.ChartIndicator;
import com.tormerex.cloud.chart.LegendPosition;
import com.tormerex.cloud.chart.PointShape;
import com.tormerex.cloud.chart.painter.ChartData;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.chart.line.LabelSet;
import com.tormerex.cloud.chart.line.LineChartAdapter;
import com.tormerex.cloud.chart.line.LineChartStyle;
import com.tormerex.cloud.chart.line.PointStyle;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.WindowUtil;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.report.utils.AmountFormatter;
import com.tormerex.cloud.report.view.SingleLineChart;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 日营业报表 单店分析页面，按星期对比
 */
public class DailyReportCompareWithWeekActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/** 指标列表 */
	private List<CheckReportDetail> reportItems;
	/** 当前指标对应的对比数据 */
	private CommonCompareData compareData;
	/** 位置 */
	private int position;
	/** 是否体验版 */
	private boolean isExperience;
	/** 目标月的所有日期 */
	private List<String> dateList = new ArrayList<String>();
	/** 目标月份 */
	private String storeId, storeName, targetMonth;
	private SingleLineChart lineChart;
	private TextView emptyText;
	private View emptyLayout;
	private RadioGroup filterGroup;
	private RadioButton allRadioButton, weekRadioButton1, weekRadioButton2, weekRadioButton3, weekRadioButton4, weekRadioButton5, weekRadioButton6, weekRadioButton7;
	private TrendChartAdapter trendAdapter;
	/**
	 * firstWeekday uses Calendar.DAY_OF_WEEK numbering (1 is Sunday, 7 is Saturday) for the first
	 * entry of dateList; weekFilter uses the same numbering, with 0 meaning no filter.
	 */
	private int firstWeekday, weekFilter;
	private CheckReportDetail currentReport;

	/** 体验版：头部view */
	private View experienceHeadView;
	/** 体验版：退出体验 */
	private TextView exitButton;
	/** 是否需要将当前的金额 单位更改为 万元 **/
	private boolean inTenThousands;
	/** 配置对象 **/
	private LineChartStyle lineStyle;
	/** 是否是空数据页跳转进来 */
	private boolean fromNoDataActivity;

	/**
	 * initViews starts the first request through loadTrendData. The response callback reads
	 * lineStyle, set by initChartStyle, and dateList, filled by initDateList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_compare_week_layout);
		initViews();
		initChartStyle();
		initDateList();
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	/**
	 * The incoming position indexes the unfiltered reportItems list, so the current item is
	 * fetched before the list is filtered.
	 */
	private void initViews() {
		position = getIntent().getIntExtra("position", 0);
		storeId = getIntent().getStringExtra("storeId");
		storeName = getIntent().getStringExtra("storeName");
		targetMonth = getIntent().getStringExtra("timeString");
		isExperience = getIntent().getBooleanExtra("isExperience", false);
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
		// Only the year and month are kept; the request and initDateList both use this "yyyy-MM"
		// form.
		targetMonth = DateUtils.convertFormat(targetMonth, "yyyy-MM-dd", "yyyy-MM");
		reportItems = (List<CheckReportDetail>) getIntent().getSerializableExtra("reportItems");
		currentReport = reportItems.get(position);
		//去掉不是普通指标的报表项
		Iterator<CheckReportDetail> iterator = reportItems.iterator();
		while (iterator.hasNext()) {
			CheckReportDetail temp = iterator.next();
			if (temp.ValueType != 1) {
				iterator.remove();//删除非普通指标
			}
		}
		// Removing items shifts indices, so position is looked up again. Example: with [A(type 2),
		// B(type 1), C(type 1)] and position 2 (C), the list becomes [B, C] and position becomes
		// 1.
		position = reportItems.indexOf(currentReport);
		/** 体验版顶部栏 */
		experienceHeadView = addTopView(R.layout.report_experience_head);
		exitButton = (TextView) experienceHeadView.findViewById(R.id.experience_exit);
		if (isExperience) {
			experienceHeadView.setVisibility(View.VISIBLE);
			// Window.setStatusBarColor exists only from API 21, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setStatusBarDarkMode(getWindow(), true);
			}
		} else {
			experienceHeadView.setVisibility(View.GONE);
		}
		// Exiting goes to the no-data page when this screen was opened from it; otherwise it goes
		// to the multi-store or single-store main page, chosen by the user's IsMultiTenant flag.
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyCurrentActivity();
				if (fromNoDataActivity) {
					jumpToActivity(DailyReportNoDataActivity.class);
				} else {
					jumpToActivity(AppContext.getInstance().getUserInfo().IsMultiTenant ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
				}
			}
		});
		getHeadBar().applyTheme(getCustomTheme());
		if (TextUtils.isEmpty(storeName)) {
			getHeadBar().setTitleText(currentReport.Name);
		} else {
			getHeadBar().setTitleText(storeName + "-" + currentReport.Name);
		}
		lineChart = (SingleLineChart) findViewById(R.id.lineChart);
		lineChart.setDashColor(getResources().getColor(R.color.defaultYellow));
		// useAlternateColor returns true only for a y value of exactly 0, so zero points,
		// including days inserted by fillMissingDates, are drawn with the alternate colours passed
		// here.
		ChartData selectedPainter = new ChartData(this, getResources().getColor(R.color.defaultRed), Color.WHITE, getResources().getColor(R.color.defaultYellow), Color.WHITE, new ChartData.ChartCallback() {
			@Override
			public boolean useAlternateColor(float value_y) {
				return value_y == 0;
			}
		});
		lineChart.setSelectedPainter(selectedPainter);
		filterGroup = (RadioGroup) findViewById(R.id.filterLayout);
		filterGroup.setOnCheckedChangeListener(this);
		allRadioButton = (RadioButton) findViewById(R.id.allRadio);
		weekRadioButton1 = (RadioButton) findViewById(R.id.weekRadio1);
		weekRadioButton2 = (RadioButton) findViewById(R.id.weekRadio2);
		weekRadioButton3 = (RadioButton) findViewById(R.id.weekRadio3);
		weekRadioButton4 = (RadioButton) findViewById(R.id.weekRadio4);
		weekRadioButton5 = (RadioButton) findViewById(R.id.weekRadio5);
		weekRadioButton6 = (RadioButton) findViewById(R.id.weekRadio6);
		weekRadioButton7 = (RadioButton) findViewById(R.id.weekRadio7);
		emptyText = (TextView) findViewById(R.id.emptyView);
		emptyLayout = findViewById(R.id.emptyLayout);
		// The previous and next buttons are added only when at least two ordinary items remain
		// after filtering.
		if (reportItems.size() > 1) {
			getHeadBar().setRightText("下一指标");
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// loadTrendData updates this.position before returning, so the checks below
					// already see the new index. Example: with 3 items at position 1, moving to 2
					// makes size == position + 1, which disables next, and enables previous.
					if (reportItems.size() > position + 1) {
						loadTrendData(position + 1);
					}
					if (reportItems.size() == position + 1) {
						getHeadBar().setRightEnable(false);
					}
					if (position > 0) {
						getHeadBar().setRight2Enable(true);
					}
				}
			});

			getHeadBar().setRight2Text("上一指标");
			getHeadBar().setRight2Visible(true);
			getHeadBar().setRight2Listener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mirrors the next button: after moving to index 0, previous is disabled; next
					// is re-enabled while a later item exists.
					if (position > 0) {
						loadTrendData(position - 1);
					}
					if (position == 0) {
						getHeadBar().setRight2Enable(false);
					}
					if (reportItems.size() > position + 1) {
						getHeadBar().setRightEnable(true);
					}
				}
			});
			// Sets the initial button states for the starting position.
			getHeadBar().setRightEnable(reportItems.size() > position + 1);
			getHeadBar().setRight2Enable(position > 0);
		}
		loadTrendData(position);
	}

	/**
	 * Stores the new position, updates the title, then requests this item's comparison data for
	 * the store and month. The server call is asynchronous, and all chart updates happen in
	 * onSuccess.
	 */
	private void loadTrendData(int position) {
		this.position = position;
		if (TextUtils.isEmpty(storeName)) {
			getHeadBar().setTitleText(reportItems.get(position).Name);
		} else {
			getHeadBar().setTitleText(storeName + "-" + reportItems.get(position).Name);
		}
		AppContext.getInstance();
		// The request starts from the shared common parameters; IsDemo is added only in experience
		// mode.
		RequestParams params = new RequestParams(AppContext.commonParams);
		if (isExperience) {
			params.put("IsDemo", 1);
		}
		params.put("code", reportItems.get(position).Id);
		// The key "tagertMonth" is sent exactly as written and carries the "yyyy-MM" month.
		params.put("tagertMonth", targetMonth);
		params.put("targetTenantId", storeId);
		HttpHelper.request(this, "mDailyReport/GetSingleTenantTrendComparisonDetail", params, new ListResponseHandler<CommonCompareData>(CommonCompareData.class) {
			@Override
			public void onSuccess(List<CommonCompareData> data) {
				// A null or empty response leaves the current chart and empty view untouched.
				if (data != null && data.size() > 0) {
					compareData = data.get(0);
					for (int i = 0; i < compareData.Data.size(); i++) {
						int size = compareData.Data.get(i).TurnoverItems.size();
						// Only series marked IsMake == 1 that already have items get missing days
						// padded with zeros.
						if (compareData.Data.get(i).IsMake == 1 && size > 0) {
							// A padded zero lies at or below any positive reported value, so
							// MinValue is dropped to 0 to keep those points inside the y-axis
							// range.
							if (fillMissingDates(compareData.Data.get(i).TurnoverItems)) {
								compareData.Data.get(i).MinValue = 0;// 缺了数据；要修改MinValue为0
							}
						}
						// Every series gets its minimum and maximum passed through
						// AmountFormatter.adjustRange, although only the first series is drawn
						// below.
						float[] minAndMaxValue = AmountFormatter.adjustRange(compareData.Data.get(i).MinValue, compareData.Data.get(i).MaxValue);
						compareData.Data.get(i).MinValue = minAndMaxValue[0];
						compareData.Data.get(i).MaxValue = minAndMaxValue[1];
					}
					// An empty first series means nothing was reported this month, so the empty
					// layout replaces the chart.
					if (compareData.Data.get(0).TurnoverItems.size() == 0) {// 没有数据，不填报
						emptyText.setText("本月未填报");
						emptyLayout.setVisibility(View.VISIBLE);
						lineChart.setVisibility(View.GONE);
					} else {// 有数据，正常操作
						emptyLayout.setVisibility(View.GONE);
						lineChart.setVisibility(View.VISIBLE);
						// Values from 10000 upward are shown in units of ten thousand. Example: a
						// MaxValue of 25000 gives the label for 2.5, and the unit gains the "万"
						// prefix in getValueUnit.
						inTenThousands = compareData.Data.get(0).MaxValue >= 10000;
						lineStyle.setMaxValueLabel(AmountFormatter.formatValue(compareData.Data.get(0).MaxValue / (inTenThousands ? 10000 : 1)));
						lineChart.setStyle(lineStyle);
						// The listener is detached while the radio group is reset to "all", so
						// onCheckedChanged does not re-filter the old adapter data. weekFilter is
						// set to 0 before setData or the constructor applies it.
						filterGroup.setOnCheckedChangeListener(null);
						allRadioButton.setChecked(true);
						weekFilter = 0;
						filterGroup.setOnCheckedChangeListener(DailyReportCompareWithWeekActivity.this);
						if (trendAdapter == null) {
							trendAdapter = new TrendChartAdapter(compareData.Data.get(0));
							lineChart.setAdapter(trendAdapter);
						} else {
							trendAdapter.setData(compareData.Data.get(0));
						}
					}
				}
			}

			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String errorMsg) {
				super.onError(errorType, errorMsg);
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

	/** 填补缺失的日期 */
	private boolean fillMissingDates(List<Item> items) {
		// Items are sorted by Item's own ordering; the walk below expects that order to match
		// dateList.
		Collections.sort(items);
		boolean flag = false;
		for (int i = 0; i < dateList.size(); i++) {
			// At each date index, a zero-valued item is inserted wherever the list is too short or
			// holds a different date. Example: dates [01, 02, 03] and items [01, 03] give a
			// mismatch at i = 1, so 02 is inserted, making [01, 02, 03], and the method returns
			// true.
			if (!(items.size() > i) || !TextUtils.equals(dateList.get(i), items.get(i).Name)) {
				Item item = new Item();
				item.Name = dateList.get(i);
				item.Value = 0;
				items.add(i, item);
				flag = true;
			}
		}
		// Entries left beyond the last date are dropped. In the current month this covers items
		// dated after the last day in dateList, so item i matches dateList[i] afterwards.
		while (items.size() > dateList.size()) {// 去除超出日期列表的数据
			items.remove(items.size() - 1);
		}
		return flag;
	}

	/** 初始化配置 */
	private void initChartStyle() {
		int dataColor = Color.parseColor("#cccccc");
		int xyTextColor = Color.parseColor("#333333");
		lineStyle = new LineChartStyle();
		lineStyle.setPadding(4.0f, 4.0f, 4.0f, 4.0f);
		lineStyle.setXGridVisible(false);
		lineStyle.setXLineWidth(0.5f);
		lineStyle.setYLineWidth(0.5f);
		lineStyle.setYGridVisible(false);
		lineStyle.setGridLineStyle(PointStyle.DASH);
		lineStyle.setAxisLineStyle(PointStyle.NORMAL);
		lineStyle.setLegendPosition(LegendPosition.TOP_LEFT);
		lineStyle.setXAxisColor(dataColor);
		lineStyle.setYAxisColor(dataColor);
		lineStyle.setXTextColor(xyTextColor);
		lineStyle.setYTextColor(xyTextColor);
		lineStyle.setLegendTextColor(xyTextColor);
		lineStyle.setShowPointValue(false);
	}

	/** 计算出目标月的所有日期 */
	private void initDateList() {
		// For the current month (judged by AppSession's time), dates run from day 1 through today;
		// for any other month they cover all of its days. Example: a past 30-day month yields 30
		// entries.
		dateList.clear();
		Calendar currentCalendar = Calendar.getInstance();// 当前日期
		Calendar targetMonthCalendar = Calendar.getInstance();// 目标月
		long currentTime = AppSession.getInstance().getCurrentTime();
		currentCalendar.setTimeInMillis(currentTime);
		targetMonthCalendar.setTimeInMillis(DateUtils.parse(targetMonth, "yyyy-MM"));
		int count = 0;
		if (TextUtils.equals(DateUtils.format(currentTime, "yyyy-MM"), targetMonth)) {// 选择的是当前月
			count = currentCalendar.get(Calendar.DAY_OF_MONTH);
		} else {
			count = targetMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		// The first date added comes from this same calendar, so firstWeekday is the weekday of
		// dateList[0].
		firstWeekday = targetMonthCalendar.get(Calendar.DAY_OF_WEEK);// 1~7(周日~周六)
		String date = "";
		for (int i = 0; i < count; i++) {
			date = DateUtils.format(targetMonthCalendar.getTimeInMillis(), "yyyy-MM-dd");
			dateList.add(date);
			targetMonthCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Feeds one series to the chart. items is the weekday-filtered view of data.TurnoverItems, and
	 * all values and axis bounds are divided by 10000 when inTenThousands is set.
	 */
	class TrendChartAdapter extends LineChartAdapter {
		private CommonCompareData.Data data;
		private List<Item> items = new ArrayList<CommonCompareData.Item>();
		private int color;
		private List<ChartIndicator> indicators;

		public TrendChartAdapter(Data data) {
			this.data = data;
			color = getResources().getColor(AmountFormatter.getColorRes(data.ReportItemCode));
			applyWeekFilter(weekFilter);
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public String getChartName() {
			return null;
		}

		@Override
		public float getItemValue(int groupPosition, int index) {
			// index refers to the filtered items, not to the day of the month.
			return items.get(index).Value / (inTenThousands ? 10000 : 1);
		}

		@Override
		public String getValueUnit() {
			return (inTenThousands ? "万" : "") + data.Unit;
		}

		@Override
		public float getYAxisMaxValue() {
			return data.MaxValue / (inTenThousands ? 10000 : 1);

		}

		@Override
		public float getYAxisMinValue() {
			// Uses float division, while the max bound divides by an int literal.
			return data.MinValue / (inTenThousands ? 10000.0f : 1.0f);
		}

		@Override
		public int getYAxisValueCount() {
			return 5;
		}

		@Override
		public int getXAxisTextCount() {
			return items.size();
		}

		@Override
		public String getXAxisText(int index) {
			return DateUtils.convertFormat(items.get(index).Name, "yyyy-MM-dd", "MM-dd");
		}

		@Override
		public PointStyle getPointStyle(int groupPosition) {
			return PointStyle.NORMAL;
		}

		@Override
		public String getXTag(int groupPosition) {
			return "日" + data.ReportItemName;
		}

		@Override
		public int getColor(int groupPosition) {
			return color;
		}

		@Override
		public LabelSet getLabelSet(int groupPosition) {
			return LabelSet.ROUND;
		}

		/** 缓存一份总数据；之后改变X坐标轴和数据 */
		public void setData(CommonCompareData.Data data) {
			this.data = data;
			color = getResources().getColor(AmountFormatter.getColorRes(data.ReportItemCode));
			applyWeekFilter(weekFilter);
		}

		@Override
		public List<ChartIndicator> getChartIndicators() {
			// The two legend entries are built once and reused; their red and yellow match the
			// colours given to the selected painter.
			if (indicators == null) {
				indicators = new ArrayList<ChartIndicator>();
				indicators.add(new ChartIndicator(getResources().getColor(R.color.defaultRed), "当日已填报", PointShape.POINT, LabelSet.ROUND));
				indicators.add(new ChartIndicator(getResources().getColor(R.color.defaultYellow), "当日未填报", PointShape.POINT, LabelSet.ROUND));
			}
			return indicators;
		}

		/** 应用过滤器 */
		public void applyWeekFilter(int weekFilter) {
			items.clear();
			if (weekFilter == 0) {// 显示所有的item
				items.addAll(data.TurnoverItems);
			} else {
				/** i为日期索引；保留星期与weekFilter相同的项 */
				for (int i = 0; i < data.TurnoverItems.size(); i++) {
					// Item i is treated as the day i after the first date. (firstWeekday + i) % 7
					// is that day's Calendar weekday with Saturday mapped to 0, and subtracting it
					// from weekFilter tests for the same weekday. Example: firstWeekday 3
					// (Tuesday), weekFilter 7 (Saturday), i = 4: (3 + 4) % 7 = 0, and 7 % 7 = 0,
					// so the item is kept.
					if (((weekFilter - (firstWeekday + i) % 7) % 7) == 0) {
						items.add(data.TurnoverItems.get(i));
					}
				}
			}
			notifataDataChanged();
		}

		@Override
		public int getMaxPageCount() {
			return 10;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// Before the first successful load there is no adapter, so a checked change does nothing.
		if (trendAdapter != null) {
			if (checkedId == R.id.allRadio) {
				weekFilter = 0;
			} else if (checkedId == R.id.weekRadio1) {
				// Radio buttons 1 to 6 map to Calendar values 2 to 7 (Monday to Saturday), and
				// button 7 maps to 1 (Sunday).
				weekFilter = 2;
			} else if (checkedId == R.id.weekRadio2) {
				weekFilter = 3;
			} else if (checkedId == R.id.weekRadio3) {
				weekFilter = 4;
			} else if (checkedId == R.id.weekRadio4) {
				weekFilter = 5;
			} else if (checkedId == R.id.weekRadio5) {
				weekFilter = 6;
			} else if (checkedId == R.id.weekRadio6) {
				weekFilter = 7;
			} else if (checkedId == R.id.weekRadio7) {
				weekFilter = 1;
			}
			trendAdapter.applyWeekFilter(weekFilter);
		}
	}
}
