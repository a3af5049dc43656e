package com.tormerex.core.chart.line;

/**
 * Color, point shape and line style per series, implemented by the line data provider and by
 * LineChart.
 */
public interface LineSeriesStyleSource {
    /**
     * 折线颜色
     */
    public int getSeriesColor(int seriesIndex);
    /**
     * 折线描点形状
     */
    public PointShape getPointShape(int seriesIndex);
    /**
     * 折线样式
     */
    public LineStyle getLineStyle(int seriesIndex);
}
