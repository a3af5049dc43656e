/*
 * Feeds a turnover chart's items to the line chart as a single series, one point per TurnoverItems
 * entry, with round points and a normal line style. The y-axis range and series color are fixed by
 * the constructor, while values, date labels and the unit are read from the chart on each call. It
 * mirrors the column provider, so both views of the same chart share labels and scale.
 */
package com.tormerex.cloud.module.report.chart;

import com.tormerex.cloud.bean.report.Item4Chart;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.core.chart.ChartIndicator;
import com.tormerex.core.chart.line.LineDataProvider;
import com.tormerex.core.chart.line.LineStyle;
import com.tormerex.core.chart.line.PointShape;

import java.util.List;

public class TurnoverLineData extends LineDataProvider
{
    private Item4Chart.Chart chart;
    private float yAxisMaxValue;
    private float yAxisMinValue;
    private int color;

    public TurnoverLineData(Item4Chart.Chart chart, float min, float max, int color)
    {
        this.chart = chart;
        yAxisMaxValue = max;
        yAxisMinValue = min;
        this.color = color;
    }

    @Override
    public float getValue(int seriesIndex, int index)
    {
        // seriesIndex is ignored because there is only one series (getGroupCount returns 1); index
        // selects the TurnoverItems entry.
        return chart.TurnoverItems.get(index).Value;
    }

    @Override
    public int getSeriesColor(int seriesIndex)
    {
        // Every series gets the constructor color; with one series this is the line's color.
        return color;
    }

    @Override
    public String getSubLabel(int index)
    {
        return "";
    }

    @Override
    public String getXAxisText(int index)
    {
        // Item names are parsed as "yyyy-MM-dd" and shown as "MM-dd", dropping the year.
        return DateUtil.convertDateFormat(chart.TurnoverItems.get(index).Name, "yyyy-MM-dd", "MM-dd");
    }

    @Override
    public PointShape getPointShape(int seriesIndex)
    {
        return PointShape.ROUND;
    }

    @Override
    public LineStyle getLineStyle(int seriesIndex)
    {
        return LineStyle.NORMAL;
    }

    @Override
    public List<ChartIndicator> getChartIndicators()
    {
        // No indicators and no chart name are supplied.
        return null;
    }

    @Override
    public String getChartName()
    {
        return null;
    }

    @Override
    public int getGroupCount()
    {
        return 1;
    }

    @Override
    public int getMaxPageCount()
    {
        // Fixed at 7 whatever the number of items.
        return 7;
    }

    @Override
    public float getYAxisMaxValue()
    {
        return yAxisMaxValue;
    }

    @Override
    public float getYAxisMinValue()
    {
        return yAxisMinValue;
    }

    @Override
    public String getValueUnit()
    {
        return chart.Unit;
    }

    @Override
    public int getXAxisTextCount()
    {
        // One label per item, matching the indices getValue accepts.
        return chart.TurnoverItems.size();
    }

    @Override
    public int getYAxisValueCount()
    {
        // Five y-axis values spread between the constructor's min and max.
        return 5;
    }
}
