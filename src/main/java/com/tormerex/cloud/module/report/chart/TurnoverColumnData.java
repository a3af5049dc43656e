/*
 * Feeds a turnover chart's items to the column chart as a single group with one bar per
 * TurnoverItems entry. The y-axis range and bar color come from the constructor, so the caller
 * decides the scale. Labels, values and the unit are read from the chart on each call, with no
 * copying.
 */
package com.tormerex.cloud.module.report.chart;

import android.graphics.Color;

import com.tormerex.cloud.bean.report.Item4Chart;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.core.chart.ChartIndicator;
import com.tormerex.core.chart.column.ColumnDataProvider;

import java.util.List;

public class TurnoverColumnData extends ColumnDataProvider
{
    private Item4Chart.Chart chart;
    private float yAxisMaxValue;
    private float yAxisMinValue;
    private int color;

    public TurnoverColumnData(Item4Chart.Chart chart, float min, float max, int color)
    {
        this.chart = chart;
        yAxisMaxValue = max;
        yAxisMinValue = min;
        this.color = color;
    }

    @Override
    public float getValue(int groupIndex, int index)
    {
        // groupIndex is ignored because getGroupCount always returns 1; index picks the
        // TurnoverItems entry.
        return chart.TurnoverItems.get(index).Value;
    }

    @Override
    public String getSubLabel(int index)
    {
        return "";
    }

    @Override
    public String getXAxisText(int index)
    {
        // Item names are parsed as "yyyy-MM-dd" and shown as "MM-dd", dropping the year to keep
        // labels short.
        return DateUtil.convertDateFormat(chart.TurnoverItems.get(index).Name, "yyyy-MM-dd", "MM-dd");
    }

    @Override
    public int getBarColor(int groupIndex, int index)
    {
        // Every bar uses the single constructor color; only the highlight differs, always white.
        return color;
    }

    @Override
    public int getHighlightColor(int groupIndex, int index)
    {
        return Color.WHITE;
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
        // One label per item, matching the indices getValue accepts, from 0 to size minus 1.
        return chart.TurnoverItems.size();
    }

    @Override
    public int getYAxisValueCount()
    {
        // Five y-axis values spread between the constructor's min and max.
        return 5;
    }
}
