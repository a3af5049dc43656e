/*
 * Shows one month of daily values for a single report indicator of one store as a single line
 * chart, which can be narrowed to one weekday. onCreate reads the indicator list and the month
 * from the intent, keeps only indicators whose ValueType is 1, and requests comparison data for
 * the current one. configureChart and buildDateList fill chartStyle and the dates list, and the
 * response handler reads both. On success the handler pads missing days with zero items,
 * normalizes the value range, picks a ten-thousands scale and hands the first Data entry to the
 * inner WeekCompareAdapter. The radio group then calls the adapter's weekday filter, and the
 * previous/next buttons reload another indicator.
 */
package com.tormerex.cloud.module.report.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.report.CheckReportDetail;
import com.tormerex.cloud.bean.report.CommonCompareData;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.module.report.format.ReportValueUtils;
import com.tormerex.cloud.module.report.view.SingleLineChart;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.core.chart.ChartIndicator;
import com.tormerex.core.chart.LabelAlignment;
import com.tormerex.core.chart.IndicatorShape;
import com.tormerex.core.chart.line.LineDataProvider;
import com.tormerex.core.chart.line.LineOptions;
import com.tormerex.core.chart.line.LineStyle;
import com.tormerex.core.chart.line.PointShape;
import com.tormerex.core.chart.render.SelectTipRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the radio-group listener itself, so the weekday buttons map to a filter value in
 * onCheckedChanged. The response handler detaches and reattaches this listener while it resets the
 * selection.
 */
public class DailyReportCompareWithWeekActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private View headView;
    private TextView exitView;
    private List<CheckReportDetail> reportItems;
    private CheckReportDetail currentReport;
    /**
     * Index into reportItems after the ValueType filter. loadTrendData updates it before its
     * request, and the header buttons read it right after calling loadTrendData.
     */
    private int currentPosition;
    private RadioGroup filterGroup;
    private RadioButton allRadio, weekRadio1, weekRadio2, weekRadio3, weekRadio4, weekRadio5, weekRadio6, weekRadio7;
    /**
     * firstDayOfWeek is the Calendar DAY_OF_WEEK (Sunday 1 to Saturday 7) of the first listed
     * date. weekFilter is 0 for the whole month, or a DAY_OF_WEEK value for a single weekday.
     */
    private int firstDayOfWeek, weekFilter;
    private LineOptions chartStyle;
    private View emptyLayout;
    private TextView emptyView;
    private SingleLineChart lineChart;
    /**
     * inTenThousands is set from the displayed Data's MaxValue. The adapter reads it to divide
     * every value and axis bound by 10000 and to prefix the unit with 万.
     */
    private boolean inTenThousands, isExperience, fromNoDataActivity;
    private WeekCompareAdapter chartAdapter; // 数据
    private String targetMonth;
    private String storeId;
    private String storeName;
    private CommonCompareData compareData;
    /**
     * Holds one yyyy-MM-dd string per day shown, starting at the target month's first day.
     * fillMissingItems aligns each server item list to it by index.
     */
    private List<String> dates = new ArrayList<>(); // 日期列表
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_compare_week_layout);
        
        // initViews already starts the request. Its success handler reads chartStyle and dates, so
        // configureChart and buildDateList must have run before that handler does.
        initViews();
        configureChart();
        buildDateList();
        
    }
    
    @SuppressWarnings("unchecked")
    private void initViews() {
        currentPosition = getIntent().getIntExtra("position", 0);
        storeId = getIntent().getStringExtra("storeId");
        storeName = getIntent().getStringExtra("storeName");
        targetMonth = getIntent().getStringExtra("timeString");
        isExperience = getIntent().getBooleanExtra("isExperience", false);
        fromNoDataActivity = getIntent().getBooleanExtra("fromNoDataActivity", false);
        // The extra arrives as yyyy-MM-dd, but the request and buildDateList work with yyyy-MM.
        targetMonth = DateUtil.convertDateFormat(targetMonth, "yyyy-MM-dd", "yyyy-MM");
        reportItems = (List<CheckReportDetail>) getIntent().getSerializableExtra("reportItems");
        currentReport = reportItems.get(currentPosition);
        Iterator<CheckReportDetail> iterator = reportItems.iterator();
        while (iterator.hasNext()) {
            CheckReportDetail detail = iterator.next();
            if (detail.ValueType != 1) iterator.remove();
        }
        currentPosition = reportItems.indexOf(currentReport);
        
        headView = addTopView(R.layout.report_experience_head);
        exitView = (TextView) headView.findViewById(R.id.experience_exit);
        // In experience mode a header strip is shown and, from Lollipop on, the status bar is
        // tinted with dark text. Otherwise the strip is hidden.
        if (isExperience) {
            headView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#FFDFE0"));
                WindowUtil.setDarkStatusBarText(getWindow(), true);
            }
        } else {
            headView.setVisibility(View.GONE);
        }
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyCurrentActivity();
                // Returns to the no-data screen if that screen launched this one. Otherwise it
                // goes to the multi-tenant or the single-store main screen, depending on the login
                // info.
                jumpToActivity(fromNoDataActivity ? DailyReportNoDataActivity.class : (App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class));
            }
        });
        
        getHeadBar().applyInvertedTheme(getCustomTheme());
        getHeadBar().setTitleText(TextUtils.isEmpty(storeName) ? currentReport.Name : (storeName + "-" + currentReport.Name));
        
        lineChart = (SingleLineChart) findViewById(R.id.lineChart);
        lineChart.setDashColor(getResources().getColor(R.color.defaultYellow));
        SelectTipRenderer selectTipRenderer = new SelectTipRenderer(this, getResources().getColor(R.color.defaultRed), Color.WHITE, 
                getResources().getColor(R.color.defaultYellow), Color.WHITE, new SelectTipRenderer.EmptyChecker() {
            @Override
            public boolean isEmpty(float value) {
                // Zero counts as empty for the selection tip, which matches the zero items
                // fillMissingItems inserts for days with no data.
                return value == 0;
            }
        });
        lineChart.setSelectedPainter(selectTipRenderer);
      
        filterGroup = (RadioGroup) findViewById(R.id.filterLayout);
        filterGroup.setOnCheckedChangeListener(this);
        allRadio = (RadioButton) findViewById(R.id.allRadio);
        weekRadio1 = (RadioButton) findViewById(R.id.weekRadio1);
        weekRadio2 = (RadioButton) findViewById(R.id.weekRadio2);
        weekRadio3 = (RadioButton) findViewById(R.id.weekRadio3);
        weekRadio4 = (RadioButton) findViewById(R.id.weekRadio4);
        weekRadio5 = (RadioButton) findViewById(R.id.weekRadio5);
        weekRadio6 = (RadioButton) findViewById(R.id.weekRadio6);
        weekRadio7 = (RadioButton) findViewById(R.id.weekRadio7);
        
        emptyView = (TextView) findViewById(R.id.emptyView);
        emptyLayout = findViewById(R.id.emptyLayout);
        
        // The previous/next buttons only appear when more than one indicator remains after
        // filtering.
        if (reportItems.size() > 1) {
            getHeadBar().setRightText("下一指标");
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loadTrendData sets currentPosition at once, so the following checks see the
                    // new index. Example: with 3 items at position 1, next loads 2, which equals
                    // size minus one, so next is disabled and previous is enabled.
                    if (reportItems.size() > currentPosition + 1) loadTrendData(currentPosition + 1);
                    if (reportItems.size() == currentPosition + 1) getHeadBar().setRightEnable(false);
                    if (currentPosition > 0) getHeadBar().setRight2Enable(true);
                }
            });
            getHeadBar().setRight2Text("上一指标");
            getHeadBar().setRight2Visible(true);
            getHeadBar().setRight2Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the next button: at index 0 previous is disabled, and next is
                    // re-enabled whenever a later item exists.
                    if (currentPosition > 0) loadTrendData(currentPosition - 1);
                    if (currentPosition == 0) getHeadBar().setRight2Enable(false);
                    if (reportItems.size() > currentPosition + 1) getHeadBar().setRightEnable(true);
                }
            });
            getHeadBar().setRightEnable(reportItems.size() > currentPosition + 1);
            getHeadBar().setRight2Enable(currentPosition > 0);
        }
        
        loadTrendData(currentPosition);
    }
    
    private void loadTrendData(int position) {
        // Position and title are updated before the request, so the header already shows the new
        // indicator while it loads.
        currentPosition = position;
        getHeadBar().setTitleText(TextUtils.isEmpty(storeName) ? reportItems.get(position).Name : (storeName + "-" + reportItems.get(position).Name));
    
        RequestParams params = new RequestParams(App.sessionParams);
        // IsDemo is sent only in experience mode. The month goes out as yyyy-MM and the store id
        // as the target tenant.
        if (isExperience) params.add("IsDemo", 1);
        params.put("code", reportItems.get(position).Id);
        params.put("tagertMonth", targetMonth);
        params.put("targetTenantId", storeId);
        HttpUtil.request(this, "mDailyReport/GetSingleTenantTrendComparisonDetail", params, new ListResponseHandler<CommonCompareData>(CommonCompareData.class) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String errorMsg) {
                super.onError(error, errorMsg);
            }
            
            @Override
            public void onSuccess(List<CommonCompareData> t) {
                // A null or empty list leaves the chart and compareData as they were.
                if (t != null && t.size() > 0) {
                    compareData = t.get(0);
                    for (int i = 0 ; i < compareData.Data.size(); i++) {
                        int itemCount = compareData.Data.get(i).TurnoverItems.size();
                        // Only entries with IsMake 1 and at least one item are padded to one item
                        // per date. Padding adds zeros, so MinValue is forced to 0 to keep them
                        // inside the axis range.
                        if (compareData.Data.get(i).IsMake == 1 && itemCount > 0) { // 防止后台不返回数据 先添加缺失 再规格化
                            if (fillMissingItems(compareData.Data.get(i).TurnoverItems)) {
                                compareData.Data.get(i).MinValue = 0;
                            }
                        }
                        // The bounds of every entry pass through normalizeChartValues, but only
                        // Data[0] is charted below.
                        float[] values = ReportValueUtils.normalizeChartValues(compareData.Data.get(i).MinValue, compareData.Data.get(i).MaxValue);
                        compareData.Data.get(i).MinValue = values[0];
                        compareData.Data.get(i).MaxValue = values[1];
                    }                    
                    if (compareData.Data.get(0).TurnoverItems.size() == 0) {
                        emptyView.setText("本月未填报");
                        emptyLayout.setVisibility(View.VISIBLE);
                        lineChart.setVisibility(View.GONE);
                    }else {
                        emptyLayout.setVisibility(View.GONE);
                        lineChart.setVisibility(View.VISIBLE);
                        // The scale switches at 10000. Example: a MaxValue of 25000 sets
                        // inTenThousands to true, and label precision is then computed from 2.5.
                        inTenThousands = compareData.Data.get(0).MaxValue >= 10000;
                        chartStyle.setLabelPrecision(ReportValueUtils.getPrecision(compareData.Data.get(0).MaxValue / (inTenThousands ? 10000 : 1)));
                        lineChart.setStyle(chartStyle);
                        // The listener is removed while the whole-month button is forced, so
                        // onCheckedChanged does not filter the previous data. weekFilter is set by
                        // hand instead.
                        filterGroup.setOnCheckedChangeListener(null);
                        allRadio.setChecked(true);
                        weekFilter = 0; // 本月
                        filterGroup.setOnCheckedChangeListener(DailyReportCompareWithWeekActivity.this);
                        // The adapter is created once and attached to the chart. Later loads swap
                        // its data, which reapplies weekFilter, now 0.
                        if (chartAdapter == null) {
                            chartAdapter = new WeekCompareAdapter(compareData.Data.get(0));
                            lineChart.setAdapter(chartAdapter);
                        }
                        else {
                            chartAdapter.setData(compareData.Data.get(0));
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Sorts sourceItems in place, then walks dates by index and inserts a zero-valued item
     * wherever the item at that index is absent or has a different Name. The list thus ends up
     * with one item per date in date order, provided Item's ordering matches the date strings.
     * Example: dates 01, 02, 03 and items 01, 03 lead to 02 being inserted at index 1. Returns
     * true if anything was inserted.
     */
    private boolean fillMissingItems(List<CommonCompareData.Item> sourceItems) {
        boolean fill = false;
        Collections.sort(sourceItems);
        for (int i = 0; i < dates.size(); i++) {
            if (sourceItems.size() <= i || !TextUtils.equals(dates.get(i), sourceItems.get(i).Name)) {
                //说明从这个时间到目标时间点的数据缺失，需要补齐
                CommonCompareData.Item item = new CommonCompareData.Item();
                item.Name = dates.get(i);
                item.Value = 0;
                sourceItems.add(i, item);
                fill = true;
            }
        }
        //这里如果上面有缺失，可能会让数据数量多于目标数量
        while (sourceItems.size() > dates.size()) {
            sourceItems.remove(sourceItems.size() - 1);
        }
        return fill;
    }
    
    /**
     * Builds the shared chart style. Label precision is not set here; the success handler sets it
     * per response before applying the style to the chart.
     */
    private void configureChart() {
        int gridColor = Color.parseColor("#cccccc"), textColor = Color.parseColor("#333333");
        chartStyle = new LineOptions();
        chartStyle.setPadding(4, 4, 4, 4);
        chartStyle.setShowXAxis(false);
        chartStyle.setGridWidth(0.5f);
        chartStyle.setLineWidth(0.5f);
        chartStyle.setShowYAxis(false);
        
        // 设置分割线样式
        chartStyle.setGridLineStyle(LineStyle.DASH);
        // 设置折线样式
        chartStyle.setLineStyle(LineStyle.NORMAL);
        // 设置指示器位置
        chartStyle.setLabelPosition(LabelAlignment.TOP_LEFT);
        // 设置网格线颜色
        chartStyle.setDividerColor(gridColor);
        chartStyle.setGridColor(gridColor);
        // 设置字体颜色
        chartStyle.setLabelColor(textColor);
        chartStyle.setLabelColor(textColor);
        chartStyle.setTitleColor(textColor);
        chartStyle.setShowLegend(false);
    }
    
    /**
     * 创建图表的时间日期元数据
     * 
     */
    private void buildDateList() {
        dates.clear();
        Calendar current = Calendar.getInstance(), target = Calendar.getInstance();
        long currentTime = TimeManager.getInstance().getBestTime();
        current.setTimeInMillis(currentTime);
        target.setTimeInMillis(DateUtil.parseToMillis(targetMonth, "yyyy-MM"));
        int maxDays;
        // For the current month, as given by TimeManager's time, only days up to today are listed;
        // for any other month, all its days are. Example: the 12th of the current month gives 12
        // dates, and a past February in a leap year gives 29.
        if (TextUtils.equals(DateUtil.formatTime(currentTime, "yyyy-MM"), targetMonth)) {
            //本月
            maxDays = current.get(Calendar.DATE);
        }
        else {
            //非本月，全部展示
            maxDays = target.getActualMaximum(Calendar.DATE);
        }
        // 月初日期
        firstDayOfWeek = target.get(Calendar.DAY_OF_WEEK);
        // firstDayOfWeek is read before this loop advances target, so it is the weekday of index 0
        // for filterByWeekday.
        for (int i = 0; i < maxDays; i++) {
            String date = DateUtil.formatTime(target.getTimeInMillis(), "yyyy-MM-dd");
            dates.add(date);
            target.add(Calendar.DATE, 1);
        }
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Filter changes are ignored until the first successful load creates the adapter.
        if (chartAdapter != null) {
            if (checkedId == R.id.allRadio) {
                weekFilter = 0;
            }
            else if (checkedId == R.id.weekRadio1) {
                // Buttons one to six map to Calendar.MONDAY (2) through SATURDAY (7), the seventh
                // button maps to SUNDAY (1), and 0 means the whole month. An unmatched id keeps
                // the previous filter.
                weekFilter = 2;
            }
            else if (checkedId == R.id.weekRadio2) {
                weekFilter = 3;
            }
            else if (checkedId == R.id.weekRadio3) {
                weekFilter = 4;
            }
            else if (checkedId == R.id.weekRadio4) {
                weekFilter = 5;
            }
            else if (checkedId == R.id.weekRadio5) {
                weekFilter = 6;
            }
            else if (checkedId == R.id.weekRadio6) {
                weekFilter = 7;
            }
            else if (checkedId == R.id.weekRadio7) {
                weekFilter = 1;
            }
            chartAdapter.filterByWeekday(weekFilter);
        }
    }
    
    /**
     * Supplies single-series chart data over one Data entry. items holds the visible subset of
     * TurnoverItems and is rebuilt by filterByWeekday, which also tells the chart to redraw.
     */
    class WeekCompareAdapter extends LineDataProvider {

        CommonCompareData.Data data;
        private int color;
        List<CommonCompareData.Item> items = new ArrayList<>();
        private List<ChartIndicator> indicators2;
        
        public WeekCompareAdapter(CommonCompareData.Data data) {
            this.data = data;
            // The series color follows the indicator's ReportItemCode, and the initial filter uses
            // the activity's current weekFilter.
            this.color = getResources().getColor(ReportValueUtils.getColorRes(data.ReportItemCode));
            filterByWeekday(weekFilter);
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getXAxisTextCount() {
            return items.size();
        }

        @Override
        public String getValueUnit() {
            return (inTenThousands ? "万" : "") + data.Unit;
        }

        @Override
        public String getXAxisText(int position) {
            // Item names are yyyy-MM-dd dates; the axis shows only MM-dd.
            return DateUtil.convertDateFormat(items.get(position).Name, "yyyy-MM-dd", "MM-dd");
        }

        @Override
        public String getChartName() {
            return null;
        }

        @Override
        public String getGroupName(int groupPosition) {
            return "日" + data.ReportItemName;
        }

        @Override
        public int getSeriesColor(int groupPosition) {
            return color;
        }

        @Override
        public LineStyle getLineStyle(int groupPosition) {
            return LineStyle.NORMAL;
        }

        @Override
        public float getValue(int groupPosition, int pointPosition) {
            // Values and both Y bounds share the same divisor. Example: a point of 25000 on a
            // chart scaled by 10000 plots as 2.5, with 万 placed before data.Unit.
            return items.get(pointPosition).Value / (inTenThousands ? 10000 : 1);
        }

        @Override
        public float getYAxisMaxValue() {
            return data.MaxValue / (inTenThousands ? 10000 : 1);
        }

        @Override
        public float getYAxisMinValue() {
            return data.MinValue / (inTenThousands ? 10000 : 1);
        }

        @Override
        public int getYAxisValueCount() {
            return 5;
        }

        @Override
        public PointShape getPointShape(int groupPosition) {
            return PointShape.ROUND;
        }

        @Override
        public int getMaxPageCount() {
            return 10;
        }
        
        @Override
        public List<ChartIndicator> getChartIndicators() {
            // The indicator entries are built on the first call and cached for the adapter's
            // lifetime.
            if (indicators2 == null) {
                indicators2 = new ArrayList<>();
                indicators2.add(new ChartIndicator(getResources().getColor(R.color.defaultRed), "当日已填报", IndicatorShape.POINT, PointShape.ROUND));
                indicators2.add(new ChartIndicator(getResources().getColor(R.color.defaultYellow), "当日未填报", IndicatorShape.POINT, PointShape.ROUND));
            }
            return indicators2;
        }
        
        /**
         * Index i of TurnoverItems is taken as the i-th listed date, whose DAY_OF_WEEK is
         * firstDayOfWeek plus i modulo 7, so an item is kept when weekday matches that value
         * modulo 7. Adding 7 keeps the difference non-negative before the final remainder.
         * Example: a month starting on Wednesday (4) and filtered for Friday (6) keeps indices 2,
         * 9, 16 and so on, since (4+2)%7 is 6.
         */
        public void filterByWeekday(int weekday) {
            items.clear();
            if (weekday == 0) { // 全部
                items.addAll(data.TurnoverItems);
            }
            else { // 某个星期中的每天
                for (int i = 0; i < data.TurnoverItems.size(); i++) {
                    if (((weekday - (firstDayOfWeek + i) % 7) + 7) % 7 == 0) {// 需要处理负数取余
                        items.add(data.TurnoverItems.get(i));
                    }
                }
            }            
            notifyDataChanged(); // refresh
        }
        
        /**
         * Used on reload instead of creating a new adapter. The caller resets weekFilter to 0 and
         * sets inTenThousands first, so the rebuilt items and the scale match the new data.
         */
        public void setData(CommonCompareData.Data data) {
            this.data = data;
            this.color = getResources().getColor(ReportValueUtils.getColorRes(data.ReportItemCode));
            filterByWeekday(weekFilter);
        }
        
    }
    
}
