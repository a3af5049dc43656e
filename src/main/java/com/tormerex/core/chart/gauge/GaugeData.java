/*
 * Abstract gauge data type combining common chart data with gauge value accessors.
 */
package com.tormerex.core.chart.gauge;

import com.tormerex.core.chart.BaseChartData;

public abstract class GaugeData extends BaseChartData implements GaugeValues {
}
