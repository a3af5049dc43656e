/*
 * Styles a line series can be drawn with; LineOptions defaults to NORMAL.
 */
package com.tormerex.core.chart.line;

/**
 * 线条类型
 */


public enum LineStyle {
    NORMAL,
    DASH,
    MIX,
}
