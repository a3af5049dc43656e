/*
 * Runs a single store's daily report screen, built from three parts: a chart pager that loops and
 * scrolls by itself, a pager holding a day list and a month list of expandable modules, and a
 * drop-down calendar that marks which days have reports. Three kinds of request fill these parts:
 * loadTenantTotal for the chart cards, loadDayReports for each list, and loadMonthReport for the
 * calendar marks. Each request reads currentDate and experienceMode at the moment it is sent. The
 * chart cards and the title bar share chartPosition and selectedChartIndex, and changing either
 * rebinds the visible cards. A Handler message loop moves the chart pager forward; touches, the
 * chooser dialog and onStop pause it.
 */
package com.tormerex.cloud.report.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.app.AppSession;
import com.tormerex.cloud.bean.CheckReportDetail;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DailyReport4Month;
import com.tormerex.cloud.bean.Item4Chart;
import com.tormerex.cloud.bean.Item4ModuleList;
import com.tormerex.cloud.chart.ChartFormatter;
import com.tormerex.cloud.chart.ChartIndicator;
import com.tormerex.cloud.chart.column.ColumnChart;
import com.tormerex.cloud.chart.column.ColumnData;
import com.tormerex.cloud.chart.column.International4ColumnChart;
import com.tormerex.cloud.chart.line.International4LineChart;
import com.tormerex.cloud.chart.line.LabelSet;
import com.tormerex.cloud.chart.line.LineChart;
import com.tormerex.cloud.chart.line.LineData;
import com.tormerex.cloud.chart.line.PointStyle;
import com.tormerex.cloud.chart.painter.ChartData;
import com.tormerex.cloud.fragment.CalendarFragment;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListCallback;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.report.util.AmountFormatter;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.DialogUtil;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.util.ToastUtil;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.view.ScrollListView;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.TintedIconDrawable;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DailyReportMain4SimpleStoreActivity extends BaseActivity {

	private TextView backView;
	private TextView titleView;

	private RadioGroup resultTypeGroup;
	private RadioButton leftRadio, centerRadio, rightRadio;
	private TextView switchShowView;

	/**
	 * Assigned to this activity at the start of onCreate. The adapters, dialogs and chart card
	 * views read it, so it must be set before bindViews and setupViews run.
	 */
	private Context activityContext;

	private CalendarFragment calendarFragment;

	/**
	 * Resolved in onCreate before any chart style is built. getLineChartStyle and
	 * getColumnChartStyle copy the grid colours into their cached style objects only once, so
	 * changing these fields later has no effect on the charts.
	 */
	private int whiteColor;
	private int grayGridColor;
	private int lightGridColor;
	private int redColor;
	private int bgColor;

	/**
	 * fullDateFormat produces todayDate and parses chart x-axis names in formatToMonthDay.
	 * monthDayFormat renders those names as short labels. All three formats use the default
	 * locale.
	 */
	private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
	private SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");

	private String currentMonth;
	/**
	 * currentDate is the date sent with every request and passed to the detail screens.
	 * selectedDate is what the calendar highlights. Every path that changes one of them sets the
	 * other to the same value, except the today button.
	 */
	private String currentDate;
	private String selectedDate;
	private String todayDate;

	/**
	 * Two-level cache of calendar marks. The outer key is a month as yyyy-MM, the inner key is a
	 * day as yyyy-MM-dd. It is created in setupCalendar and cleared whenever the date context or
	 * the demo mode changes, so the marks are fetched again.
	 */
	private Map<String, Map<String, DailyReport4Month>> reportCache;
	private LinearLayout chooseLayout;

	private ViewPager chartPager;
	private ChartPagerAdapter chartAdapter;
	private SimpleNoDataView chartNoDataView;
	private RadioGroup dayMonthGroup;
	private ViewPager dataPager;

	private RadioButton dayRadio;
	private RadioButton monthRadio;
	private TextView toggleAllView;

	private List<Item4ModuleList> dayModules = new ArrayList<>();
	private List<Item4ModuleList> monthModules = new ArrayList<>();
	private List<Item4Chart> chartList = new ArrayList<>();

	private RelativeLayout titleLayout;
	private Bitmap backIconBitmap;

	/**
	 * autoScrollWhat is the message id the chart pager's Handler listens for. autoScrollDelay is
	 * the pause, in milliseconds, before each automatic page advance.
	 */
	private int autoScrollWhat = 189;
	private int autoScrollDelay = 2500;
	private Handler autoScrollHandler;

	private ScrollListView dayListView, monthListView;
	/**
	 * The expanded sets hold the ids of open modules. The all-id sets hold only the ids of modules
	 * that have report items. For example, with three day modules of which two have items,
	 * allDayIds has size 2; opening both makes the sizes equal, which switches the toggle label to
	 * collapse-all.
	 */
	private Set<String> expandedDaySet = new HashSet<String>(), allDayIds = new HashSet<String>(),
			expandedMonthSet = new HashSet<String>(), allMonthIds = new HashSet<String>();
	private CommonAdapter<Item4ModuleList> dayAdapter, monthAdapter;

	private International4LineChart lineChartStyle;
	private International4ColumnChart columnChartStyle;

	private SimpleNoDataView dayNoDataView, monthNoDataView;

	/**
	 * Filled in onCreate with the four code constants below. The chart binding and the title
	 * styling compare Item4Chart.Code against these constants.
	 */
	private Set<String> reportCodes = new HashSet<String>();
	private final String businessCode = "RB01";// 营业
	private final String customerCode = "RB02";// 老消
	private final String purchaseCode = "RB03";// 采购
	private final String energyCode = "RB04";// 能耗

	/**
	 * Created on first use by getArrowDrawable, with their bounds set, and reused for every report
	 * detail row after that.
	 */
	private Drawable upIcon, downIcon, rightIcon;
	/**
	 * Parallel lists rebuilt by applyChartStyle for a card whose code matches none of the four
	 * constants. The names fill the switch dialog, and the index picked there becomes
	 * selectedChartIndex.
	 */
	private List<String> reportItemNames;
	private List<Item4Chart.Chart> chartItems;
	/**
	 * Index into a card's Data, used only for codes outside the four constants. bindChartView
	 * falls back to entry 0 when the index is past the end of the list.
	 */
	private int selectedChartIndex = 0;
	/**
	 * Chooses which of up to three energy entries is plotted. The resultTypeGroup radios change
	 * it, and selecting a new calendar date resets it to Left.
	 */
	private ChartPosition chartPosition = ChartPosition.Left;
	private LinearLayout experienceTitleLayout;
	private TextView experienceExitView;
	/**
	 * Status bar colour used while experienceMode is on, in place of the colour of the current
	 * card.
	 */
	private int statusBarColor;
	private LinearLayout dataViewLayout;
	private boolean experienceMode;
	private boolean fromNoDataActivity;

	/**
	 * Left, Center and Right correspond to the radios rb_left, rb_center and rb_right, and to Data
	 * indices 0, 1 and 2 of an energy card.
	 */
	private enum ChartPosition {
		Left, Center, Right
	}

	/**
	 * Pager adapter that appears to loop forever: with two or more charts it reports
	 * Integer.MAX_VALUE pages and maps each page to a chart by modulo. Views that leave the pager
	 * are recycled.
	 */
	private class ChartPagerAdapter extends PagerAdapter {

		private List<ChartItemView> cachedViews = new ArrayList<>();
		private List<ChartItemView> activeViews = new ArrayList<>();

		/**
		 * Rebinds only the views that are currently attached, so a change to chartPosition or
		 * selectedChartIndex shows at once. Cards created later read the new value in
		 * instantiateItem.
		 */
		public void refreshActiveCharts() {
			LogUtil.log("shows " + activeViews.size());
			LogUtil.log("caches " + cachedViews.size());
			for (ChartItemView chartView : activeViews) {
				LogUtil.log("chartView" + chartView.position);
				bindChartView(chartView);
			}
		}

		@Override
		public int getCount() {
			// One chart gives exactly one page so the pager cannot loop over it. With more charts,
			// a huge count lets the user swipe both ways, and setChartData starts in the middle of
			// that range.
			if (chartList.isEmpty()) {
				return 0;
			} else if (chartList.size() == 1) {
				return 1;
			} else {
				return Integer.MAX_VALUE;
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its view, so the view itself is returned from
			// instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the recycled view if one is waiting; otherwise a new card is inflated.
			ChartItemView chartView;
			if (cachedViews.isEmpty()) {
				chartView = new ChartItemView(activityContext);
			} else {
				chartView = cachedViews.remove(0);
			}

			// Maps a page to a chart. With three charts, page 1500 gives 1500 % 3 = 0, the first
			// chart, and page 1501 gives the second chart.
			Item4Chart chart = chartList.get(position % chartList.size());
			// Stored only so that refreshActiveCharts can log it.
			chartView.position = position;
			chartView.chartData = chart;

			bindChartView(chartView);

			container.addView(chartView);

			// Tracked here so that refreshActiveCharts can rebind the card while it stays
			// attached.
			activeViews.add(chartView);

			return chartView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ChartItemView chartView = (ChartItemView) object;
			container.removeView(chartView);

			// The cache is cleared before the removed view is added, so it never holds more than
			// one view.
			if (!cachedViews.isEmpty()) {
				cachedViews.clear();
			}
			cachedViews.add(chartView);

			activeViews.remove(chartView);
		}

	}

	/**
	 * Fills one card from its Item4Chart. The card's code picks the accent colour, the background
	 * and the summary text. One Chart entry is then plotted, as a line chart when its ReportCode
	 * is 0 and as a column chart otherwise.
	 */
	private void bindChartView(ChartItemView chartView) {
		Item4Chart item4Chart = chartView.chartData;

		// Handles both a null and an empty Data list. The return keeps the code below from
		// indexing into Data.
		if (item4Chart.Data == null || item4Chart.Data.size() <= 0) {
			chartView.contentView.setText("暂无数据");
			chartView.noDataView.setVisibility(View.VISIBLE);
			chartView.lineChart.setVisibility(View.GONE);
			chartView.columnChart.setVisibility(View.GONE);
			return;
		}
		StringBuilder sb = new StringBuilder();
		int lineColor;
		Item4Chart.Chart data = null;

		// Business card: only the first entry is used. The text has three lines: today's value,
		// this month's value, and target completion from formatPercent with two decimals.
		if (TextUtils.equals(businessCode, item4Chart.Code)) {// 营业

			lineColor = Color.parseColor("#f96268");// 选中项的颜色
			data = item4Chart.Data.get(0);
			// For example, CurMonthValue 45 and TargetValue 60 give 45 × 100 / 60 = "75.00%". A
			// target of 0 or less gives "100%".
			String percentText = formatPercent(2, data.CurMonthValue, data.TargetValue);
			// 设置背景色
			chartView.contentLayout.setBackgroundResource(R.color.defaultRed);
			// A missing ReportItemName is replaced by a placeholder label. The unit is appended
			// only when it is non-empty.
			sb.append("今日").append(TextUtils.isEmpty(data.ReportItemName) ? "汇报项" : data.ReportItemName)
					.append(": ").append(data.CurDayValue <= 0 ? data.CurDayValue : data.CurDayValue).append(TextUtils.isEmpty(data.Unit) ? "" : data.Unit).append("\n");
			sb.append("本月").append(TextUtils.isEmpty(data.ReportItemName) ? "汇报项" : data.ReportItemName)
					.append(": ").append(data.CurMonthValue <= 0 ? data.CurMonthValue : data.CurMonthValue).append(TextUtils.isEmpty(data.Unit) ? "" : data.Unit).append("\n");
			sb.append("目标完成度: ").append(percentText);
		} else if (TextUtils.equals(customerCode, item4Chart.Code)) {// 老消

			// Customer card: first entry only, and two lines with no percentage line.
			lineColor = Color.parseColor("#36bc99");// 选中项的颜色
			data = item4Chart.Data.get(0);
			// 设置背景色
			chartView.contentLayout.setBackgroundResource(R.color.defaultGreen);
			sb.append("今日").append(TextUtils.isEmpty(data.ReportItemName) ? "汇报项" : data.ReportItemName)
					.append(": ").append(data.CurDayValue <= 0 ? data.CurDayValue : data.CurDayValue).append(TextUtils.isEmpty(data.Unit) ? "" : data.Unit).append("\n");
			sb.append("本月").append(TextUtils.isEmpty(data.ReportItemName) ? "汇报项" : data.ReportItemName)
					.append(": ").append(data.CurMonthValue <= 0 ? data.CurMonthValue : data.CurMonthValue).append(TextUtils.isEmpty(data.Unit) ? "" : data.Unit);
		} else if (TextUtils.equals(purchaseCode, item4Chart.Code)) {// 采购

			lineColor = Color.parseColor("#ffb359");// 选中项的颜色
			data = item4Chart.Data.get(0);
			// Same month-to-target ratio as the business card, shown under the purchase-share
			// label.
			String purcaseText = formatPercent(2, data.CurMonthValue, data.TargetValue);
			// 设置背景色
			chartView.contentLayout.setBackgroundResource(R.color.defaultYellow);
			sb.append("今日").append(TextUtils.isEmpty(data.ReportItemName) ? "汇报项" : data.ReportItemName)
					.append(": ").append(data.CurDayValue <= 0 ? data.CurDayValue : data.CurDayValue).append(TextUtils.isEmpty(data.Unit) ? "" : data.Unit).append("\n");
			sb.append("本月").append(TextUtils.isEmpty(data.ReportItemName) ? "汇报项" : data.ReportItemName)
					.append(": ").append(data.CurMonthValue <= 0 ? data.CurMonthValue : data.CurMonthValue).append(TextUtils.isEmpty(data.Unit) ? "" : data.Unit).append("\n");
			sb.append("今日采购占比: ").append(purcaseText);
		} else if (TextUtils.equals(energyCode, item4Chart.Code)) {//能耗
			// Energy card: the text lists every entry, and the plotted entry is the one at
			// chartPosition.
			lineColor = Color.parseColor("#2eb3e8");// 选中项的颜色
			Item4Chart.Chart data1 = null;
			Item4Chart.Chart data2 = null;
			Item4Chart.Chart data3 = null;
			LogUtil.log("showType4Energy                           " +chartPosition);
			// Data is known to be non-empty here. With one entry and Center or Right selected,
			// data ends up null, and the card shows the not-enabled state below. With more than
			// three entries, only the first three can be plotted.
			if (item4Chart.Data.size() == 1) {
				data1 = item4Chart.Data.get(0);
			} else if (item4Chart.Data.size() == 2) {
				data1 = item4Chart.Data.get(0);
				data2 = item4Chart.Data.get(1);
			} else {
				data1 = item4Chart.Data.get(0);
				data2 = item4Chart.Data.get(1);
				data3 = item4Chart.Data.get(2);
			}
			if (chartPosition == ChartPosition.Left) {
				data = data1;
			} else if (chartPosition == ChartPosition.Center) {
				data = data2;
			} else {
				data = data3;
			}

			// 设置背景色
			chartView.contentLayout.setBackgroundResource(R.color.defaultBlue);
			// Writes one line per entry, with today's and this month's values on the same line. No
			// newline follows the last entry.
			for (int i = 0; i < item4Chart.Data.size(); i++) {
				Item4Chart.Chart chart = item4Chart.Data.get(i);
				sb.append("今日").append(TextUtils.isEmpty(chart.ReportItemName) ? "汇报项" : chart.ReportItemName).append(" : ").append(chart.CurDayValue <= 0 ? chart.CurDayValue : chart.CurDayValue)
						.append(chart.Unit).append("   本月").append(chart.ReportItemName).append(": ").append(chart.CurMonthValue <= 0 ? chart.CurMonthValue : chart.CurMonthValue)
						.append(TextUtils.isEmpty(chart.Unit) ? "" : chart.Unit);
				if (i != item4Chart.Data.size() - 1) {
					sb.append("\n");
				}
			}
		} else {
			// Any other code uses the entry picked in the switch dialog. For example, if index 2
			// was picked on a card with three entries and this card has two, entry 0 is plotted.
			lineColor = Color.parseColor("#f96268");// 选中项的颜色
			if (selectedChartIndex < item4Chart.Data.size()) {
				data = item4Chart.Data.get(selectedChartIndex);
			} else {
				data = item4Chart.Data.get(0);
			}
			// 设置背景色
			chartView.contentLayout.setBackgroundResource(R.color.defaultRed);
			// In this branch only, values of zero or less are shown as the text "0".
			sb.append("今日").append(TextUtils.isEmpty(data.ReportItemName) ? "汇报项" : data.ReportItemName)
					.append(": ").append(data.CurDayValue <= 0 ? "0" : data.CurDayValue).append(TextUtils.isEmpty(data.Unit) ? "" : data.Unit).append("\n");
			sb.append("本月").append(TextUtils.isEmpty(data.ReportItemName) ? "汇报项" : data.ReportItemName)
					.append(": ").append(data.CurMonthValue <= 0 ? "0" : data.CurMonthValue).append(TextUtils.isEmpty(data.Unit) ? "" : data.Unit);

		}
		chartView.contentView.setText(sb);// 设置文本

		// data can be null only in the energy branch, when chartPosition points past the end of
		// the list.
		if (data != null) {

			// Painter for the selected point or column: white, with the card's accent colour.
			ChartData selectedPainter = new ChartData(activityContext, Color.WHITE, lineColor);

			// The range starts at 0..1 and is then widened by each value, so an empty or all-zero
			// series still gets a non-zero span and min never rises above 0. For example, values
			// 3, 8 and -2 give min -2 and max 8 before AmountFormatter rounds them.
			float min = 0;
			float max = 1;

			List<Item4Chart.Value4Chart> turnoverItems = data.TurnoverItems;

			if (turnoverItems != null) {
				for (Item4Chart.Value4Chart valueItem : turnoverItems) {
					float value = valueItem.Value;
					max = max > value ? max : value;
					min = min < value ? min : value;
				}
			}

			// yRange[0] becomes the axis minimum and yRange[1] the maximum, as read by both chart
			// adapters.
			float[] yRange = AmountFormatter.getYAxisRange(min, max);

			// Only one of the two charts is visible at a time. The adapter is rebuilt on each bind
			// so it captures this entry and this range.
			if (data.ReportCode == 0) {

				chartView.lineChart.setVisibility(View.VISIBLE);
				chartView.lineChart.setSelectedPainter(selectedPainter);
				chartView.columnChart.setVisibility(View.GONE);
				LineChartAdapter adapter = new LineChartAdapter(data, yRange);

				chartView.lineChart.setAdapter(adapter);

				// The style object is shared by every card. Its decimal count is set from this
				// card's max just before setStyle applies it.
				International4LineChart lineChartStyle = getLineChartStyle();

				lineChartStyle.setDecimalCount(AmountFormatter.getDecimalCount(max));
				chartView.lineChart.setStyle(lineChartStyle);

			} else {

				chartView.columnChart.setVisibility(View.VISIBLE);
				chartView.columnChart.setSelectedPainter(selectedPainter);
				chartView.lineChart.setVisibility(View.GONE);
				ColumnChartAdapter adapter = new ColumnChartAdapter(data, yRange);
				chartView.columnChart.setAdapter(adapter);
				International4ColumnChart columnChartStyle = getColumnChartStyle();
				columnChartStyle.setDecimalCount(AmountFormatter.getDecimalCount(max));
				chartView.columnChart.setStyle(columnChartStyle);
			}

			chartView.noDataView.setVisibility(View.GONE);

		} else {
			// Not-enabled state. The transparent background lets the card colour show behind the
			// message.
			chartView.noDataView.showContent(0, "暂未启用");
			chartView.noDataView.setVisibility(View.VISIBLE);
			chartView.lineChart.setVisibility(View.GONE);
			chartView.columnChart.setVisibility(View.GONE);
			chartView.noDataView.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

	/**
	 * Feeds one Chart's TurnoverItems to the column chart as a single group with five y-axis
	 * values. x labels are shown as MM-dd, and the y range is the one computed in bindChartView.
	 */
	private class ColumnChartAdapter extends ColumnData {
		private final Item4Chart.Chart chart;
		private float[] yRange;

		public ColumnChartAdapter(Item4Chart.Chart chart, float[] yRange) {
			this.chart = chart;
			this.yRange = yRange;
		}

		@Override
		public String getXAxisText(int x) {
			// Names are expected to be yyyy-MM-dd. formatToMonthDay returns any other text
			// unchanged.
			return formatToMonthDay(chart.TurnoverItems.get(x).Name);
		}

		@Override
		public float getValue(int x, int index) {
			// The item is read by the index argument; x is not used.
			return chart.TurnoverItems.get(index).Value;
		}

		@Override
		public int getXAxisTextCount() {
			return chart.TurnoverItems.size();
		}

		@Override
		public int getMaxPageCount() {
			return 7;
		}

		@Override
		public int getColumnColor(int x, int index) {
			// Normal columns are semi-transparent white and the selected column is solid white,
			// over the card's coloured background.
			return Color.parseColor("#aaffffff");
		}

		@Override
		public int getSelectedColumnColor(int x, int index) {
			return Color.WHITE;
		}

		@Override
		public String getGroupName(int index) {
			return "";
		}

		@Override
		public String getChartName() {
			// No chart name, no group name and no indicators are supplied for the single series.
			return null;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public float getYAxisMinValue() {
			return yRange[0];
		}

		@Override
		public int getYAxisValueCount() {
			return 5;
		}

		@Override
		public float getYAxisMaxValue() {
			return yRange[1];
		}

		@Override
		public String getValueUnit() {
			return chart.Unit;
		}

		@Override
		public List<ChartIndicator> getChartIndicators() {
			return null;
		}

	}

	/**
	 * Line-chart counterpart of ColumnChartAdapter, over the same TurnoverItems and y range. It
	 * adds round point labels and a white line with normal points.
	 */
	private class LineChartAdapter extends LineData {
		private final Item4Chart.Chart chart;
		private float[] yRange;

		public LineChartAdapter(Item4Chart.Chart chart, float[] yRange) {
			this.chart = chart;
			this.yRange = yRange;
		}

		@Override
		public String getXAxisText(int x) {
			// Same x-label conversion as the column adapter.
			return formatToMonthDay(chart.TurnoverItems.get(x).Name);
		}

		@Override
		public float getValue(int x, int index) {
			// Reads the item by the index argument; x is ignored.
			return chart.TurnoverItems.get(index).Value;
		}

		@Override
		public int getXAxisTextCount() {
			return chart.TurnoverItems.size();
		}

		@Override
		public int getMaxPageCount() {
			return 7;
		}

		@Override
		public LabelSet getPointLabel(int index) {
			return LabelSet.ROUND;
		}

		@Override
		public int getLineColor(int x) {
			return Color.WHITE;
		}

		@Override
		public PointStyle getLineStyle(int x) {
			return PointStyle.NORMAL;
		}

		@Override
		public String getGroupName(int index) {
			return "";
		}

		@Override
		public String getChartName() {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public float getYAxisMinValue() {
			return yRange[0];
		}

		@Override
		public int getYAxisValueCount() {
			return 5;
		}

		@Override
		public float getYAxisMaxValue() {
			return yRange[1];
		}

		@Override
		public String getValueUnit() {
			return chart.Unit;
		}

		@Override
		public List<ChartIndicator> getChartIndicators() {
			return null;
		}

	}

	/***
	 * 显示模块列表
	 *
	 * @param type     0日，1月
	 */
	private void setModules(int type, List<Item4ModuleList> itemList) {
		// type 0 targets the day list and any other value the month list. A null itemList leaves
		// the list empty. The expanded set is cleared, so every module starts collapsed after a
		// reload.
		if (type == 0) {
			// The sets are recreated if null, so the clear calls below never fail.
			if (expandedDaySet == null) {
				expandedDaySet = new HashSet<String>();
			}
			if (allDayIds == null) {
				allDayIds = new HashSet<String>();
			}
			expandedDaySet.clear();
			allDayIds.clear();

			dayModules.clear();
			if (itemList != null) {
				dayModules.addAll(itemList);
			}
			// Only modules with report items are counted, because the rest show no arrow and can
			// never be expanded. This keeps the size check behind the toggle-all label correct.
			for (Item4ModuleList item4ModuleList : dayModules) {
				if (item4ModuleList.ReportItems != null && item4ModuleList.ReportItems.size() > 0) {
					allDayIds.add(item4ModuleList.Id);
				}
			}
		} else {
			if (expandedMonthSet == null) {
				expandedMonthSet = new HashSet<String>();
			}
			if (allMonthIds == null) {
				allMonthIds = new HashSet<String>();
			}
			expandedMonthSet.clear();
			allMonthIds.clear();

			monthModules.clear();
			if (itemList != null) {
				monthModules.addAll(itemList);
			}

			for (Item4ModuleList item4ModuleList : monthModules) {
				if (item4ModuleList.ReportItems != null && item4ModuleList.ReportItems.size() > 0) {
					allMonthIds.add(item4ModuleList.Id);
				}
			}
		}
		// The adapter is built on the first load of each list and only notified on later loads.
		refreshList(type);
	}

	/**
	 * Creates the list adapter once and notifies it after that. toggleAllView is shared by both
	 * pages, so its label is updated only when this list's page is the current one.
	 */
	private void refreshList(int type) {
		if (type == 0) {

			if (dayAdapter == null) {
				dayAdapter = new ModuleListAdapter(0, dayModules);
				dayListView.setAdapter(dayAdapter);
			} else {
				dayAdapter.notifyDataSetChanged();
			}
			if (dataPager.getCurrentItem() == 0) {
				if (expandedDaySet.size() == allDayIds.size()) {
					toggleAllView.setText("全部收起");
				} else {
					toggleAllView.setText("全部展开");
				}
			}

			toggleAllView.setVisibility(dayModules.isEmpty() ? View.GONE : View.VISIBLE);
			// Shows the empty-state text over the list when there are no modules.
			dayNoDataView.showIf(dayModules.isEmpty(), 0, "暂无数据", null);
		} else {
			if (monthAdapter == null) {
				monthAdapter = new ModuleListAdapter(1, monthModules);
				monthListView.setAdapter(monthAdapter);
			} else {
				monthAdapter.notifyDataSetChanged();
			}
			if (dataPager.getCurrentItem() == 1) {
				if (expandedMonthSet.size() == allMonthIds.size()) {
					toggleAllView.setText("全部收起");
				} else {
					toggleAllView.setText("全部展开");
				}
			}

			toggleAllView.setVisibility(monthModules.isEmpty() ? View.GONE : View.VISIBLE);
			monthNoDataView.showIf(monthModules.isEmpty(), 0, "暂无数据", null);
		}
	}

	/**
	 * Binds one module row for the day list (viewType 0) or the month list (viewType 1). Each row
	 * holds a nested list of report details that expands and collapses according to the expanded
	 * set for its list.
	 */
	private class ModuleListAdapter extends CommonAdapter<Item4ModuleList> {
		private int viewType;

		public ModuleListAdapter(int viewType, List<Item4ModuleList> list) {
			super(activityContext, true, list, R.layout.report_item_daily_report_module_list);
			this.viewType = viewType;
		}

		@Override
		public void bindData(ViewHolder holder, Item4ModuleList item, int position) {
			bindModuleItem(holder, item, position);
		}

		public void bindModuleItem(ViewHolder holder, Item4ModuleList item, int position) {
			ImageView iconView = (ImageView) holder.getView(R.id.iv_icon);
			TextView nameView = (TextView) holder.getView(R.id.tv_name);
			ImageView eyeView = (ImageView) holder.getView(R.id.iv_eye);
			TextView countView = (TextView) holder.getView(R.id.tv_using_or_count);
			ImageView arrowView = (ImageView) holder.getView(R.id.iv_aim);
			View lineView = holder.getView(R.id.line);
			ScrollListView listView = (ScrollListView) holder.getView(R.id.listView);

			// The case labels match the four code constants. Because this is a switch on a String,
			// a null Code throws NullPointerException.
			switch (item.Code) {
			case "RB01":
				iconView.setImageResource(R.drawable.report_icon_yingye);
				break;
			case "RB02":
				iconView.setImageResource(R.drawable.report_icon_laoxiao);
				break;
			case "RB03":
				iconView.setImageResource(R.drawable.report_icon_caigou);
				break;
			case "RB04":
				iconView.setImageResource(R.drawable.report_icon_nenghao);
				break;
			default:
				iconView.setImageResource(R.drawable.report_icon_default_red);
				break;
			}

			nameView.setText(item.Name);
			// The eye button appears only in the day list. It opens the module detail screen with
			// the module id, currentDate and the demo flags.
			if (viewType == 0) {
				eyeView.setVisibility(View.VISIBLE);
			} else {
				eyeView.setVisibility(View.GONE);
			}
			eyeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activityContext, DailyReportDetail4SimpleStoreActivity.class);
					intent.putExtra("title", item.Name);
					intent.putExtra("dailyReportId", item.Id);
					intent.putExtra("selectDay", currentDate);
					intent.putExtra("storeId", AppContext.getInstance().getUser().TenantId);
					intent.putExtra("isExperience", experienceMode);
					intent.putExtra("fromNoDataActivity", fromNoDataActivity);
					jumpToActivity(intent);
				}
			});

			List<CheckReportDetail> reportDetailList = item.ReportItems;

			// Shows the number of detail items followed by a suffix, or nothing when there are
			// none.
			countView.setText((reportDetailList == null || reportDetailList.isEmpty()) ? "" : (reportDetailList
					.size() + "项"));

			if (reportDetailList != null && !reportDetailList.isEmpty()) {
				arrowView.setVisibility(View.VISIBLE);
				// The nested adapter is recreated on every bind, so the detail rows always reflect
				// this module's current ReportItems.
				listView.setAdapter(new CommonAdapter<CheckReportDetail>(activityContext, true, reportDetailList,
						R.layout.report_item_module_list_item) {

					@Override
					public void bindData(ViewHolder detailHolder, CheckReportDetail detail, final int detailPosition) {
						TextView nameView = (TextView) detailHolder.getView(R.id.tv_name);
						TextView contentView = (TextView) detailHolder.getView(R.id.tv_content);
						ImageView iconView = (ImageView) detailHolder.getView(R.id.iv_tip);
						TextView infoView = (TextView) detailHolder.getView(R.id.tv_info);

						nameView.setText(detail.Name + " :");
						// The info button appears only for ValueType 1. It opens the week
						// comparison screen with the tapped row's position and the module's full
						// ReportItems list.
						infoView.setVisibility(detail.ValueType == 1 ? View.VISIBLE : View.GONE);
						infoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, DailyReportCompareWithWeekActivity.class);
								intent.putExtra("position", detailPosition);
								intent.putExtra("timeString", currentDate);
								intent.putExtra("storeId", AppContext.getInstance().getUser().TenantId);
								intent.putExtra("reportItems", item.ReportItems);
								intent.putExtra("isExperience", experienceMode);
								intent.putExtra("fromNoDataActivity", fromNoDataActivity);
								jumpToActivity(intent);
							}
						});
						SpannableStringBuilder ssb = new SpannableStringBuilder();
						// Abnormal rows show the mask text between two marks. For example, mask
						// "abc" gives "!abc!" of length 5: the span [0,1) and the span [4,5) are
						// amber, and [1,4) is gray. An empty mask gives "!!" with an empty gray
						// span.
						if (detail.Abnormal) {
							ssb.append("!")
									.append(TextUtils.isEmpty(detail.MaskText) ? "" : detail.MaskText)
									.append("!");
							ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffb359"));
							ForegroundColorSpan centerSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
							ForegroundColorSpan endSpan = new ForegroundColorSpan(Color.parseColor("#ffb359"));

							ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.setSpan(centerSpan, 1, ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.setSpan(endSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						} else if (detail.ValueType == 1) {
							ssb.append(TextUtils.isEmpty(detail.Value) ? "" : detail.Value);
							int color = Color.parseColor("#333333");
							ForegroundColorSpan span = new ForegroundColorSpan(color);
							ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							if (TextUtils.equals("未填报", detail.Value)) {
								contentView.setCompoundDrawables(null, null, null, null);
							} else {
								contentView.setCompoundDrawables(null, null, getArrowDrawable(detail.Up), null);
							}
						} else {
							ssb.append(TextUtils.isEmpty(detail.Value) ? "" : detail.Value);
							contentView.setCompoundDrawables(null, null, null, null);
						}

						// The hint icon appears only in the month list and only when HitDesc has
						// text. Tapping it shows HitDesc in a dialog.
						if (viewType == 1 && !TextUtils.isEmpty(detail.HitDesc)) {
							iconView.setVisibility(View.VISIBLE);
							iconView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v2) {
									DialogUtil.builder(activityContext).setTitle("提示")
											.setMessage(detail.HitDesc).setPositiveButton("我知道了", null).show();
								}
							});
						} else {
							iconView.setVisibility(View.GONE);
						}

						contentView.setText(ssb);
					}
				});

				// The detail list, its divider and the arrow image follow membership in this
				// list's expanded set.
				if (viewType == 0) {
					if (expandedDaySet.contains(item.Id)) {
						listView.setVisibility(View.VISIBLE);
						lineView.setVisibility(View.VISIBLE);
						arrowView.setImageResource(R.drawable.icon_shrink);
					} else {
						listView.setVisibility(View.GONE);
						lineView.setVisibility(View.GONE);
						arrowView.setImageResource(R.drawable.icon_spread);
					}
				} else {
					if (expandedMonthSet.contains(item.Id)) {
						listView.setVisibility(View.VISIBLE);
						lineView.setVisibility(View.VISIBLE);
						arrowView.setImageResource(R.drawable.icon_shrink);
					} else {
						listView.setVisibility(View.GONE);
						lineView.setVisibility(View.GONE);
						arrowView.setImageResource(R.drawable.icon_spread);
					}
				}

				// Flips this module's membership and updates the shared label.
				// notifyDataSetChanged then rebinds every row so their visibility matches the set.
				arrowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewType == 0) {
							if (expandedDaySet.contains(item.Id)) {
								expandedDaySet.remove(item.Id);
							} else {
								expandedDaySet.add(item.Id);
							}
							if (expandedDaySet.size() == allDayIds.size()) {
								toggleAllView.setText("全部收起");
							} else {
								toggleAllView.setText("全部展开");
							}
						} else {
							if (expandedMonthSet.contains(item.Id)) {
								expandedMonthSet.remove(item.Id);
							} else {
								expandedMonthSet.add(item.Id);
							}
							if (expandedMonthSet.size() == allMonthIds.size()) {
								toggleAllView.setText("全部收起");
							} else {
								toggleAllView.setText("全部展开");
							}
						}
						notifyDataSetChanged();
					}
				});
			} else {
				// Modules without details hide the arrow, so they can only be changed through
				// toggle-all. allDayIds and allMonthIds leave them out as well.
				listView.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
				arrowView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Up value -1 gives the down icon and 1 the up icon; 0 and any other value give the right
	 * icon. Each icon is loaded once and given its intrinsic bounds, which setCompoundDrawables
	 * needs in order to draw it.
	 */
	private Drawable getArrowDrawable(int type) {
		Drawable drawable;
		if (type == -1) {
			if (downIcon == null) {
				downIcon = getResources().getDrawable(R.drawable.report_icon_down);
				downIcon.setBounds(0, 0, downIcon.getIntrinsicWidth(), downIcon.getIntrinsicHeight());
			}
			drawable = downIcon;
		} else if (type == 0) {
			if (rightIcon == null) {
				rightIcon = getResources().getDrawable(R.drawable.report_icon_right);
				rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
			}
			drawable = rightIcon;
		} else if (type == 1) {
			if (upIcon == null) {
				upIcon = getResources().getDrawable(R.drawable.report_icon_up);
				upIcon.setBounds(0, 0, upIcon.getIntrinsicWidth(), upIcon.getIntrinsicHeight());
			}
			drawable = upIcon;
		} else {
			if (rightIcon == null) {
				rightIcon = getResources().getDrawable(R.drawable.report_icon_right);
				rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
			}
			drawable = rightIcon;
		}
		return drawable;
	}

	private Bitmap getBackIcon() {
		// The decoded back icon is cached, so the repeated calls from applyChartStyle decode it
		// only once.
		if (backIconBitmap == null) {
			backIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_headbar_back);
		}
		return backIconBitmap;
	}

	private void loadDayReports(String currentDay, final int totalType) {
		// totalType 0 loads the day list and 1 the month list. IsDemo is sent only in experience
		// mode.
		RequestParams params = new RequestParams(AppContext.commonParams);
		if (experienceMode) {
			params.put("IsDemo", 1);
		}
		params.put("totalType", totalType);
		params.put("targetDate", currentDay);
		HttpHelper.request(this, "mDailyReport/GetSingleTenantDailyReportListByDate", params,
				new ListResponseHandler<Item4ModuleList>(Item4ModuleList.class, false) {

					@Override
					public void onError(HttpResponseHandler.ErrorType errorType, String error) {
						super.onError(errorType, error);
						// The retry handlers use currentDate at tap time, which may differ from
						// the date of the failed request.
						if (totalType == 0) {
							dayNoDataView.showError("数据加载失败", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadDayReports(currentDate, 0);
								}
							});
						} else {
							monthNoDataView.showError("数据加载失败", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadDayReports(currentDate, 1);
								}
							});
						}

					}

					@Override
					protected void handStart() {
						if (totalType == 0) {
							dayNoDataView.showLoading();
						} else {
							monthNoDataView.showLoading();
						}
					}

					@Override
					protected void handFinish() {
					}

					// setModules rebuilds the list and resets its expansion.
					@Override
					public void onSuccess(List<Item4ModuleList> itemList) {
						setModules(totalType, itemList);
					}

				});
	}

	private void loadTenantTotal(final boolean showLoading, final String currentDay) {
		DateUtils.parseDate(currentDay);
		// showLoading is false when a calendar date is picked, so the old cards stay visible until
		// the new data arrives.
		RequestParams params = new RequestParams(AppContext.commonParams);
		if (experienceMode) {
			params.put("IsDemo", 1);
		}
		params.put("targetDate", currentDay);
		HttpHelper.request(this, "mDailyReport/GetTenantTotalListByDate", params, new ListResponseHandler<Item4Chart>(
				Item4Chart.class, false) {

			@Override
			public void onError(HttpResponseHandler.ErrorType errorType, String error) {
				super.onError(errorType, error);
				// On failure the title returns to the default style and the chart area offers a
				// retry for the same day.
				applyChartStyle(null);
				chartNoDataView.showErrorRetry(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadTenantTotal(true, currentDay);
					}
				});
			}

			@Override
			protected void handStart() {
				if (showLoading) {
					chartNoDataView.showLoading();
				}
			}

			@Override
			protected void handFinish() {
			}

			@Override
			public void onSuccess(List<Item4Chart> itemList) {
				// An empty result resets the title style and shows the empty message, which
				// retries when tapped.
				setChartData(itemList);
				if (chartList.isEmpty()) {
					applyChartStyle(null);
				}
				chartNoDataView.showIf(chartList.isEmpty(), 0, "暂无日报数据", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadTenantTotal(true, currentDay);
					}
				});
			}
		});
	}

	/**
	 * Rebuilds the chart pager from scratch. The fresh adapter drops old recycled views, the
	 * Handler is replaced after its pending messages are cleared, and the start page is placed in
	 * the middle of the looping range.
	 */
	private void setChartData(List<Item4Chart> data) {
		chartList.clear();
		if (data != null) {
			chartList.addAll(data);
		}
		chartAdapter = new ChartPagerAdapter();

		// Clears the old Handler's messages so that two timers never advance the same pager.
		if (autoScrollHandler != null) {
			autoScrollHandler.removeCallbacksAndMessages(null);
		}
		autoScrollHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Advances one page and reschedules itself. The wrap to 0 only happens when the
				// next page reaches the count. With a single page, 0 + 1 >= 1 sends it back to 0.
				if (msg.what == autoScrollWhat && chartList != null && !chartList.isEmpty()) {
					int position = chartPager.getCurrentItem() + 1;
					if (position >= chartPager.getAdapter().getCount()) {
						position = 0;
					}
					chartPager.setCurrentItem(position, true);
					autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollDelay);
				}
				return true;
			}
		});

		// Clears the earlier listeners so repeated loads do not stack up handlers, each pointing
		// at an old Handler.
		chartPager.clearOnPageChangeListeners();
		chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Restarts the delay on every page change, whether from a swipe or from the timer,
				// so each card stays the full delay.
				autoScrollHandler.removeMessages(autoScrollWhat);
				autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollDelay);
				// Uses the same modulo mapping as instantiateItem, so the title colour matches the
				// card that is showing.
				applyChartStyle(chartList.get(position % chartList.size()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		chartPager.setAdapter(chartAdapter);

		// With one card the pager cannot move, so the title style is applied directly here.
		if (chartList.size() == 1) {
			applyChartStyle(chartList.get(0));
		}

		// With four charts this starts at page 2000, where 2000 % 4 = 0 shows the first chart with
		// 2000 pages to its left. An empty list gives page 0.
		chartPager.setCurrentItem(chartList.size() * 500);
	}

	/**
	 * Colours the title bar and the status bar to match the shown card, and shows the control that
	 * fits its code: three radios for energy, the switch button for other codes with several
	 * entries. A null card resets to the default red with both controls hidden.
	 */
	private void applyChartStyle(Item4Chart item4Chart) {

		LogUtil.log("setTitleController");

		int titleBgImg;

		if (item4Chart == null) {
			resultTypeGroup.setVisibility(View.GONE);
			switchShowView.setVisibility(View.GONE);
			titleBgImg = R.color.defaultRed;
		} else {
			LogUtil.log("item4Chart                " + item4Chart.toString());

			if (TextUtils.equals(businessCode, item4Chart.Code)) {// 营业

				titleBgImg = R.color.defaultRed;
				resultTypeGroup.setVisibility(View.GONE);
				switchShowView.setVisibility(View.GONE);
			} else if (TextUtils.equals(customerCode, item4Chart.Code)) {// 老消
				titleBgImg = R.color.defaultGreen;
				resultTypeGroup.setVisibility(View.GONE);
				switchShowView.setVisibility(View.GONE);
			} else if (TextUtils.equals(purchaseCode, item4Chart.Code)) {// 采购
				titleBgImg = R.color.defaultYellow;
				resultTypeGroup.setVisibility(View.GONE);
				switchShowView.setVisibility(View.GONE);
			} else if (TextUtils.equals(energyCode, item4Chart.Code)) {// 能耗
				titleBgImg = R.color.defaultBlue;
				resultTypeGroup.setVisibility(View.VISIBLE);
				switchShowView.setVisibility(View.GONE);
				// This local variable hides the chartList field. It holds the energy entries that
				// become the radio labels.
				List<Item4Chart.Chart> chartList = item4Chart.Data;
				if (chartList.size() == 0) {
					resultTypeGroup.setVisibility(View.GONE);
				} else {
					resultTypeGroup.setVisibility(View.VISIBLE);
					// The weight sum sizes the group to the number of real entries, and unused
					// slots get placeholder text. Sizes above three leave the labels as they were.
					if (chartList.size() == 1) {
						leftRadio.setText(chartList.get(0).ReportItemShortName);
						resultTypeGroup.setWeightSum(1);
						centerRadio.setText("无");
						rightRadio.setText("无");
					} else if (chartList.size() == 2) {
						resultTypeGroup.setWeightSum(2);
						leftRadio.setText(chartList.get(0).ReportItemShortName);
						centerRadio.setText(chartList.get(1).ReportItemShortName);
						centerRadio.setBackgroundResource(R.drawable.report_rb_tab_right);
						rightRadio.setText("无");
					} else if (chartList.size() == 3) {
						resultTypeGroup.setWeightSum(3);
						leftRadio.setText(chartList.get(0).ReportItemShortName);
						centerRadio.setText(chartList.get(1).ReportItemShortName);
						rightRadio.setText(chartList.get(2).ReportItemShortName);
						centerRadio.setBackgroundResource(R.drawable.report_rb_tab_center);
					}
				}
			} else {
				// The lists are reused and refilled, so the switch dialog always lists the shown
				// card's entries.
				if (chartItems == null) {
					chartItems = new ArrayList<>();
				}
				if (reportItemNames == null) {
					reportItemNames = new ArrayList<>();
				}
				chartItems.clear();
				reportItemNames.clear();
				if (item4Chart.Data != null) {
					for (Item4Chart.Chart chart : item4Chart.Data) {
						chartItems.add(chart);
						reportItemNames.add(chart.ReportItemName);
					}
				}

				titleBgImg = R.color.defaultRed;
				resultTypeGroup.setVisibility(View.GONE);

				// The switch button appears only when there is more than one entry to switch
				// between.
				if (item4Chart.Data != null && item4Chart.Data.size() > 1) {
					switchShowView.setVisibility(View.VISIBLE);
				} else {
					switchShowView.setVisibility(View.GONE);
				}

			}
		}

		// Status bar colouring is applied only on Lollipop and later. Experience mode uses the
		// light status bar colour with dark icons in place of the card colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(experienceMode ? statusBarColor : getResources().getColor(titleBgImg));
			WindowUtil.setLightStatusBar(getWindow(), experienceMode);
		}

		titleLayout.setBackgroundResource(titleBgImg);
		backView.setTextColor(whiteColor);
		titleView.setTextColor(whiteColor);

		// 设置标题的返回键的左侧图标
		TintedIconDrawable iconDrawable = new TintedIconDrawable(getBackIcon());
		iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
		iconDrawable.setTintColor(whiteColor);
		backView.setCompoundDrawables(iconDrawable, null, null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity_daily_report_main);
		activityContext = this;

		whiteColor = getResources().getColor(R.color.white);
		redColor = getResources().getColor(R.color.defaultRed);
		bgColor = getResources().getColor(R.color.defaultBg_f6);
		lightGridColor = Color.parseColor("#f6f6f6");
		grayGridColor = Color.parseColor("#eeeeee");
		statusBarColor = Color.parseColor("#FFDFE0");

		// todayDate comes from the device clock, while the calendar's today button reads the
		// server time.
		todayDate = fullDateFormat.format(new Date());
		currentMonth = yearMonthFormat.format(new Date());
		selectedDate = getIntent().getStringExtra("selectDay");
		experienceMode = getIntent().getBooleanExtra("isExperience", false);
		fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);

		if (TextUtils.isEmpty(selectedDate)) {
			selectedDate = todayDate;
		}
		// Experience mode always shows a fixed demo date, whatever date the intent carried.
		if (experienceMode) {
			selectedDate = "2016-11-01";
		}

		currentDate = selectedDate;
		reportCodes.add(businessCode);// 营业
		reportCodes.add(customerCode);// 老消
		reportCodes.add(purchaseCode);// 采购
		reportCodes.add(energyCode);// 能耗

		bindViews();
		setupViews();

		// loadMonthReport is not called here; the calendar's onDateChanged callback requests month
		// marks when a month is shown.
		loadDayReports(currentDate, 0);
		loadDayReports(currentDate, 1);
		loadTenantTotal(true, currentDate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (autoScrollHandler != null) {
			autoScrollHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectedDate = intent.getStringExtra("selectDay");
		experienceMode = intent.getBooleanExtra("isExperience", false);
		fromNoDataActivity = intent.getBooleanExtra("fromNoDataActivity", false);
		if (experienceMode) {
			selectedDate = "2016-11-01";
			currentDate = selectedDate;
			experienceTitleLayout.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
				WindowUtil.setLightStatusBar(getWindow(), true);
			}
		} else {

			if (TextUtils.isEmpty(selectedDate)) {
				selectedDate = todayDate;
			}
			currentDate = selectedDate;
			experienceTitleLayout.setVisibility(View.GONE);
		}
		titleView.setText(DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "MM月dd日"));
		reportCache.clear();
		loadMonthReport(DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "yyyy-MM"));
		loadDayReports(currentDate, 0);
		loadDayReports(currentDate, 1);
		loadTenantTotal(true, currentDate);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (autoScrollHandler != null) {
			autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollDelay);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (autoScrollHandler != null) {
			autoScrollHandler.removeMessages(autoScrollWhat);
		}
	}

	/**
	 * Wires the title bar controls, the chart selectors, the day/month pager and the test and
	 * experience buttons. setupCalendar runs first because it creates reportCache and
	 * chooseLayout, which later listeners use.
	 */
	private void setupViews() {
		setupCalendar();

		applyChartStyle(null);

		titleView.setText(DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "MM月dd日"));
		Drawable rightTilteImg = getResources().getDrawable(R.drawable.commission_show);
		// 设置箭头图片的大小
		rightTilteImg.setBounds(0, 0, rightTilteImg.getMinimumWidth(), rightTilteImg.getMinimumHeight());
		// 设置图片到文字的右侧
		titleView.setCompoundDrawables(null, null, rightTilteImg, null);
		// Tapping the date title shows or hides the calendar panel.
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chooseLayout.getVisibility() == View.VISIBLE) {
					chooseLayout.setVisibility(View.GONE);
				} else {
					chooseLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Maps the checked radio to chartPosition and rebinds the visible cards, so the energy
		// card plots the chosen entry.
		resultTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				LogUtil.log("onCheckedChanged");
				if (checkedId == R.id.rb_left) {
					chartPosition = ChartPosition.Left;
				} else if (checkedId == R.id.rb_center) {
					chartPosition = ChartPosition.Center;
				} else if (checkedId == R.id.rb_right) {
					chartPosition = ChartPosition.Right;
				}
				chartAdapter.refreshActiveCharts();
			}
		});

		// Shows a chooser of the current card's report items. Auto-scroll is paused while the
		// chooser is open and resumed from the dismiss listener, whether the user picks an item,
		// commits or cancels.
		switchShowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (reportItemNames == null || reportItemNames.isEmpty()) {
					ToastUtil.show("暂无可展示的汇报项");
					return;
				}
				if (autoScrollHandler != null) {
					autoScrollHandler.removeMessages(autoScrollWhat);
				}
				View popupView = LayoutInflater.from(activityContext).inflate(
						R.layout.report_dialog_report_type_choose, null);
				final AlertDialog dialog = DialogUtil.builder(activityContext).setView(popupView)
						.create();
				ListView listView = (ListView) popupView.findViewById(R.id.dialog_listview);
				TextView commitView = (TextView) popupView.findViewById(R.id.tv_commit);
				listView.setAdapter(new CommonAdapter<String>(activityContext, reportItemNames,
						R.layout.report_item_daily_report_type_choose) {

					@Override
					public void bindData(ViewHolder holder, String item, int position) {
						holder.setText(R.id.tv_dialog_type_name, item);
					}
				});
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The picked index applies to every card with a code outside the four
						// constants. It is not reset on a date change.
						selectedChartIndex = position;
						chartAdapter.refreshActiveCharts();
						dialog.dismiss();
					}
				});
				commitView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (autoScrollHandler != null) {
							autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollDelay);
						}
					}
				});
				dialog.show();
			}
		});
		chartPager = (ViewPager) findViewById(R.id.viewPager);
		chartNoDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData4Chart);
		dataPager = (ViewPager) findViewById(R.id.viewPager4Data);
		dayMonthGroup = (RadioGroup) findViewById(R.id.rg);
		// The radio group drives the data pager, and the pager's listener below updates the radios
		// in turn. Checking the radio for the current page does not move the pager.
		dayMonthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				if (checkedId == R.id.rb_day) {
					dataPager.setCurrentItem(0, true);
				} else {
					dataPager.setCurrentItem(1, true);
				}
			}
		});
		dayRadio = (RadioButton) findViewById(R.id.rb_day);
		monthRadio = (RadioButton) findViewById(R.id.rb_month);
		toggleAllView = (TextView) findViewById(R.id.tv_switch);
		// Acts on the list of the current page. When every expandable module is open, all are
		// closed; otherwise all expandable ids are added. For example, with 1 of 2 open, tapping
		// opens both and the label switches to collapse-all.
		toggleAllView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LogUtil.log("monthShowSet.size()" + expandedMonthSet.size() + "        allMonthIdSet.size()"
						+ allMonthIds.size());
				LogUtil.log("dayShowSet.size()" + expandedDaySet.size() + "        allDayIdSet.size()"
						+ allDayIds.size());
				if (dataPager.getCurrentItem() == 0) {
					if (expandedDaySet.size() == allDayIds.size()) {
						toggleAllView.setText("全部展开");
						expandedDaySet.clear();
					} else {
						toggleAllView.setText("全部收起");
						expandedDaySet.addAll(allDayIds);
					}
					if (dayAdapter != null) {
						dayAdapter.notifyDataSetChanged();
					}
				} else {
					if (expandedMonthSet.size() == allMonthIds.size()) {
						toggleAllView.setText("全部展开");
						expandedMonthSet.clear();
					} else {
						toggleAllView.setText("全部收起");
						expandedMonthSet.addAll(allMonthIds);
					}
					if (monthAdapter != null) {
						monthAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Each page is inflated once and reused by the pager adapter below, so the list views and
		// no-data views stay the same objects.
		View dayPopupView = LayoutInflater.from(activityContext).inflate(
				R.layout.single_view_for_scroll_listview_with_empty, dataPager, false);
		dayListView = (ScrollListView) dayPopupView.findViewById(R.id.listView);
		dayNoDataView = (SimpleNoDataView) dayPopupView.findViewById(R.id.simpleNoData);
		dayListView.setDividerHeight(0);

		View monthPopupView = LayoutInflater.from(activityContext).inflate(
				R.layout.single_view_for_scroll_listview_with_empty, dataPager, false);
		monthNoDataView = (SimpleNoDataView) monthPopupView.findViewById(R.id.simpleNoData);
		monthListView = (ScrollListView) monthPopupView.findViewById(R.id.listView);
		monthListView.setDividerHeight(0);

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// Exactly two pages: index 0 is the day list and index 1 the month list.
				return 2;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = null;
				if (position == 0) {
					container.addView(dayPopupView);
					view = dayPopupView;
				} else {
					container.addView(monthPopupView);
					view = monthPopupView;
				}
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeViewAt(position);
			}
		};

		dataPager.setAdapter(pagerAdapter);

		dataPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					dayRadio.setChecked(true);
					monthRadio.setChecked(false);
					if (dayModules.isEmpty()) {
						toggleAllView.setVisibility(View.GONE);
					} else {
						toggleAllView.setVisibility(View.VISIBLE);
						if (expandedDaySet.size() == allDayIds.size()) {
							toggleAllView.setText("全部收起");
						} else {
							toggleAllView.setText("全部展开");
						}
					}
				} else {
					dayRadio.setChecked(false);
					monthRadio.setChecked(true);
					if (monthModules.isEmpty()) {
						toggleAllView.setVisibility(View.GONE);
					} else {
						toggleAllView.setVisibility(View.VISIBLE);
						if (expandedMonthSet.size() == allMonthIds.size()) {
							toggleAllView.setText("全部收起");
						} else {
							toggleAllView.setText("全部展开");
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		Button test = (Button) findViewById(R.id.button);
		Button experience = (Button) findViewById(R.id.experience_center);
		// Opens the monthly comparison for the month of currentDate, passing on the demo flags.
		test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activityContext, DailyReportCompareActivity.class);
				intent.putExtra("month", DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "yyyy-MM"));
				intent.putExtra("isExperience", experienceMode);
				intent.putExtra("fromNoDataActivity", fromNoDataActivity);
				jumpToActivity(intent);
			}
		});
		// Turns on experience mode in place. It switches to the demo date, recolours the status
		// bar, clears the cache and reloads all four data sources with IsDemo set.
		experience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				experienceMode = true;
				selectedDate = "2016-11-01";
				currentDate = selectedDate;
				experienceTitleLayout.setVisibility(View.VISIBLE);
				titleView.setText(DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "MM月dd日"));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
					WindowUtil.setLightStatusBar(getWindow(), true);
				}
				reportCache.clear();
				loadMonthReport(DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "yyyy-MM"));
				loadDayReports(currentDate, 0);
				loadDayReports(currentDate, 1);
				loadTenantTotal(true, currentDate);
			}
		});
	}

	/**
	 * Binds the title bar views and wires back and exit. The banner's visibility depends on
	 * experienceMode having been read from the intent already.
	 */
	private void bindViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		backView = (TextView) findViewById(R.id.tv_back);
		titleView = (TextView) findViewById(R.id.tv_title);

		resultTypeGroup = (RadioGroup) findViewById(R.id.rg_res);
		leftRadio = (RadioButton) findViewById(R.id.rb_left);
		centerRadio = (RadioButton) findViewById(R.id.rb_center);
		rightRadio = (RadioButton) findViewById(R.id.rb_right);
		switchShowView = (TextView) findViewById(R.id.tv_switch_show);
		experienceTitleLayout = (LinearLayout) findViewById(R.id.ll_experience_title);
		experienceExitView = (TextView) findViewById(R.id.experience_exit);

		if (experienceMode) {
			experienceTitleLayout.setVisibility(View.VISIBLE);
		} else {
			experienceTitleLayout.setVisibility(View.GONE);
		}

		titleView.setText("每日一报");

		// In experience mode, back leaves the screen if it was opened from the no-data screen;
		// otherwise it returns to today's real data. Outside experience mode it simply closes.
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (experienceMode) {
					if (fromNoDataActivity) {
						destroyCurrentActivity();
					} else {
						experienceMode = false;
						selectedDate = todayDate;
						currentDate = selectedDate;
						experienceTitleLayout.setVisibility(View.GONE);
						titleView.setText(DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "MM月dd日"));
						reportCache.clear();
						loadMonthReport(DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "yyyy-MM"));
						loadDayReports(currentDate, 0);
						loadDayReports(currentDate, 1);
						loadTenantTotal(true, currentDate);
					}
				} else {
					destroyCurrentActivity();
				}
			}
		});

		dataViewLayout = (LinearLayout) findViewById(R.id.ll_dataView);

		// Same exit rule as the back button, applied to the banner's exit control.
		experienceExitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fromNoDataActivity) {
					destroyCurrentActivity();
				} else {
					experienceMode = false;
					selectedDate = todayDate;
					currentDate = selectedDate;
					experienceTitleLayout.setVisibility(View.GONE);
					titleView.setText(DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "MM月dd日"));
					reportCache.clear();
					loadMonthReport(DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "yyyy-MM"));
					loadDayReports(currentDate, 0);
					loadDayReports(currentDate, 1);
					loadTenantTotal(true, currentDate);
				}
			}
		});
	}

	/**
	 * Sets up the drop-down calendar. It creates reportCache, builds density-scaled paints, wires
	 * the previous, next and today buttons, draws each day with its report mark, and connects date
	 * selection to the data requests.
	 */
	private void setupCalendar() {
		reportCache = new HashMap<>();

		// 12 dp radius; each cell's day number is centred in a band 2 × radius high at the top of
		// the cell.
		final float choiceRadius = 12 * AppContext.getInstance().getDensity();
		final int outerTextSize = 18;
		final int selectedOuterColor = getResources().getColor(R.color.defaultBlue);
		final int innerTextSize = 10;
		final int titleTextSize = 17;

		final Paint outerPaint = new Paint();
		outerPaint.setTextSize(outerTextSize * AppContext.getInstance().getDensity());
		outerPaint.setAntiAlias(true);

		final Paint selectedOuterPaint = new Paint();
		selectedOuterPaint.setTextSize(outerTextSize * AppContext.getInstance().getDensity());
		selectedOuterPaint.setAntiAlias(true);
		selectedOuterPaint.setColor(selectedOuterColor);

		final Paint titlePaint = new Paint();
		titlePaint.setTextSize(titleTextSize * AppContext.getInstance().getDensity());
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(Color.BLACK);

		final Paint titleBackgroundPaint = new Paint();
		titleBackgroundPaint.setColor(Color.WHITE);

		final Paint weekBackgroundPaint = new Paint();
		weekBackgroundPaint.setColor(Color.parseColor("#fafafa"));

		final Paint linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#dddddd"));
		linePaint.setStrokeWidth(2);
		linePaint.setStyle(Paint.Style.FILL);

		final Paint innerPaint = new Paint();
		innerPaint.setTextSize(innerTextSize * AppContext.getInstance().getDensity());
		innerPaint.setAntiAlias(true);

		chooseLayout = (LinearLayout) findViewById(R.id.ll_choose);
		// 遮罩
		findViewById(R.id.spacer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseLayout.setVisibility(View.GONE);
			}
		});

		TextView lastButton = (TextView) findViewById(R.id.lastView);
		TintedIconDrawable lastIconDrawable = new TintedIconDrawable(getLeftArrowBitmap());
		lastIconDrawable.setBounds(0, 0, lastIconDrawable.getIntrinsicWidth(), lastIconDrawable.getIntrinsicHeight());
		lastIconDrawable.setTintColor(redColor);
		lastButton.setCompoundDrawables(lastIconDrawable, null, null, null);

		TextView currentButton = (TextView) findViewById(R.id.todayView);

		TextView nextButton = (TextView) findViewById(R.id.nextView);

		TintedIconDrawable nextIconDrawable = new TintedIconDrawable(getRightArrowBitmap());
		nextIconDrawable.setBounds(0, 0, nextIconDrawable.getIntrinsicWidth(), nextIconDrawable.getIntrinsicHeight());
		nextIconDrawable.setTintColor(redColor);
		nextButton.setCompoundDrawables(null, null, nextIconDrawable, null);

		calendarFragment = ((CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment));

		lastButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarFragment.scrollToPrevious();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarFragment.scrollToNext();
			}
		});
		currentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps the calendar to the server's current day. selectedDate takes the device's
				// todayDate so it is highlighted.
				long currentTimeMillis = AppSession.getInstance().getServerTime();
				Calendar instance = Calendar.getInstance();
				instance.setTimeInMillis(currentTimeMillis);
				selectedDate = todayDate;
				calendarFragment.setDate(instance);
			}
		});

		final Paint bgPainter = new Paint();
		bgPainter.setAntiAlias(true);
		bgPainter.setColor(selectedOuterColor);
		bgPainter.setStyle(Paint.Style.FILL);
		bgPainter.setStrokeWidth(2 * AppContext.getInstance().getDensity());

		calendarFragment = ((CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment));

		calendarFragment.setDecorator(new CalendarFragment.DayDecorator() {

			@Override
			public boolean onDrawDay(Canvas canvas, Calendar date, RectF rect, boolean enabled, boolean today) {
				canvas.drawRect(rect, titleBackgroundPaint);

				String full = DateUtils.format(date.getTimeInMillis(), "yyyy-MM-dd");
				String monthDate = DateUtils.format(date.getTimeInMillis(), "yyyy-MM");
				int day = date.get(Calendar.DAY_OF_MONTH);

				Paint.FontMetrics fontMetrics = outerPaint.getFontMetrics();
				// Baseline that centres text in a box 2r high: (2r − (bottom − top)) / 2 − top.
				// With r = 36, top = −40 and bottom = 10 this gives (72 − 50) / 2 + 40 = 51.
				float baseLine = (choiceRadius * 2 - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

				String dayText = String.valueOf(day);
				// The selected day uses the accent colour, other enabled days dark gray, and
				// disabled days light gray.
				if (enabled) {
					if (full.equals(selectedDate)) {
						// 选中的日期
						outerPaint.setColor(Color.parseColor("#f96268"));
					} else {
						outerPaint.setColor(Color.parseColor("#333333"));
					}
				} else {
					// 不可选中的日期
					outerPaint.setColor(Color.parseColor("#999999"));
				}
				float textWidth = outerPaint.measureText(dayText);
				canvas.drawText(dayText, rect.left + (rect.width() - textWidth) / 2, rect.top + baseLine, outerPaint);

				// Marks come from the cache by month and then by day. Report 1 draws green text
				// under the number; 2 and any other value draw empty white text.
				Map<String, DailyReport4Month> map = reportCache.get(monthDate);
				if (map != null) {

					DailyReport4Month report4Month = map.get(full);
					if (report4Month != null) {

						String reportText = "";
						int reportColor = Color.parseColor("#ffffff");
						switch (report4Month.Report) {
						case 1:
							reportText = "已填报";
							reportColor = Color.parseColor("#36bc99");
							break;
						case 2:
							reportText = "";
							reportColor = Color.parseColor("#ffffff");
							break;
						}
						innerPaint.setColor(reportColor);
						float reportTextWidth = innerPaint.measureText(reportText);
						// The mark sits below the number band at cell top + 2r + 1.1 × text size.
						// The trailing term is always zero.
						canvas.drawText(
								reportText,
								rect.left + (rect.width() - reportTextWidth) / 2,
								(float) (rect.top + 2 * choiceRadius + innerPaint.getTextSize() * 1.1)
										+ ((rect.top - rect.top) / 2), innerPaint);
					}
				}
				return true;
			}

			@Override
			public boolean drawDividers() {
				return false;
			}

			@Override
			public boolean onDrawWeekHeader(Canvas canvas, RectF rect) {
				canvas.drawRect(rect, weekBackgroundPaint);

				// The week header starts on Sunday, with each label centred in one seventh of the
				// width.
				String[] dates = { "日", "一", "二", "三", "四", "五", "六" };
				float itemWidth = rect.width() / dates.length;
				for (int i = 0; i < dates.length; i++) {
					float x = i * itemWidth + (itemWidth - titlePaint.measureText(dates[i])) / 2;
					float baseY = (rect.height() + titlePaint.getTextSize()) / 2;
					titlePaint.setColor(Color.parseColor("#333333"));
					canvas.drawText(dates[i], x, baseY, titlePaint);
				}

				return true;
			}

			@Override
			public float getHeaderHeight() {
				return 44 * AppContext.getInstance().getDensity();
			}
		});

		calendarFragment.setOnDateSelectedListener(new CalendarFragment.OnDateSelectedListener() {

			@Override
			public boolean onDateSelected(Calendar date, boolean enabled) {
				selectedDate = DateUtils.format(date.getTimeInMillis(), "yyyy-MM-dd");
				currentDate = selectedDate;
				titleView.setText(DateUtils.convertFormat(currentDate, "yyyy-MM-dd", "MM月dd日"));
				if (chooseLayout.getVisibility() == View.VISIBLE) {
					chooseLayout.setVisibility(View.GONE);
				}
				calendarFragment.refresh();

				leftRadio.setChecked(true);
				centerRadio.setChecked(false);
				rightRadio.setChecked(false);
				chartPosition = ChartPosition.Left;

				loadTenantTotal(false, currentDate);
				loadDayReports(currentDate, 0);
				loadDayReports(currentDate, 1);
				return enabled;
			}

			@Override
			public boolean onDatePreselected(Calendar date, boolean enabled) {
				return false;
			}

			@Override
			public void onDateChanged(Calendar date) {
				// Moves the supplied Calendar to the last day of the shown month, then uses the
				// cached marks or requests them. For a March view, -1 month gives the end of
				// February (Calendar clamps the day) and the label "2月"; +2 months gives April and
				// the label "4月".
				date.set(Calendar.DATE, date.getActualMaximum(Calendar.DATE));
				String monthDate = DateUtils.format(date.getTimeInMillis(), "yyyy-MM");
				Map<String, DailyReport4Month> month = reportCache.get(monthDate);
				if (month != null) {
					if (calendarFragment != null) {
						calendarFragment.refresh();
					}

				} else {
					loadMonthReport(monthDate);
				}

				date.add(Calendar.MONTH, -1);
				lastButton.setText((date.get(Calendar.MONTH) + 1) + "月");
				date.add(Calendar.MONTH, 2);
				nextButton.setText((date.get(Calendar.MONTH) + 1) + "月");
			}
		});
	}

	private String formatToMonthDay(String dateString) {
		// Converts yyyy-MM-dd to MM-dd. Text that does not parse is returned unchanged, and a null
		// input returns null because the parse exception is caught.
		try {
			Date date = fullDateFormat.parse(dateString);
			return monthDayFormat.format(date);
		} catch (Exception e) {
		}
		return dateString;
	}

	private void loadMonthReport(String month) {
		// Fetches the report marks for one yyyy-MM month into reportCache, then redraws the
		// calendar. A null list stores nothing, so the month is requested again the next time it
		// is shown.
		RequestParams params = new RequestParams(AppContext.commonParams);
		if (experienceMode) {
			params.put("IsDemo", 1);
		}
		params.put("targetDate", month);
		HttpHelper.request(this, "mDailyReport/GetCurrentMonthAllDailyReportMakeRecordList", params,
				new ListCallback<DailyReport4Month>(DailyReport4Month.class, false) {
					@Override
					public void onDataParsed(List<DailyReport4Month> report4Months) {
						if (report4Months != null) {
							// Keyed by each record's Date. A later record with the same date
							// replaces the earlier one.
							Map<String, DailyReport4Month> map = new HashMap<String, DailyReport4Month>();
							for (DailyReport4Month report4Month : report4Months) {
								map.put(report4Month.Date, report4Month);
							}
							reportCache.put(month, map);
						}
					}

					@Override
					protected void handStart() {
					}

					@Override
					protected void handFinish() {
					}

					@Override
					public void onDataReady() {
						if (calendarFragment != null) {
							calendarFragment.refresh();
						}
					}
				});
	}

	private Bitmap getLeftArrowBitmap() {
		// Decoded again on each call; setupCalendar calls it once.
		return BitmapFactory.decodeResource(getResources(), R.drawable.icon_arrow_left);
	}

	private Bitmap getRightArrowBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.icon_arrow_right);
	}

	private International4LineChart getLineChartStyle() {
		// Built on first use and then shared by every line chart card. The colour fields must
		// already be set from onCreate.
		if (lineChartStyle == null) {
			lineChartStyle = new International4LineChart();

			lineChartStyle.setPadding(4, 4, 4, 4);
			lineChartStyle.setDecimalCount(0);
			lineChartStyle.setDrawPoints(true);
			lineChartStyle.setTopSpacing(.2F);
			lineChartStyle.setBottomSpacing(.2F);
			lineChartStyle.setDrawGrid(true);
			lineChartStyle.setGridLineStyle(PointStyle.DASH);
			lineChartStyle.setFillArea(true);
			lineChartStyle.setDrawBorder(false);
			lineChartStyle.setFormatter((ChartFormatter) null);

			lineChartStyle.setXAxisColor(lightGridColor);
			lineChartStyle.setYAxisColor(lightGridColor);
			lineChartStyle.setXGridColor(grayGridColor);
			lineChartStyle.setYGridColor(grayGridColor);
			lineChartStyle.setTextColor(grayGridColor);
		}
		return lineChartStyle;

	}

	private International4ColumnChart getColumnChartStyle() {
		// Column counterpart of getLineChartStyle, also created once and shared.
		if (columnChartStyle == null) {
			columnChartStyle = new International4ColumnChart();

			columnChartStyle.setPadding(4, 4, 4, 4);
			columnChartStyle.setDecimalCount(0);
			columnChartStyle.setTopSpacing(.2F);
			columnChartStyle.setBottomSpacing(.2F);
			columnChartStyle.setDrawGrid(true);
			columnChartStyle.setDrawBorder(false);
			columnChartStyle.setGridLineStyle(PointStyle.DASH);

			columnChartStyle.setXAxisColor(lightGridColor);
			columnChartStyle.setYAxisColor(lightGridColor);
			columnChartStyle.setXGridColor(grayGridColor);
			columnChartStyle.setYGridColor(grayGridColor);
			columnChartStyle.setTextColor(grayGridColor);
			columnChartStyle.setFormatter((ChartFormatter) null);

		}
		return columnChartStyle;
	}

	private String formatPercent(int precision, float value, float maxValue) {
		// maxValue is checked first, so a missing target gives "100%" even when value is 0.
		// Otherwise value × 100 / maxValue is formatted with the given number of decimals in the
		// default locale. For example, 1 and 3 with precision 2 give "33.33%".
		if (maxValue <= 0) {
			return "100%";
		}
		if (value <= 0) {
			return "0%";
		}
		return String.format(Locale.getDefault(), "%." + precision + "f", value * 100 / maxValue) + "%";
	}

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.RED;
	}

	/**
	 * Card view for one chart page. It holds the summary text, a line chart, a column chart and a
	 * no-data view. Touching either chart pauses auto-scroll on press and restarts the delay on
	 * release; returning false lets the chart still handle the touch.
	 */
	private class ChartItemView extends FrameLayout {

		public TextView contentView;
		private RelativeLayout contentLayout;
		private SimpleNoDataView noDataView;
		private int position;
		public Item4Chart chartData;
		private LineChart lineChart;
		private ColumnChart columnChart;

		public ChartItemView(Context context) {
			super(context, null);

			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.report_view_4_daily_report_chart, this);
			contentLayout = (RelativeLayout) findViewById(R.id.rl);

			noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
			contentView = (TextView) findViewById(R.id.tv_content);
			lineChart = (LineChart) findViewById(R.id.line_chart);
			columnChart = (ColumnChart) findViewById(R.id.column_chart);

			lineChart.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (autoScrollHandler != null) {
							autoScrollHandler.removeMessages(autoScrollWhat);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (autoScrollHandler != null) {
							autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollDelay);
						}
					}
					return false;
				}
			});
			columnChart.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (autoScrollHandler != null) {
							autoScrollHandler.removeMessages(autoScrollWhat);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (autoScrollHandler != null) {
							autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, autoScrollDelay);
						}
					}
					return false;
				}
			});
		}
	}
}
