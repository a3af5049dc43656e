/*
 * A card that shows one report entry: a text summary of today's and this month's values, plus a
 * line or column chart of the chosen entry's turnover values. setData picks a branch from the
 * item's code, then sets the background color, the text, and the tabs or the type picker, and
 * finally calls showChart. selectedIndex is shared by setData, the tab listener and the picker
 * dialog, so a chosen sub-chart stays selected across later setData calls. Touching a chart or
 * opening the picker removes pending messageWhat messages from the caller's handler, and the
 * message is posted again after delayMillis when the user is done. Chart style objects are built
 * on first use and then reused.
 */
package com.tormerex.cloud.module.report.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.report.Item4Chart;
import com.tormerex.cloud.module.report.chart.TurnoverColumnData;
import com.tormerex.cloud.module.report.chart.TurnoverLineData;
import com.tormerex.cloud.module.report.format.ReportValueUtils;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.chart.LabelAlignment;
import com.tormerex.core.chart.column.ColumnChart;
import com.tormerex.core.chart.column.ColumnOptions;
import com.tormerex.core.chart.line.LineChart;
import com.tormerex.core.chart.line.LineOptions;
import com.tormerex.core.chart.line.LineStyle;
import com.tormerex.core.chart.render.SelectTipRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportChartView extends FrameLayout {
    private TextView typeText;
    private LinearLayout containerLayout;
    private TextView contentText;
    /**
     * backgroundColor and borderColor are fixed in initView. chartColor is set in setData before
     * showChart passes it to the selection tip renderer.
     */
    private int backgroundColor, borderColor, chartColor;
    private RadioGroup tabGroup;
    private RadioButton tabLeft, tabCenter, tabRight;

    /**
     * Index into item.Data of the chart on screen. The tabs set it to 0 to 2 and the dialog to any
     * list position. setData never resets it, so the choice carries over to the next item.
     */
    private int selectedIndex;
    private ColumnChart columnChart;
    private LineChart lineChart;
    private LineOptions lineChartStyle;
    private ColumnOptions columnChartStyle;
    /**
     * Label precision derived from the largest value in the last chart shown. The cached style
     * objects read it only when they are first created.
     */
    private int scale;
    /**
     * The handler, message code and delay identify the caller's timed message that this view
     * cancels during user interaction and posts again afterwards.
     */
    private Handler handler;
    private int messageWhat;
    private long delayMillis;
    private OnClickListener contentClickListener;

    /**
     * Only two-argument super is called, with a null attribute set. The fields are assigned before
     * initView so the touch listeners it installs can read them.
     */
    public ReportChartView(Context context, Handler handler, int messageWhat, long delayMillis, OnClickListener contentClickListener) {
        super(context, null);
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.delayMillis = delayMillis;
        this.contentClickListener = contentClickListener;
        initView(context);
    }

    private void initView(Context context) {
        // backgroundColor is later used for axis and grid lines, borderColor for labels, titles
        // and the chart border.
        backgroundColor = Color.parseColor("#f6f6f6");
        borderColor = Color.parseColor("#eeeeee");
        // Inflating with this as root attaches the layout's children to this FrameLayout, which
        // the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.report_viewpager_chart_multi, this);
        containerLayout = findViewById(R.id.ll);
        contentText = findViewById(R.id.tv_content);
        typeText = findViewById(R.id.tv_type);

        tabGroup = findViewById(R.id.rg_res);
        tabLeft = findViewById(R.id.rb_left);
        tabCenter = findViewById(R.id.rb_center);
        tabRight = findViewById(R.id.rb_right);

        lineChart = findViewById(R.id.line_chart);
        columnChart = findViewById(R.id.column_chart);

        // 按下图表时移除定时消息，抬起后重新延时发送
        columnChart.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP are acted on: DOWN cancels the pending message while the finger
                // is on the chart, UP schedules it again after delayMillis.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeMessages(messageWhat);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendEmptyMessageDelayed(messageWhat, delayMillis);
                }
                // Returning false leaves the event unconsumed, so the chart still handles the
                // touch itself, for example for selection tips.
                return false;
            }
        });
        // Same pause-and-repost behavior as the column chart, since only one of the two charts is
        // visible at a time.
        lineChart.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeMessages(messageWhat);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendEmptyMessageDelayed(messageWhat, delayMillis);
                }
                return false;
            }
        });
    }

    /**
     * Does nothing for null. For an empty TurnoverItems list, Collections.max throws
     * NoSuchElementException. ReportCode 0 selects the line chart and any other code selects the
     * column chart, and the other chart is hidden.
     */
    private void showChart(Item4Chart.Chart reportChartItem) {
        if (reportChartItem != null) {
            // Both lists receive the same values; the maximum is taken from one and the minimum
            // from the other.
            List<Float> values1 = new ArrayList<>();
            List<Float> values2 = new ArrayList<>();
            values1.clear();
            values2.clear();
            for (Item4Chart.Value4Chart vitem : reportChartItem.TurnoverItems) {
                values1.add(vitem.Value);
                values2.add(vitem.Value);
            }
            float maxValue = Collections.max(values1);
            float minValue = Collections.min(values2);
            scale = ReportValueUtils.getPrecision(maxValue);
            // The first two entries of the returned array are passed, in that order, to the chart
            // data constructors below as the value range.
            float[] maxMinValue = ReportValueUtils.normalizeChartValues(minValue, maxValue);

            if (reportChartItem.ReportCode == 0) {
                lineChart.setVisibility(View.VISIBLE);
                // A new renderer is created on every call, using the chartColor that setData last
                // set.
                lineChart.setSelectedPainter(new SelectTipRenderer(getContext(), -1, chartColor));
                columnChart.setVisibility(View.GONE);
                // The chart data receives the whole chart item, the range from above and a
                // translucent white ARGB color.
                TurnoverLineData data = new TurnoverLineData(reportChartItem, maxMinValue[0], maxMinValue[1],
                        0xaaffffff);
                lineChart.setAdapter(data);
                lineChart.setStyle(getLineChartStyle());
            } else {
                columnChart.setVisibility(View.VISIBLE);
                // Mirrors the line branch, so switching between codes flips which chart is
                // visible.
                columnChart.setSelectedPainter(new SelectTipRenderer(getContext(), -1, chartColor));
                lineChart.setVisibility(View.GONE);
                TurnoverColumnData data = new TurnoverColumnData(reportChartItem, maxMinValue[0], maxMinValue[1],
                        0xaaffffff);
                columnChart.setAdapter(data);
                columnChart.setStyle(getColumnChartStyle());
            }
        }
    }

    /**
     * Shows a cancelable dialog listing each chart's short name. Picking a row sets selectedIndex,
     * draws that chart, closes the dialog and posts the timed message again. The commit view only
     * closes the dialog and posts the message again.
     */
    private void showChartSelectDialog(final List<Item4Chart.Chart> list) {
        View chooseView = LayoutInflater.from(getContext()).inflate(R.layout.report_dialog_report_type_choose, null);
        final TextView commitView = chooseView.findViewById(R.id.tv_commit);
        final ListView listView2 = chooseView.findViewById(R.id.dialog_listview);
        // BaseListAdapter hands each row to bindData as an Object, which is cast back to a chart
        // here.
        listView2.setAdapter(new BaseListAdapter(getContext(), list, R.layout.report_item_daily_report_type_choose) {
            public void bindChartItem(ViewHolder holder, Item4Chart.Chart item, int position) {
                holder.setText2(R.id.tv_dialog_type_name, item.ReportItemShortName);
            }

            @Override
            public void bindData(ViewHolder holder, Object item, int position) {
                bindChartItem(holder, (Item4Chart.Chart) item, position);
            }
        });
        // The dialog is shown before the listeners are attached because both listeners capture it
        // in order to dismiss it.
        final AlertDialog dialog = DialogBuilderFactory.createBuilder(getContext()).setView(chooseView).setCancelable(true).show();
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the chart is redrawn; the summary text keeps the values built by the last
                // setData call.
                selectedIndex = position;
                showChart(list.get(position));
                dialog.dismiss();
                // The handler is checked for null here, so the dialog path does not depend on a
                // handler having been supplied.
                if(handler != null){
                    handler.sendEmptyMessageDelayed(messageWhat, delayMillis);
                }
            }
        });

        commitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(handler != null){
                    handler.sendEmptyMessageDelayed(messageWhat, delayMillis);
                }
            }
        });
    }

    /**
     * Built on the first call and reused afterwards, so settings such as the label precision
     * reflect the state at that first call.
     */
    private ColumnOptions getColumnChartStyle() {
        if (columnChartStyle == null) {
            columnChartStyle = new ColumnOptions();
            columnChartStyle.setPadding(4.0f, 4.0f, 4.0f, 4.0f);
            columnChartStyle.setLabelPrecision(scale);
            // 柱宽
            columnChartStyle.setLineWidth(0.2f);
            // 网格宽
            columnChartStyle.setGridWidth(0.2f);
            columnChartStyle.setGridLineStyle(null);
            columnChartStyle.setShowXAxis(true);

            // 设置线颜色
            columnChartStyle.setAxisColor(backgroundColor);
            columnChartStyle.setGridColor(backgroundColor);
            // 设置字体颜色
            columnChartStyle.setLabelColor(borderColor);
            columnChartStyle.setTitleColor(borderColor);

            columnChartStyle.setBorderColor(borderColor);

            // 设置上方文本
            columnChartStyle.setLabelPosition((LabelAlignment) null);
            columnChartStyle.setShowGrid(false);
        }
        return columnChartStyle;
    }

    /**
     * Same caching as the column style. Beyond the shared settings, the line chart uses dashed
     * grid and axis lines, a filled area under the line, and a title.
     */
    private LineOptions getLineChartStyle() {
        if (lineChartStyle == null) {
            lineChartStyle = new LineOptions();
            lineChartStyle.setPadding(4.0f, 4.0f, 4.0f, 4.0f);
            lineChartStyle.setLabelPrecision(scale);

            lineChartStyle.setShowTitle(true);

            // 线宽
            lineChartStyle.setLineWidth(0.2f);
            // 网格宽
            lineChartStyle.setGridWidth(0.2f);
            lineChartStyle.setShowXAxis(true);
            lineChartStyle.setGridLineStyle(LineStyle.DASH);
            lineChartStyle.setAxisLineStyle(LineStyle.DASH);
            lineChartStyle.setFilled(true);
            // 设置上方文本
            lineChartStyle.setLabelPosition((LabelAlignment) null);

            // 设置线颜色
            lineChartStyle.setAxisColor(backgroundColor);
            lineChartStyle.setGridColor(backgroundColor);
            // 设置字体颜色
            lineChartStyle.setLabelColor(borderColor);
            lineChartStyle.setTitleColor(borderColor);

            lineChartStyle.setBorderColor(borderColor);
            lineChartStyle.setShowGrid(false);
        }
        return lineChartStyle;
    }

    /**
     * Does nothing for a null item or an empty Data list, which leaves the previous content on
     * screen. Otherwise it builds the summary text for the item's code and draws one chart from
     * Data.
     */
    public void setData(final Item4Chart item) {
        if (item != null) {
            if (item.Data != null && item.Data.size() > 0) {
                // Resolved before any chart is drawn, because showChart reads chartColor for its
                // selection tip.
                chartColor = getResources().getColor(ReportValueUtils.getColorRes(item.Code));

                Item4Chart.Chart chart;
                StringBuilder builder = new StringBuilder();
                // The type picker, the clickable content text and the tabs are reset here, so each
                // branch only turns on what it uses.
                typeText.setVisibility(GONE);
                contentText.setClickable(false);
                tabGroup.setVisibility(GONE);

                // RB01 always uses the first chart and shows money values split into an amount and
                // a unit.
                if (TextUtils.equals("RB01", item.Code)) {
                    chart = item.Data.get(0);
                    containerLayout.setBackgroundResource(R.color.defaultRed);
                    String[] split = ReportValueUtils.splitMoneyUnit(chart.CurMonthValue);
                    String[] split2 = ReportValueUtils.splitMoneyUnit(chart.CurDayValue);
                    // The percentage is added only when the target is positive and the month value
                    // is not negative, so the division never uses a zero or negative target.
                    // Example: month 2500 and target 10000 give 2500 * 100 / 10000 = 25 before
                    // formatting to two places.
                    if (!(chart.TargetValue <= 0) && !(chart.CurMonthValue < 0)) {
                        String completePercent = AmountFormatter
                                .format(chart.CurMonthValue * 100.0f / chart.TargetValue, 2);
                        builder.append("今日" + chart.ReportItemName + ": " + split2[0] + split2[1]);
                        builder.append("\n");
                        builder.append("本月" + chart.ReportItemName + ": " + split[0] + split[1]);
                        builder.append("\n");
                        builder.append("目标完成度: " + completePercent + "%");
                    } else {
                        builder.append("今日" + chart.ReportItemName + ": " + split2[0] + split2[1]);
                        builder.append("\n");
                        builder.append("本月" + chart.ReportItemName + ": " + split[0] + split[1]);
                    }
                    // RB01 is the only branch that makes the text clickable, and it forwards
                    // clicks to the listener passed to the constructor.
                    contentText.setClickable(true);
                    contentText.setOnClickListener(contentClickListener);

                } else if (TextUtils.equals("RB02", item.Code)) {
                    // RB02 concatenates the raw float values with the unit, so Java's
                    // float-to-string form appears, for example 12.0.
                    chart = item.Data.get(0);
                    containerLayout.setBackgroundResource(R.color.defaultGreen);
                    builder.append("今日" + chart.ReportItemName + ": " + chart.CurDayValue + chart.Unit);
                    builder.append("\n");
                    builder.append("本月" + chart.ReportItemName + ": " + chart.CurMonthValue + chart.Unit);
                } else if (TextUtils.equals("RB03", item.Code)) {//采购
                    chart = item.Data.get(0);
                    containerLayout.setBackgroundResource(R.color.defaultYellow);

                    // The guard checks the month value, but the ratio divides today's value by the
                    // target. Example: day 50 and target 200 give 50 * 100 / 200 = 25.
                    if (!(chart.TargetValue <= 0) && !(chart.CurMonthValue < 0)) {
                        //计算完成度
                        String completePercent = AmountFormatter
                                .format(chart.CurDayValue * 100.0f / chart.TargetValue, 2);
                        builder.append("今日" + chart.ReportItemName + ": " + chart.CurDayValue + chart.Unit);
                        builder.append("\n");
                        builder.append("本月" + chart.ReportItemName + ": " + chart.CurMonthValue + chart.Unit);
                        builder.append("\n");
                        builder.append("今日采购占比: " + completePercent + "%");
                    } else {
                        builder.append("今日" + chart.ReportItemName + ": " + chart.CurDayValue + chart.Unit);
                        builder.append("\n");
                        builder.append("本月" + chart.ReportItemName + ": " + chart.CurMonthValue + chart.Unit);
                    }
                } else if (TextUtils.equals("RB04", item.Code)) {
                    // The group is shown with every tab hidden, and the size checks below reveal
                    // as many tabs as there are charts.
                    tabGroup.setVisibility(View.VISIBLE);
                    tabLeft.setVisibility(View.GONE);
                    tabCenter.setVisibility(View.GONE);
                    tabRight.setVisibility(View.GONE);
                    // The listener is removed before setChecked because RadioGroup reports
                    // programmatic checks to its listener, which would otherwise call showChart
                    // for the old item.
                    tabGroup.setOnCheckedChangeListener(null);
                    (selectedIndex == 0 ? tabLeft : (selectedIndex == 1 ? tabCenter : tabRight)).setChecked(true);
                    tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                            if (checkedId == R.id.rb_left) {
                                selectedIndex = 0;
                            } else if (checkedId == R.id.rb_center) {
                                selectedIndex = 1;
                            } else if (checkedId == R.id.rb_right) {
                                selectedIndex = 2;
                            }
                            // A tab change redraws only the chart; the text still lists the values
                            // of every chart in the item.
                            showChart(item.Data.get(selectedIndex));
                        }
                    });
                    // Falls back to the first chart when the carried-over index is past the end,
                    // for example index 2 followed by an item with two charts.
                    chart = selectedIndex < item.Data.size() ? item.Data.get(selectedIndex) : item.Data.get(0);
                    containerLayout.setBackgroundResource(R.color.defaultBlue);

                    // Only sizes 1 to 3 add text. With three charts the center tab uses the center
                    // background; with two it uses the right-edge background because it is the
                    // last tab shown.
                    if (item.Data.size() == 3) {
                        tabLeft.setVisibility(View.VISIBLE);
                        tabCenter.setVisibility(View.VISIBLE);
                        tabRight.setVisibility(View.VISIBLE);
                        tabCenter.setBackgroundResource(R.drawable.report_rb_tab_center);
                        tabLeft.setText(item.Data.get(0).ReportItemShortName);
                        tabCenter.setText(item.Data.get(1).ReportItemShortName);
                        tabRight.setText(item.Data.get(2).ReportItemShortName);
                        // Today's values for all charts go on the first line, separated by three
                        // spaces, and the month values go on the second.
                        builder.append(
                                "今日" + item.Data.get(0).ReportItemName + ": " + item.Data.get(0).CurDayValue + item.Data
                                        .get(0).Unit);
                        builder.append(
                                "   今日" + item.Data.get(1).ReportItemName + ": " + item.Data.get(1).CurDayValue + item.Data
                                        .get(1).Unit);
                        builder.append(
                                "   今日" + item.Data.get(2).ReportItemName + ": " + item.Data.get(2).CurDayValue + item.Data
                                        .get(2).Unit);
                        builder.append("\n");
                        builder.append(
                                "本月" + item.Data.get(0).ReportItemName + ": " + item.Data.get(0).CurMonthValue + item
                                        .Data.get(0).Unit);
                        builder.append(
                                "   本月" + item.Data.get(1).ReportItemName + ": " + item.Data.get(1).CurMonthValue + item
                                        .Data.get(1).Unit);
                        builder.append("   本月" + item.Data.get(2).ReportItemName + ": " + item.Data.get(2).CurMonthValue +
                                item.Data.get(2).Unit);
                    } else if (item.Data.size() == 2) {
                        tabLeft.setVisibility(View.VISIBLE);
                        tabCenter.setVisibility(View.VISIBLE);
                        tabRight.setVisibility(View.GONE);
                        tabCenter.setBackgroundResource(R.drawable.report_rb_tab_right);
                        tabLeft.setText(item.Data.get(0).ReportItemShortName);
                        tabCenter.setText(item.Data.get(1).ReportItemShortName);
                        builder.append(
                                "今日" + item.Data.get(0).ReportItemName + ": " + item.Data.get(0).CurDayValue + item.Data
                                        .get(0).Unit);
                        builder.append(
                                "   今日" + item.Data.get(1).ReportItemName + ": " + item.Data.get(1).CurDayValue + item.Data
                                        .get(1).Unit);
                        builder.append("\n");
                        builder.append(
                                "本月" + item.Data.get(0).ReportItemName + ": " + item.Data.get(0).CurMonthValue + item
                                        .Data.get(0).Unit);
                        builder.append(
                                "   本月" + item.Data.get(1).ReportItemName + ": " + item.Data.get(1).CurMonthValue + item
                                        .Data.get(1).Unit);
                    } else if (item.Data.size() == 1) {
                        // A single chart needs no switching, so the tab group is hidden again.
                        tabGroup.setVisibility(View.GONE);
                        builder.append(
                                "今日" + item.Data.get(0).ReportItemName + ": " + item.Data.get(0).CurDayValue + item.Data
                                        .get(0).Unit);
                        builder.append("\n");
                        builder.append(
                                "本月" + item.Data.get(0).ReportItemName + ": " + item.Data.get(0).CurMonthValue + item
                                        .Data.get(0).Unit);
                    }
                } else {
                    // Any other code shows the selected chart with the same fallback, and offers
                    // the picker only when there is more than one chart.
                    chart = selectedIndex < item.Data.size() ? item.Data.get(selectedIndex) : item.Data.get(0);
                    containerLayout.setBackgroundResource(R.color.defaultRed);
                    if (item.Data.size() > 1) {
                        typeText.setVisibility(View.VISIBLE);
                        typeText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (handler != null) {
                                    // The message is removed while the dialog is open; the
                                    // dialog's own handlers post it again.
                                    handler.removeMessages(messageWhat);
                                }
                                showChartSelectDialog(item.Data);
                            }
                        });
                    }
                    builder.append("今日" + chart.ReportItemName + ": " + chart.CurDayValue + chart.Unit);
                    builder.append("\n");
                    builder.append("本月" + chart.ReportItemName + ": " + chart.CurMonthValue + chart.Unit);
                }

                // StringBuilder is a CharSequence, so the built text is passed directly.
                contentText.setText(builder);

                // Drawn last, using the chart that the branch above selected.
                showChart(chart);
            }
        }
    }
}
