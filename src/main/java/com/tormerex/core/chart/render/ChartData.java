/*
 * Data source an axis chart queries: values by group and position, per-position labels and tips,
 * indicators, page and label counts, and y-axis bounds.
 */
package com.tormerex.core.chart.render;

import com.tormerex.core.chart.ChartIndicator;

import java.util.List;

public interface ChartData {
    float getValue(int groupIndex, int position);

    String getLabel(int position);

    String getTip(int position);

    List<ChartIndicator> getChartIndicators();

    int getXAxisTextCount();

    float getYAxisMaxValue();

    float getYAxisMinValue();

    /**
     * y轴上刻度数
     */
    int getYAxisValueCount();

    int getMaxPageCount();

    /**
     * 分组数
     */
    int getGroupCount();

}
