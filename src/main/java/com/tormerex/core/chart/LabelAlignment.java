package com.tormerex.core.chart;

/**
 * Where a chart places its labels or its legend.
 */
public enum LabelAlignment {
    TOP_LEFT,
    BOTTOM_CENTER,
}
