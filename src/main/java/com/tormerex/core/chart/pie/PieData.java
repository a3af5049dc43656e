package com.tormerex.core.chart.pie;

import com.tormerex.core.chart.ChartData;

/**
 * 饼图数据
 */
public abstract class PieData extends ChartData implements PieDataSource {

}
