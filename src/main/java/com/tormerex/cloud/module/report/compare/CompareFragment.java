/*
 * Shows a month's comparison report in one of two modes, chosen once from the report code and the
 * login. When code is "RB01_HBX01" and the login is multi-tenant, it fetches per-store turnover
 * series plus an average series, pads them to the month's days, and draws up to five store lines
 * and a dashed average line. Otherwise it fetches a list of CommonCompareData, pads single-tenant
 * series to the days, builds one gauge per entry (except for RB01) and shows a line or column
 * chart for the selected gauge. The adapters and ValueDrawListener all read the shared
 * isAmountInTenThousand, stores and currentPosition fields at draw time. Callers change the query
 * through setQuery, which decides whether to refetch or only refilter.
 */
package com.tormerex.cloud.module.report.compare;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.report.BusinessCompareData;
import com.tormerex.cloud.bean.report.CommonCompareData;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.report.format.ReportValueUtils;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.chart.ChartIndicator;
import com.tormerex.core.chart.IndicatorShape;
import com.tormerex.core.chart.LabelAlignment;
import com.tormerex.core.chart.column.ColumnChart;
import com.tormerex.core.chart.column.ColumnDataProvider;
import com.tormerex.core.chart.column.ColumnOptions;
import com.tormerex.core.chart.gauge.GaugeChart;
import com.tormerex.core.chart.gauge.GaugeData;
import com.tormerex.core.chart.gauge.GaugeStyle;
import com.tormerex.core.chart.line.LineChart;
import com.tormerex.core.chart.line.LineDataProvider;
import com.tormerex.core.chart.line.LineOptions;
import com.tormerex.core.chart.line.LineStyle;
import com.tormerex.core.chart.line.PointShape;
import com.tormerex.core.chart.BaseChart;
import com.tormerex.core.chart.render.ChartRenderer;
import com.tormerex.core.chart.render.DrawStage;
import com.tormerex.core.chart.render.SelectionPainter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 对比分析页面。
 * <p>
 * 多门店且code为RB01_HBX01时：显示多门店的多条折线图，最后一条虚线代表平均值，
 * 门店超过5个时可通过{@link #filterGroup}切换前五与后五。
 * </p>
 * <p>
 * 其他情况：
 * <ul>
 * <li>{@link CommonCompareData.Data#IsMake}不为1时：显示空视图，隐藏图表</li>
 * <li>{@link CommonCompareData.Data#ReportCode}为0时：显示折线图</li>
 * <li>否则显示柱状图，可通过{@link #filterGroup}筛选高于或低于平均值的数据，
 * 平均值虚线在{@link ValueDrawListener}中绘制</li>
 * </ul>
 * </p>
 */
public class CompareFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Read from the arguments; when true every request adds IsDemo=1.
	 */
	private boolean isExperience;
	/**
	 * Taken from the login info; selects the multi-tenant endpoint and makes the adapters show
	 * item names as they are instead of reformatting them as dates.
	 */
	private boolean isMultiTenant;
	/**
	 * True only for code "RB01_HBX01"; together with isMultiTenant it selects the multi-store line
	 * mode, and on its own it suppresses the top gauges and fixes label precision at 2.
	 */
	private boolean isRB01;
	/** 是否需要转换成以万为单位显示 */
	private boolean isAmountInTenThousand;
	private boolean fromNoDataActivity;
	/**
	 * Resolved from the report code; used for the dividers, the description text and the arc of
	 * the selected gauge.
	 */
	private int themeColor;
	/**
	 * Arc color of every gauge that is not selected.
	 */
	private int grayColor;
	private ScrollView scrollView;
	private LineChart lineChart;
	private ColumnChart columnChart;
	private LinearLayout topLayout;
	private LinearLayout dialLayout;
	private TextView emptyView;
	private TextView descView;
	private View emptyLayout;
	private RadioGroup filterGroup;
	private RadioButton leftRadio;
	private RadioButton centerRadio;
	private RadioButton rightRadio;
	private View divider1;
	private View divider2;
	private RelativeLayout chartLayout;

	/**
	 * Selected tenant ids; an empty list means no filtering in the adapters. setQuery refills this
	 * same list rather than replacing it, so the adapters and getStores always see the current
	 * selection.
	 */
	private ArrayList<String> stores;
	/** 请求范围,主要针对多门店,-1:未设置,1:前五,2:后五 */
	private int requestRange = -1;
	/** 请求状态, 0:默认, 1:加载中或查询中 , 2:查询完成, 3:查询失败 */
	private int requestState;
	/**
	 * Month in "yyyy-MM" form, the pattern initDates parses and compares against.
	 */
	private String month;
	private String code;
	/** 当前所选择图表的位置,-1代表未选中 */
	private int currentPosition = -1;
	/**
	 * One GaugeStyle shared by every gauge; its arc color and precision are overwritten before
	 * each setStyle call.
	 */
	private GaugeStyle chartStyle;
	private CommonCompareData compareData;
	private BusinessCompareData businessData;
	private LineOptions lineStyle;
	private ColumnOptions columnStyle;
	/** 线图适配器 */
	private LineAdapter lineAdapter;
	/** 柱图适配器 */
	private ColumnAdapter columnAdapter;
	/** 业务折线图 */
	private BusinessLineAdapter businessAdapter;

	/**
	 * White dashed stroke set up in initViews and passed to drawGuideLine by ValueDrawListener for
	 * the average line.
	 */
	private Paint dashPaint = new Paint();
	/** 日期 */
	private List<String> dateLabels = new ArrayList<String>();

	/**
	 * Copy of stores taken when the last trend response arrived; loadData compares against it to
	 * decide whether the data already held covers the current selection.
	 */
	private ArrayList<String> lastStores = new ArrayList<String>();
	/**
	 * Gauges in the same order as compareData.Data, so a gauge's index is the data position
	 * onClick passes to showChart.
	 */
	private List<GaugeChart> chartViews = new ArrayList<GaugeChart>();

	@SuppressWarnings("unchecked")
	private void initViews(View view) {
		grayColor = Color.parseColor("#b5b5b5");
		Bundle arguments = getArguments();
		code = arguments.getString("code");
		month = arguments.getString("month");
		isExperience = arguments.getBoolean("isExperience", false);
		fromNoDataActivity = arguments.getBoolean("fromNoDataActivity", false);
		// A missing "stores" argument becomes an empty list so later size and contains calls work
		// and mean "no filter".
		stores = (ArrayList<String>) arguments.getSerializable("stores");
		if (stores == null) {
			stores = new ArrayList<String>();
		}
		themeColor = App.getInstance().getResources().getColor(ReportValueUtils.getColorRes(code));
		// Dash length of 4 dp; at density 3 that is 12 px of dash followed by a 12 px gap.
		float dashWidth = 4 * App.getInstance().getScreenDensity();
		float gapWidth = dashWidth; // 虚线间隔与虚线宽度一样
		isMultiTenant = App.getInstance().getLoginInfo().IsMultiTenant();
		isRB01 = TextUtils.equals(code, "RB01_HBX01");
		dashPaint.setAntiAlias(true);
		dashPaint.setColor(Color.WHITE);
		dashPaint.setStyle(Paint.Style.STROKE); // 空心
		dashPaint.setStrokeWidth(App.getInstance().getScreenDensity());
		// The interval array alternates on and off lengths, with a phase of 1.
		dashPaint.setPathEffect(new DashPathEffect(new float[] { dashWidth, gapWidth, dashWidth, gapWidth }, 1)); // 虚线的间隔是个数组
		emptyLayout = view.findViewById(R.id.emptyLayout);
		emptyView = (TextView) view.findViewById(R.id.emptyView);
		descView = (TextView) view.findViewById(R.id.descView);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		lineChart = (LineChart) view.findViewById(R.id.lineChart);
		columnChart = (ColumnChart) view.findViewById(R.id.columnChart);
		topLayout = (LinearLayout) view.findViewById(R.id.topLayout);
		dialLayout = (LinearLayout) view.findViewById(R.id.dialLayout);
		filterGroup = (RadioGroup) view.findViewById(R.id.filterLayout);
		chartLayout = (RelativeLayout) view.findViewById(R.id.chartLayout);
		leftRadio = (RadioButton) view.findViewById(R.id.leftRadio);
		centerRadio = (RadioButton) view.findViewById(R.id.centerRadio);
		rightRadio = (RadioButton) view.findViewById(R.id.rightRadio);
		divider1 = view.findViewById(R.id.radioDivider1);
		divider2 = view.findViewById(R.id.radioDivider2);
		divider1.setBackgroundColor(themeColor);
		divider2.setBackgroundColor(themeColor);
		// The listener is attached before any data arrives; onCheckedChanged checks compareData
		// and businessData for null before acting.
		filterGroup.setOnCheckedChangeListener(this);
		descView.setTextColor(themeColor);

		// 设置选中的显示器
		SelectionPainter painter = new SelectionPainter(baseActivity);
		lineChart.setSelectedPainter(painter);
		// The date labels must exist before the first request, because the response handlers align
		// series to them.
		initDates();
		// Passing true forces a request instead of a local refilter.
		loadData(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.report_fragment_compare_layout, null);
		// initChartStyles runs after initViews has started the first request, so the styles must
		// be ready before a response reaches refreshCharts.
		initViews(contentView);
		initChartStyles();
		return contentView;
	}

	/** 加载多门店业务对比折线数据 */
	private void loadMultiStoreData(String month, final int range, List<String> tenantIds) {
		LogManager.debug("loadMultiStoreBussinessCompareData month = " + month + " range = " + range);
		// Remembered so that a later loadData, for example after a month change, asks for the same
		// range again.
		this.requestRange = range;
		RequestParams params = new RequestParams(App.getInstance().sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		// Range 1 is the first five stores and 2 the last five, matching the radio buttons in
		// onCheckedChanged.
		params.put("range", range + "");
		// Tenant ids are sent as a JSON array only when at least one store is selected.
		if (tenantIds != null && tenantIds.size() > 0) {
			params.put("tenantIds", JsonUtils.toJson(tenantIds));
		}
		params.put("tagertMonth", month);
		HttpUtil.request(baseActivity, "mDailyReport/GetMultTenantTurnoverTrendComparison", params, new ObjectResponseHandler<BusinessCompareData>(BusinessCompareData.class) {

			public void handleData(BusinessCompareData t) {
				LogManager.debug("loadMultiStoreBussinessCompareData onSuccess ");
				businessData = t;
				// Resetting to -1 makes the showChart(0) call inside refreshCharts pass its
				// position guard and rebind the new data.
				currentPosition = -1;
				requestState = 2;
				// Alignment and range normalisation happen only when an average series came back;
				// otherwise the server's MinValue and MaxValue are used unchanged.
				if (businessData.AvgItems != null && businessData.AvgItems.size() > 0) {
					// If any day had to be filled with 0, the minimum drops to 0 so those points
					// stay on the axis.
					if (alignBusinessItems(businessData.AvgItems)) {
						businessData.MinValue = 0;
					}
					// Each store's series is padded to the same days as the average series,
					// because BusinessLineAdapter indexes both with one x position.
					for (int i = 0; i < businessData.TurnoverItems.size(); i++) {
						alignBusinessItems(businessData.TurnoverItems.get(i).Values);
					}
					// normalizeChartValues returns the adjusted minimum at index 0 and maximum at
					// index 1.
					float[] values = ReportValueUtils.normalizeChartValues(businessData.MinValue, businessData.MaxValue);
					businessData.MinValue = values[0];
					businessData.MaxValue = values[1];
				}
				refreshCharts();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// State 3 lets setQuery retry even when the month and stores are unchanged.
				requestState = 3;
			}

			@Override
			public void onSuccess(BusinessCompareData t) {
				handleData(t);
			}
		});
	}

	/** 加载对比分析趋势数据 */
	private void loadData(boolean reload) {
		// Marked as loading until a response sets 2 or 3; an empty trend response leaves it at 1.
		requestState = 1;
		LogManager.debug("loadCompareData month = " + month + " " + isMultiTenant + " " + code);
		if (isRB01 && isMultiTenant) {
			// 多门店请求业务数据
			int range = requestRange >= 0 ? requestRange : 1; // 默认请求一次前五数据
			// In this mode reload is ignored and a request is always made.
			loadMultiStoreData(month, range, stores);
		} else {
			LogManager.debug("loadCompareData  = " + compareData + " " + lastStores + " " + stores + " " + lastStores.containsAll(stores));
			// No request when not forced, data is present, and the last fetch either had no store
			// filter or covered every store now selected. For example, lastStores [A,B,C] with
			// stores [A,B] only refilters locally, while stores [A,D] triggers a new fetch.
			if (!reload && compareData != null && stores != null && (lastStores.size() == 0 || lastStores.containsAll(stores))) { // 相同月份及相同门店则不请求
				// Nothing to refilter.
				if (compareData.Data == null || compareData.Data.size() == 0) {
					return;
				}
				// -1 means nothing was shown yet, so the first entry is used.
				if (currentPosition == -1) {
					currentPosition = 0;
				}
				// ReportCode 0 is drawn as a line chart; if no line adapter exists yet, control
				// falls through to the column branch.
				if (compareData.Data.get(currentPosition).ReportCode == 0) {
					if (lineAdapter != null) {
						// 线形图
						lineAdapter.refreshItems();
						return;
					}
				}
				if (columnAdapter != null) {
					// 柱形图
					columnAdapter.setFilterType(columnAdapter.filterType);
				}
			} else {
				// tenantIds is passed as null, so this request never sends tenant ids; store
				// filtering for this mode happens only in the adapters.
				loadTrendData(month, null);
			}
		}
	}

	/** 加载趋势对比数据 */
	private void loadTrendData(String month, List<String> tenantIds) {
		RequestParams params = new RequestParams(App.getInstance().sessionParams);
		if (isExperience) {
			params.putInt("IsDemo", 1);
		}
		params.put("code", code);
		params.put("tagertMonth", month);
		if (isMultiTenant && tenantIds != null && tenantIds.size() > 0) {
			params.put("tenantIds", JsonUtils.toJson(tenantIds));
		}
		// The endpoint follows the login type, not the report code.
		String path = isMultiTenant ? "mDailyReport/GetMultTenantTrendComparison" : "mDailyReport/GetSingleTenantTrendComparison";
		HttpUtil.request(baseActivity, path, params, new ListResponseHandler<CommonCompareData>(CommonCompareData.class) {
			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				requestState = 3;
			}

			@Override
			public void onSuccess(List<CommonCompareData> t) {
				// A null or empty list leaves the previous data and charts untouched.
				if (t != null && t.size() > 0) {
					currentPosition = -1;
					// Only the first element of the response is used.
					compareData = t.get(0);
					requestState = 2;
					// The snapshot records which stores this data was fetched for, for the
					// coverage check in loadData.
					lastStores.clear();
					lastStores.addAll(stores); // 保存本次数据对应的门店
					for (int i = 0; i < compareData.Data.size(); i++) {
						// Only single-tenant series are padded to the month's days; multi-tenant
						// items are kept as the server sent them.
						if (!isMultiTenant) {
							int size = compareData.Data.get(i).TurnoverItems.size();
							// 当填报日填报且有数据
							if (compareData.Data.get(i).IsMake == 1 && size > 0) {
								if (alignItems(compareData.Data.get(i).TurnoverItems)) {
									compareData.Data.get(i).MinValue = 0;
								}
							}
						}
						// The axis range is normalised for every entry, including entries with
						// IsMake other than 1.
						float[] chartValues = ReportValueUtils.normalizeChartValues(compareData.Data.get(i).MinValue, compareData.Data.get(i).MaxValue);
						compareData.Data.get(i).MinValue = chartValues[0];
						compareData.Data.get(i).MaxValue = chartValues[1];
					}
					refreshCharts();
				}
			};
		});
	}

	/** 按日期对齐数据, 缺失的日期补0 */
	private boolean alignItems(List<CommonCompareData.Item> items) {
		// Items are put in their natural order so the walk below can match them to the labels by
		// position. Example: labels [01,02,03] with items [01,03]: at index 1 the names differ, so
		// a 0 item for 02 is inserted, giving [01,02,03]; index 2 then matches and the method
		// returns true.
		Collections.sort(items);
		boolean update = false;
		for (int i = 0; i < dateLabels.size(); i++) {
			// 发现不同的位置, 插入元素
			if (items.size() <= i || !TextUtils.equals(dateLabels.get(i), items.get(i).Name)) {
				CommonCompareData.Item item = new CommonCompareData.Item();
				item.Name = dateLabels.get(i);
				item.Value = 0f;
				items.add(i, item);
				update = true;
			}
		}
		// 删除多余元素,最后角标比日期个数多时删除
		while (items.size() > dateLabels.size()) {
			items.remove(items.size() - 1);
		}
		// True only when at least one zero item was inserted, which callers use to lower MinValue
		// to 0.
		return update;
	}

	/** 按日期对齐多门店数据, 缺失的日期补0 */
	private boolean alignBusinessItems(List<BusinessCompareData.Item> items) {
		// Same alignment as alignItems, but matches on the Date field of multi-store items.
		Collections.sort(items);
		boolean update = false;
		for (int i = 0; i < dateLabels.size(); i++) {
			// 发现不同的位置, 插入元素
			if (items.size() <= i || !TextUtils.equals(dateLabels.get(i), items.get(i).Date)) {
				BusinessCompareData.Item item = new BusinessCompareData.Item();
				item.Date = dateLabels.get(i);
				item.Value = 0f;
				items.add(i, item);
				update = true;
			}
		}
		// 删除多余元素,最后角标比日期个数多时删除
		while (items.size() > dateLabels.size()) {
			items.remove(items.size() - 1);
		}
		return update;
	}

	/** 初始化所选月份的日期列表 */
	private void initDates() {
		dateLabels.clear();
		Calendar calendar = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		// The reference time comes from TimeManager instead of the device clock.
		long time = TimeManager.getInstance().getBestTime();
		calendar.setTimeInMillis(time);
		// This calendar starts at the instant parsed from month and is moved one day forward for
		// each label.
		now.setTimeInMillis(DateUtil.parseToMillis(month, "yyyy-MM"));
		// 当前月则只显示到今天, 其它月显示整月, 30 或者 31
		int max = TextUtils.equals(DateUtil.formatTime(time, "yyyy-MM"), month) ? calendar.get(Calendar.DAY_OF_MONTH) : now.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < max; i++) {
			dateLabels.add(DateUtil.formatTime(now.getTimeInMillis(), "yyyy-MM-dd"));
			now.add(Calendar.DATE, 1);
		}
	}

	/**
	 * 比率且为小数时转换为百分数
	 */
	public float convertValue(int ratioflag, int type, float oldValue) {
		// Only ratio values (ratioflag 1) with type 2 are scaled: 0.25 becomes 25. Type 1 ratios
		// and all other values are returned unchanged.
		if (1 == ratioflag) {
			// 比率
			if (1 == type) {
				return oldValue;
			} else if (2 == type) {
				// 小数
				float convertValue;
				try {
					convertValue = Float.valueOf(oldValue);
				} catch (Exception e) {
					LogManager.warn("Float 转换异常");
					return oldValue;
				}
				return convertValue * 100;
			}
		}
		return oldValue;
	}

	/** 获取数值后缀 */
	public String getValueSuffix(int ratioflag, int type) {
		// Both ratio types get a "%" suffix, matching the percentage values convertValue produces;
		// anything else gets none.
		if (1 == ratioflag) {
			// 比率
			if (1 == type) {
				return "%";
			} else if (2 == type) {
				// 小数
				return "%";
			}
		}
		return "";
	}

	/** 判断两组集合是有不同(长度&不包含) */
	private boolean isStoreListChanged(List<String> a, List<String> b) {
		// Example: [A,B] against [B,A] gives false; [A,B] against [A,C] gives true because C is
		// not in the old list.
		if (a.size() != b.size()) // 门店选择数量有变化
			return true;
		for (int i = 0; i < b.size(); i++) {
			if (!a.contains(b.get(i))) // 新选的有不是旧的门店
				return true;
		}
		return false;
	}

	private void initChartStyles() {
		int colorCC = Color.parseColor("#cccccc");
		int colorEE = Color.parseColor("#eeeeee");
		// These shared style objects are created once; showChart only changes their label
		// precision before applying them.
		lineStyle = new LineOptions();
		lineStyle.setPadding(4, 4, 4, 4);
		lineStyle.setShowVerticalGrid(false);
		lineStyle.setLineWidth(0.5f);
		lineStyle.setGridWidth(0.5f);
		lineStyle.setShowTitle(false);
		lineStyle.setTextTypeface(null);
		lineStyle.setGridLineStyle(LineStyle.NORMAL);
		lineStyle.setLabelPosition(LabelAlignment.BOTTOM_CENTER);
		lineStyle.setAxisColor(colorCC);
		lineStyle.setLabelColor(colorCC);
		lineStyle.setGridColor(colorEE);
		lineStyle.setDividerColor(colorEE);
		lineStyle.setBorderColor(colorEE);
		lineStyle.setShowBorder(false);

		columnStyle = new ColumnOptions();
		columnStyle.setPadding(4, 4, 4, 4);
		columnStyle.setLineWidth(0.5f);
		columnStyle.setGridWidth(0.5f);
		columnStyle.setShowTitle(false);
		columnStyle.setTextTypeface(null);
		columnStyle.setGridLineStyle(LineStyle.NORMAL);
		columnStyle.setAxisColor(colorCC);
		columnStyle.setLabelColor(colorCC);
		columnStyle.setGridColor(colorEE);
		columnStyle.setDividerColor(colorEE);
		columnStyle.setBorderColor(colorEE);
		columnStyle.setLabelPosition(LabelAlignment.TOP_LEFT);
		columnStyle.setShowBorder(false);
		columnStyle.setShowLegend(true);

		// The arc color set here is overwritten per gauge in layoutColumnCharts and
		// updateChartStyles.
		chartStyle = new GaugeStyle();
		chartStyle.setDivisions(3);
		chartStyle.setStrokeWidth(3);
		chartStyle.setLabelSize(6);
		chartStyle.setTextSize(14);
		chartStyle.setPadding(13);
		chartStyle.setValueOffset(6);
		chartStyle.setTickLength(3);
		chartStyle.setRingWidth(1.0f);
		chartStyle.setTickWidth(1.5f);
		chartStyle.setBorderWidth(0.5f);
		chartStyle.setArcColor(themeColor);
	}

	/** 刷图表 */
	private void refreshCharts() {
		// Everything except multi-store RB01 data takes this branch.
		if (!isMultiTenant || !isRB01) { // 非多门店客流分析
			// With no entries the gauge row is hidden and control falls through to the empty view
			// below.
			if (compareData == null || compareData.Data == null || compareData.Data.size() == 0) {
				topLayout.setVisibility(View.GONE);
			} else {
				boolean hasData = false;
				for (int i = 0; i < compareData.Data.size(); i++) {
					// At least one filled entry is enough to show charts.
					if (compareData.Data.get(i).IsMake == 1) {
						hasData = true;
					}
				}
				if (hasData) {
					// RB01 reports show no gauge row, only the chart.
					if (!isRB01) {
						layoutColumnCharts();
					}
					// Relies on the response handler having set currentPosition to -1, otherwise
					// showChart(0) would do nothing.
					showChart(0);
					return;
				} else {
					topLayout.setVisibility(View.GONE);
				}
			}
		} else {
			// 客流分析多门店
			topLayout.setVisibility(View.GONE);
			// Multi-store data shows its line chart only when at least one store series came back.
			if (businessData != null && businessData.TurnoverItems != null && businessData.TurnoverItems.size() != 0) {
				showChart(0);
				return;
			}
		}
		// Reached only when there is nothing to draw; shows the empty view with the not-filled
		// message.
		emptyLayout.setVisibility(View.VISIBLE);
		chartLayout.setVisibility(View.GONE);
		emptyView.setText("本月未填报");
	}

	/** 布局顶部仪表盘 */
	private void layoutColumnCharts() {
		topLayout.setVisibility(View.VISIBLE);
		// 切割表盘各占宽度
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialLayout.getLayoutParams();
		params.width = 0;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// 显示文字的权重
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
		params2.width = 0;
		params2.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// The gauges and the description share the row by weight: one entry gives 1.5 to 3.5 (30 %
		// for the gauge), two give 2.4 to 2.6, three or more give 3 to 2.
		if (compareData.Data.size() == 1) {
			params.weight = 1.5f;
			params2.weight = 3.5f;
			descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			descView.setLineSpacing(0, 1.3f);
		} else {
			if (compareData.Data.size() == 2) {
				params.weight = 2.4f;
				params2.weight = 2.6f;
			} else {
				params.weight = 3f;
				params2.weight = 2f;
			}
			descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			descView.setLineSpacing(0, 1.4f);
		}
		dialLayout.setLayoutParams(params);
		scrollView.setLayoutParams(params2);
		descView.setText("");
		for (int i = 0; i < compareData.Data.size(); i++) {
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params1.weight = 1;
			if (i > 0) {
				params1.leftMargin = (int) (8 * App.getInstance().getScreenDensity()); // 仪表盘之间的左边距
			}
			GaugeChart chartView;
			// An existing gauge is reused and only its data is swapped; its click listener and
			// value suffix stay as set when it was created.
			if (chartViews.size() > i) { // 曾经add过
				chartView = chartViews.get(i);
				DialAdapter adapter = (DialAdapter) chartView.getAdapter();
				adapter.setData(compareData.Data.get(i));
			} else {
				chartView = new GaugeChart(baseActivity);
				chartView.setOnClickListener(this);
				chartView.setAdapter(new DialAdapter(compareData.Data.get(i)));
				// This runs before showChart(0) in refreshCharts, so isAmountInTenThousand still
				// holds the value from the previous selection.
				if (!isAmountInTenThousand) {
					chartView.setValueAppendMsg(getValueSuffix(compareData.Data.get(i).IsRatio, compareData.Data.get(i).FillType));
				}
				chartViews.add(chartView);
				dialLayout.addView(chartView, params1);
			}
			// The first gauge is coloured as selected because refreshCharts selects position 0
			// next.
			chartStyle.setArcColor(i == 0 ? themeColor : grayColor);
			chartStyle.setValuePrecision(ReportValueUtils.getPrecision(compareData.Data.get(i).MaxValue));
			chartView.setStyle(chartStyle);
			// Descriptions of all entries are appended in order into the single text view, which
			// is cleared before the loop.
			descView.append(compareData.Data.get(i).Des);
		}
		// Gauges left over from a response with more entries are removed so chartViews stays the
		// same size as the data.
		while (chartViews.size() > compareData.Data.size()) {
			dialLayout.removeView(chartViews.remove(chartViews.size() - 1));
		}
	}

	/** 显示某一个特定的图表,0为默认 */
	private void showChart(int position) {
		LogManager.debug("showChartByPosition " + position + " " + currentPosition + " " + compareData + " " + businessData);
		// Asking for the position already shown does nothing, which is why the response handlers
		// reset currentPosition to -1 before calling refreshCharts.
		if (currentPosition != position) {
			currentPosition = position;
			if (isMultiTenant && isRB01) {
				emptyLayout.setVisibility(View.GONE);
				chartLayout.setVisibility(View.VISIBLE);
				lineChart.setVisibility(View.VISIBLE);
				columnChart.setVisibility(View.GONE);
				// Switching between the first and last five is offered only when more than five
				// stores came back; BusinessLineAdapter draws at most five anyway.
				filterGroup.setVisibility(businessData.TurnoverItems.size() > 5 ? View.VISIBLE : View.GONE);
				centerRadio.setVisibility(View.GONE);
				leftRadio.setText("前五");
				rightRadio.setText("后五");
				lineStyle.setLabelPrecision(2);
				lineChart.setStyle(lineStyle);
				// Example: a maximum of 25000 switches on ten-thousand units, so the axis tops at
				// 2.5 and the unit becomes "万" followed by Unit.
				isAmountInTenThousand = businessData.MaxValue >= 10000;
				if (businessAdapter == null) {
					businessAdapter = new BusinessLineAdapter(businessData);
					lineChart.setAdapter(businessAdapter);
				} else {
					businessAdapter.setData(businessData);
				}
			} else {
				// An unfilled entry shows the empty view with no text and returns before the radio
				// colours are updated.
				if (compareData.Data.get(currentPosition).IsMake != 1) {
					emptyLayout.setVisibility(View.VISIBLE);
					chartLayout.setVisibility(View.GONE);
					emptyView.setText("");
					return;
				} else {
					chartLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					// For other codes the flag keeps its previous value, which starts as false.
					if (isRB01) {// 判断是否包括大于等于1万的数
						isAmountInTenThousand = compareData.Data.get(currentPosition).MaxValue >= 10000;
					}
					if (compareData.Data.get(currentPosition).ReportCode == 0) {
						// 显示折线图
						lineChart.setVisibility(View.VISIBLE);
						columnChart.setVisibility(View.GONE);
						// RB01 uses two decimals; other reports take the precision from the
						// entry's maximum.
						lineStyle.setLabelPrecision(!isRB01 ? ReportValueUtils.getPrecision(compareData.Data.get(currentPosition).MaxValue) : 2); // 线图可视化计算精度
						lineChart.setStyle(lineStyle);
						if (lineAdapter == null) {
							lineAdapter = new LineAdapter(compareData.Data.get(currentPosition));
							lineChart.setAdapter(lineAdapter);
							// 绘制平均值虚线
							lineChart.setDrawListener(new ValueDrawListener(compareData.Data.get(currentPosition).AvgValue, compareData.Data.get(currentPosition)));
							// The suffix is set only when the adapter is first created.
							if (!isAmountInTenThousand) {
								lineChart.setValueAppendMsg(getValueSuffix(compareData.Data.get(currentPosition).IsRatio, compareData.Data.get(currentPosition).FillType));
							}
							// Both line branches return here, so the filter group and radio
							// colours below are updated only for column charts and multi-store
							// lines.
							return;
						} else {
							lineAdapter.setData(compareData.Data.get(currentPosition));
							// A new listener is installed so the guide line uses this entry's
							// average and ratio settings.
							lineChart.setDrawListener(new ValueDrawListener(compareData.Data.get(currentPosition).AvgValue, compareData.Data.get(currentPosition)));
							return;
						}
					} else {
						lineChart.setVisibility(View.GONE);
						columnChart.setVisibility(View.VISIBLE);
						columnStyle.setLabelPrecision(!isRB01 ? ReportValueUtils.getPrecision(compareData.Data.get(currentPosition).MaxValue) : 2); // 柱图可视化计算精度
						columnChart.setStyle(columnStyle);
						if (columnAdapter == null) {
							columnAdapter = new ColumnAdapter(compareData.Data.get(currentPosition));
							if (!isAmountInTenThousand) {
								columnChart.setValueAppendMsg(getValueSuffix(compareData.Data.get(currentPosition).IsRatio, compareData.Data.get(currentPosition).FillType));
							}
							columnChart.setAdapter(columnAdapter);
							// 绘制平均值虚线
							columnChart.setDrawListener(new ValueDrawListener(compareData.Data.get(currentPosition).AvgValue, compareData.Data.get(currentPosition)));
						} else {
							columnAdapter.setData(compareData.Data.get(currentPosition));
							columnChart.setDrawListener(new ValueDrawListener(compareData.Data.get(currentPosition).AvgValue, compareData.Data.get(currentPosition)));
						}
					}
					// Column charts always offer the above- and below-average filter.
					filterGroup.setVisibility(View.VISIBLE);
					// Only this code in multi-tenant mode replaces the filter labels; otherwise
					// the labels already on the buttons are kept.
					if (isMultiTenant && TextUtils.equals("RB02_HBX01", code)) {
						centerRadio.setText("高于行业标准");
						rightRadio.setText("低于行业标准");
					}
				}
			}
			updateRadioColors();
		}
	}

	private void updateRadioColors() {
		ColorStateList valueOf = null;
		boolean empty = TextUtils.isEmpty(code);
		// The button theme follows the code prefix; a null, empty or unlisted code gets the red
		// set.
		if (!empty && code.startsWith("RB02")) {
			filterGroup.setBackgroundResource(R.drawable.theme_radio_group_green_bg);
			leftRadio.setBackgroundResource(R.drawable.theme_radio_button_green_left_bg);
			centerRadio.setBackgroundResource(R.drawable.theme_radio_button_green_center_bg);
			rightRadio.setBackgroundResource(R.drawable.theme_radio_button_green_right_bg);
			valueOf = getResources().getColorStateList(R.color.report_select_color_383741_green);
		} else if (!empty && code.startsWith("RB03")) {
			filterGroup.setBackgroundResource(R.drawable.theme_radio_group_yellow_bg);
			leftRadio.setBackgroundResource(R.drawable.theme_radio_button_yellow_left_bg);
			centerRadio.setBackgroundResource(R.drawable.theme_radio_button_yellow_center_bg);
			rightRadio.setBackgroundResource(R.drawable.theme_radio_button_yellow_right_bg);
			valueOf = getResources().getColorStateList(R.color.report_select_color_383741_yellow);
		} else if (!empty && code.startsWith("RB04")) {
			filterGroup.setBackgroundResource(R.drawable.theme_radio_group_blue_bg);
			leftRadio.setBackgroundResource(R.drawable.theme_radio_button_blue_left_bg);
			centerRadio.setBackgroundResource(R.drawable.theme_radio_button_blue_center_bg);
			rightRadio.setBackgroundResource(R.drawable.theme_radio_button_blue_right_bg);
			valueOf = getResources().getColorStateList(R.color.report_select_color_383741_blue);
		} else {
			filterGroup.setBackgroundResource(R.drawable.theme_radio_group_red_bg);
			leftRadio.setBackgroundResource(R.drawable.theme_radio_button_red_left_bg);
			centerRadio.setBackgroundResource(R.drawable.theme_radio_button_red_center_bg);
			rightRadio.setBackgroundResource(R.drawable.theme_radio_button_red_right_bg);
			valueOf = getResources().getColorStateList(R.color.report_select_color_383741_red);
		}
		leftRadio.setTextColor(valueOf);
		centerRadio.setTextColor(valueOf);
		rightRadio.setTextColor(valueOf);
	}

	/** 仪表盘更新状态 */
	private void updateChartStyles() {
		for (int i = 0; i < chartViews.size(); i++) {
			GaugeChart chartView = chartViews.get(i);
			// Must run after showChart has updated currentPosition so the clicked gauge gets the
			// theme colour.
			chartStyle.setArcColor(i == currentPosition ? themeColor : grayColor);
			chartView.setStyle(chartStyle);
		}
	}

	@Override
	public void onClick(View v) {
		// Only gauge clicks are handled; the gauge's index in chartViews is the data position.
		if (chartViews.contains(v)) {
			int indexOf = chartViews.indexOf(v);
			// currentPosition changes even when the entry is unfilled and the empty view is shown,
			// so that gauge is still highlighted.
			showChart(indexOf);
			updateChartStyles();
		}
	}

	/**
	 * Draws one line per store and a final dashed white average line. With eight stores
	 * getGroupCount is min(5, 8) + 1 = 6: groups 0 to 4 are stores and group 5 is the average.
	 */
	class BusinessLineAdapter extends LineDataProvider {

		/**
		 * Five colours and five shapes match the cap of five store lines.
		 */
		private int[] lineColors = { R.color.defaultRed, R.color.defaultGreen, R.color.defaultYellow, R.color.defaultBlue, R.color.defaultPurple };
		private PointShape[] lineShapes = { PointShape.SQUARE, PointShape.STAR, PointShape.PENTAGON, PointShape.ROUND, PointShape.TRIANGLE };
		private BusinessCompareData data;

		public BusinessLineAdapter(BusinessCompareData data) {
			this.data = data;
		}

		public void setData(BusinessCompareData data) {
			this.data = data;
			notifyDataChanged();
		}

		@Override
		public float getValue(int groupIndex, int position) {
			float result;
			// Groups before the last one are stores; the last group is the average
			// line.
			if (groupIndex < getGroupCount() - 1) {
				// Store values and the average share the x position, which holds because
				// handleData padded both to the same days.
				result = data.TurnoverItems.get(groupIndex).Values.get(position).Value;
			} else {
				result = data.AvgItems.get(position).Value;
			}
			// Values are divided by 10000 while isAmountInTenThousand is set, matching the "万"
			// unit.
			return result / (isAmountInTenThousand ? 10000 : 1);
		}

		@Override
		public String getXAxisText(int position) {
			// The x labels come from the average series and are shortened from yyyy-MM-dd to
			// MM-dd.
			return DateUtil.convertDateFormat(data.AvgItems.get(position).Date, "yyyy-MM-dd", "MM-dd");
		}

		@Override
		public int getSeriesColor(int groupIndex) {
			return groupIndex < getGroupCount() - 1 ? getResources().getColor(lineColors[groupIndex]) : Color.WHITE;
		}

		@Override
		public String getGroupName(int groupIndex) {
			return groupIndex < getGroupCount() - 1 ? data.TurnoverItems.get(groupIndex).TenantName : "平均值";
		}

		@Override
		public int getXAxisTextCount() {
			return data.AvgItems.size();
		}

		@Override
		public int getGroupCount() {
			return Math.min(5, data.TurnoverItems.size()) + 1;
		}

		@Override
		public int getYAxisValueCount() {
			return 5;
		}

		@Override
		public float getYAxisMaxValue() {
			return data.MaxValue / (isAmountInTenThousand ? 10000 : 1);
		}

		@Override
		public float getYAxisMinValue() {
			return data.MinValue / (isAmountInTenThousand ? 10000 : 1);
		}

		@Override
		public String getChartName() {
			return null;
		}

		@Override
		public String getValueUnit() {
			return (isAmountInTenThousand ? "万" : "") + data.Unit;
		}

		@Override
		public PointShape getPointShape(int group) {
			// The average line has no point markers.
			return group < getGroupCount() - 1 ? lineShapes[group] : null;
		}

		@Override
		public int getMaxPageCount() {
			return 10;
		}

		@Override
		public LineStyle getLineStyle(int group) {
			return group < getGroupCount() - 1 ? LineStyle.NORMAL : LineStyle.DASH;
		}
	}

	/**
	 * Draws a single line of the selected entry's items, filtered by the selected stores.
	 */
	class LineAdapter extends LineDataProvider {

		private CommonCompareData.Data data;
		private List<CommonCompareData.Item> items = new ArrayList<>();
		private int lineColor;
		private List<ChartIndicator> indicators4;

		public LineAdapter(CommonCompareData.Data data) {
			this.data = data;
			// The colour is resolved once from the entry's item code; setData does not recompute
			// it.
			lineColor = getResources().getColor(ReportValueUtils.getColorRes(data.ReportItemCode));
			refreshItems();
		}

		public void refreshItems() {
			items.clear();
			for (int i = 0; i < data.TurnoverItems.size(); i++) {
				// An empty store selection keeps every item; otherwise only items whose TenantId
				// is selected.
				if (stores.size() == 0 || stores.contains(data.TurnoverItems.get(i).TenantId)) {
					items.add(data.TurnoverItems.get(i));
				}
			}
			notifyDataChanged();
		}

		public void setData(CommonCompareData.Data data) {
			this.data = data;
			refreshItems();
		}

		@Override
		public float getValue(int groupIndex, int position) {
			// Either divides by 10000 or applies the ratio conversion, never both; the axis bounds
			// below use the same rule so points stay on scale.
			return isAmountInTenThousand ? items.get(position).Value / 10000 : convertValue(data.IsRatio, data.FillType, items.get(position).Value / 1);
		}

		@Override
		public String getXAxisText(int position) {
			// Multi-tenant item names are shown as they are; single-tenant names are dates
			// shortened to MM-dd.
			return isMultiTenant ? items.get(position).Name : DateUtil.convertDateFormat(items.get(position).Name, "yyyy-MM-dd", "MM-dd");
		}

		@Override
		public int getSeriesColor(int groupIndex) {
			return lineColor;
		}

		@Override
		public String getGroupName(int groupIndex) {
			return "日" + data.ReportItemName;
		}

		@Override
		public int getXAxisTextCount() {
			return items.size();
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getYAxisValueCount() {
			return 5;
		}

		@Override
		public float getYAxisMaxValue() {
			return isAmountInTenThousand ? data.MaxValue / 10000 : convertValue(data.IsRatio, data.FillType, data.MaxValue / 1);
		}

		@Override
		public float getYAxisMinValue() {
			return isAmountInTenThousand ? data.MinValue / 10000 : convertValue(data.IsRatio, data.FillType, data.MinValue / 1);
		}

		@Override
		public String getChartName() {
			return null;
		}

		@Override
		public String getValueUnit() {
			return (isAmountInTenThousand ? "万" : "") + data.Unit;
		}

		@Override
		public PointShape getPointShape(int group) {
			return ReportValueUtils.getChartShape(code);
		}

		@Override
		public int getMaxPageCount() {
			return 10;
		}

		@Override
		public LineStyle getLineStyle(int group) {
			return LineStyle.NORMAL;
		}

		@Override
		public List<ChartIndicator> getChartIndicators() {
			// The legend is built once with the name of the entry that existed at the time and
			// then reused; the second entry describes the white dashed average line.
			if (indicators4 == null) {
				indicators4 = new ArrayList<>();
				indicators4.add(new ChartIndicator(getSeriesColor(0), ("日" + data.ReportItemName), IndicatorShape.LINE_POINT, getPointShape(0)));
				indicators4.add(new ChartIndicator(Color.WHITE, ("日均" + data.ReportItemName), IndicatorShape.DASH_LINE, PointShape.SQUARE));
			}
			return indicators4;
		}
	}

	/**
	 * Draws one bar per item, coloured by whether it reaches the average, and filters items by
	 * store and by side of the average.
	 */
	class ColumnAdapter extends ColumnDataProvider {

		private int avgColor = Color.WHITE;
		private int upColor;
		private int downColor;
		private int upPointColor;
		private int downPointColor;
		/**
		 * 0 keeps all items, 1 only values at or above AvgValue, 2 only values below; -1 is
		 * replaced by 0 in the constructor.
		 */
		private int filterType = -1;
		private CommonCompareData.Data data;
		private List<CommonCompareData.Item> items = new ArrayList<>();
		private List<ChartIndicator> indicators3;

		public ColumnAdapter(CommonCompareData.Data data) {
			this.data = data;
			// The above and below colours are chosen from the exact report code, with blue and red
			// as the default pair.
			if (TextUtils.equals("RB02_HBX01", code)) {
				upColor = CompareFragment.this.getResources().getColor(R.color.defaultColumnGreen);
				downColor = CompareFragment.this.getResources().getColor(R.color.defaultColumnRed);
				upPointColor = CompareFragment.this.getResources().getColor(R.color.defaultGreen);
				downPointColor = CompareFragment.this.getResources().getColor(R.color.defaultRed);
			} else if (TextUtils.equals("RB03_HBX01", code)) {
				upColor = CompareFragment.this.getResources().getColor(R.color.defaultColumnYellow);
				downColor = CompareFragment.this.getResources().getColor(R.color.defaultColumnGreen);
				upPointColor = CompareFragment.this.getResources().getColor(R.color.defaultYellow);
				downPointColor = CompareFragment.this.getResources().getColor(R.color.defaultGreen);
			} else if (TextUtils.equals("RB04_HBX00", code)) {
				upColor = CompareFragment.this.getResources().getColor(R.color.defaultColumnYellow);
				downColor = CompareFragment.this.getResources().getColor(R.color.defaultColumnBlue);
				upPointColor = CompareFragment.this.getResources().getColor(R.color.defaultYellow);
				downPointColor = CompareFragment.this.getResources().getColor(R.color.defaultBlue);
			} else {
				upColor = CompareFragment.this.getResources().getColor(R.color.defaultColumnBlue);
				downColor = CompareFragment.this.getResources().getColor(R.color.defaultColumnRed);
				upPointColor = CompareFragment.this.getResources().getColor(R.color.defaultBlue);
				downPointColor = CompareFragment.this.getResources().getColor(R.color.defaultRed);
			}
			setFilterType(0);
		}

		public void refreshItems() {
			items.clear();
			for (int i = 0; i < data.TurnoverItems.size(); i++) {
				if (stores.size() == 0 || stores.contains(data.TurnoverItems.get(i).TenantId)) { // 有门店信息，取交集
					// The comparison uses raw values before any scaling. Example with AvgValue 100
					// and values 80, 100, 120: filter 1 keeps 100 and 120, filter 2 keeps 80.
					if (data.TurnoverItems.get(i).Value >= data.AvgValue) { // 值大于等于均值
						if (filterType == 0 || filterType == 1) {
							items.add(data.TurnoverItems.get(i));
						}
					} else { // 值小于均值
						if (filterType == 0 || filterType == 2) {
							items.add(data.TurnoverItems.get(i));
						}
					}
				}
			}
			notifyDataChanged();
		}

		public void setFilterType(int filterType) {
			this.filterType = filterType;
			refreshItems();
		}

		public void setData(CommonCompareData.Data data) {
			this.data = data;
			// New data keeps the filter the user last chose.
			setFilterType(filterType);
		}

		@Override
		public float getValue(int groupIndex, int position) {
			return isAmountInTenThousand ? items.get(position).Value / 10000 : convertValue(data.IsRatio, data.FillType, items.get(position).Value / 1);
		}

		@Override
		public String getXAxisText(int position) {
			return isMultiTenant ? items.get(position).Name : DateUtil.convertDateFormat(items.get(position).Name, "yyyy-MM-dd", "MM-dd");
		}

		@Override
		public String getGroupName(int groupIndex) {
			return data.ReportItemName;
		}

		@Override
		public int getXAxisTextCount() {
			return items.size();
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getYAxisValueCount() {
			return 5;
		}

		@Override
		public float getYAxisMaxValue() {
			return isAmountInTenThousand ? data.MaxValue / 10000 : convertValue(data.IsRatio, data.FillType, data.MaxValue / 1);
		}

		@Override
		public float getYAxisMinValue() {
			return isAmountInTenThousand ? data.MinValue / 10000 : convertValue(data.IsRatio, data.FillType, data.MinValue / 1);
		}

		@Override
		public int getBarColor(int groupIndex, int position) {
			// A value equal to the average counts as above, matching the filter in refreshItems.
			return items.get(position).Value >= data.AvgValue ? upColor : downColor;
		}

		@Override
		public int getHighlightColor(int groupIndex, int position) {
			return items.get(position).Value >= data.AvgValue ? upPointColor : downPointColor;
		}

		@Override
		public String getChartName() {
			return null;
		}

		@Override
		public String getValueUnit() {
			return (isAmountInTenThousand ? "万" : "") + data.Unit;
		}

		@Override
		public int getMaxPageCount() {
			return 10;
		}

		@Override
		public List<ChartIndicator> getChartIndicators() {
			// Built once; the colours are fixed for the fragment's code, so the cached legend
			// stays valid.
			if (indicators3 == null) {
				indicators3 = new ArrayList<>();
				indicators3.add(new ChartIndicator(upColor, "高于平均值", IndicatorShape.POINT, PointShape.SQUARE));
				indicators3.add(new ChartIndicator(downColor, "低于平均值", IndicatorShape.POINT, PointShape.SQUARE));
				indicators3.add(new ChartIndicator(avgColor, "平均值", IndicatorShape.DASH_LINE, PointShape.SQUARE));
			}
			return indicators3;
		}
	}

	/**
	 * Gives one gauge the entry's average as its needle value between the entry's minimum and
	 * maximum.
	 */
	public class DialAdapter extends GaugeData {

		private CommonCompareData.Data data;

		public DialAdapter(CommonCompareData.Data data) {
			setData(data);
		}

		public void setData(CommonCompareData.Data data) {
			this.data = data;
		}

		@Override
		public String getChartName() {
			return TextUtils.isEmpty(data.ReportItemShortName) ? data.ReportItemName : data.ReportItemShortName;
		}

		@Override
		public String getValueUnit() {
			// In ten-thousand mode the unit is "万" plus Unit; otherwise it is the ratio suffix, if
			// any, plus Unit.
			return (isAmountInTenThousand ? "万" : getValueSuffix(data.IsRatio, data.FillType)) + data.Unit;
		}

		@Override
		public float getCurValue() {
			// The needle shows AvgValue, scaled the same way as the chart values.
			float value = isAmountInTenThousand ? data.AvgValue / 10000 : convertValue(data.IsRatio, data.FillType, data.AvgValue / 1);
			return value;
		}

		@Override
		public float getMaxValue() {
			float value = isAmountInTenThousand ? data.MaxValue / 10000 : convertValue(data.IsRatio, data.FillType, data.MaxValue / 1);
			return value;
		}

		@Override
		public float getMinValue() {
			float value = isAmountInTenThousand ? data.MinValue / 10000 : convertValue(data.IsRatio, data.FillType, data.MinValue / 1);
			return value;
		}

		@Override
		public float getTotalDegree() {
			// The dial spans 240 degrees.
			return 240;
		}

		@Override
		public boolean isHighlighted(int position) {
			// Every even position is highlighted.
			return position % 2 == 0;
		}
	}

	/**
	 * Draws the average as a guide line on whichever chart it is attached to, using the shared
	 * dashed paint.
	 */
	private class ValueDrawListener extends ChartRenderer<BaseChart> {

		float averageValue;
		CommonCompareData.Data data;

		public ValueDrawListener(float averageValue, CommonCompareData.Data data) {
			this.averageValue = averageValue;
			this.data = data;

		}

		@Override
		public void draw(Canvas canvas, BaseChart chart, DrawStage stage) {
			// 动画结束后绘制平均值虚线
			if (stage == DrawStage.AFTER_DATA && chart.getAnimatorValue() >= 1) {
				// Scaled like the data: an average of 32000 in ten-thousand mode is drawn at 3.2,
				// and a type-2 ratio average of 0.4 at 40.
				float finalAverageValue = isAmountInTenThousand ? (averageValue / 10000) : convertValue(data.IsRatio, data.FillType, averageValue / 1);
				chart.drawGuideLine(canvas, finalAverageValue, dashPaint);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any trend data means the buttons filter the column chart; multi-store data means they
		// switch the requested range.
		if (compareData != null) {
			// 柱状图按平均值筛选
			ColumnAdapter adapter = (ColumnAdapter) columnChart.getAdapter();
			// Left shows all bars, centre only bars at or above the average, right only bars below
			// it.
			if (checkedId == leftRadio.getId()) {
				adapter.setFilterType(0);
			} else if (checkedId == centerRadio.getId()) {
				adapter.setFilterType(1);
			} else if (checkedId == rightRadio.getId()) {
				adapter.setFilterType(2);
			}
		} else if (businessData != null) {
			// 多门店客流分析前五和后五的折线切换
			if (checkedId == leftRadio.getId()) {
				// Each switch starts a new request; the centre button is hidden in this mode and
				// not handled.
				loadMultiStoreData(month, 1, stores);
			} else if (checkedId == rightRadio.getId()) {
				loadMultiStoreData(month, 2, stores);
			}
		}
	}

	public ArrayList<String> getStores() {
		// Returns the fragment's own list, which setQuery updates in place.
		return stores;
	}

	// 设置日期与门店
	public void setQuery(String month, List<String> stores) {
		// Nothing happens unless the last request failed, the month changed, or a store list was
		// given and differs from the current one.
		if (requestState == 3 // 失败
				|| !TextUtils.equals(this.month, month) // 新月
				|| (stores != null && isStoreListChanged(this.stores, stores))) { // 有门店选中更新
			boolean reload = false;

			if (!TextUtils.equals(this.month, month)) {
				this.month = month;
				// Labels are rebuilt before the request so the response is aligned to the new
				// month; only a month change forces a full reload.
				initDates(); // 切换日期
				reload = true;
			}

			if (stores != null) {
				// The list is refilled in place; a null list leaves the current selection as it
				// is.
				this.stores.clear();
				this.stores.addAll(stores);
			}

			// Without a month change this may only refilter: going from stores [A,B,C] to [A] in
			// the same month is served from the data already held.
			loadData(reload);
		}
	}
}
