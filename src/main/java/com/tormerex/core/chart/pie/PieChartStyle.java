/*
 * Holds the pie chart's label sizing in the units PieChart passes through toPixels: text size,
 * leader line length, horizontal leader margin and the gap between leader and text.
 */
package com.tormerex.core.chart.pie;

import com.tormerex.core.chart.render.ChartStyle;

/**
 * 饼图样式
 */
public class PieChartStyle extends ChartStyle {

    /**
     * Defaults are 7, 4, 10 and 6; labelTextGap has no setter, so it always stays 6.
     */
    private float textSize = 7, labelLength = 4, labelMargin = 10, labelTextGap = 6;

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setLabelLength(float labelLength) {
        this.labelLength = labelLength;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setLabelMargin(float labelMargin) {
        this.labelMargin = labelMargin;
    }

    public float getLabelLength() {
        return labelLength;
    }

    public float getLabelMargin() {
        return labelMargin;
    }

    public float getLabelTextGap() {
        return labelTextGap;
    }
}
