package com.tormerex.core.chart;

/**
 * Data of a chart drawn from indexed items (pie slices, or positions on an axis).
 */
public abstract class ChartData extends BaseChartData {
}
