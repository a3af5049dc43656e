/*
 * Read-only view a gauge needs: current, minimum and maximum values, total degree, and a highlight
 * flag per index.
 */
package com.tormerex.core.chart.gauge;

public interface GaugeValues {
    boolean isHighlighted(int i);

    /**
     * 当前值
     */
    float getCurValue();

    /**
     * 最大值
     */
    float getMaxValue();

    /**
     * 最小值
     */
    float getMinValue();

    /**
     * 总角度
     */
    float getTotalDegree();
}
