package com.tormerex.core.chart;

/**
 * How a legend entry draws its mark: a point, a line through a point, or a dashed line.
 */
public enum IndicatorShape {
    POINT,
    LINE_POINT,
    DASH_LINE,
}
