package com.tormerex.core.chart;

import android.graphics.Canvas;

/**
 * A part drawn on top of a chart from the chart's state, such as the selection marker or tip.
 */
public abstract class ChartComponent<T> {

    public abstract void draw(Canvas canvas, T data);
}
