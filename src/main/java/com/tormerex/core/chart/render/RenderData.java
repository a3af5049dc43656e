package com.tormerex.core.chart.render;

import android.graphics.RectF;

import com.tormerex.core.chart.BaseChartStyle;

/**
 * The state of a drawn chart that its renderers and painters read.
 */
public interface RenderData {

    BaseChartStyle getStyle();

    /** The selected position, or -1 when nothing is selected. */
    int getSelectPosition();

    /** The x axis entry of the selected position, or null. */
    Axis getSelectPositionAxis();

    float getValue(int groupIndex, int position);

    /** The pixel y of a value on the value axis. */
    float valueToY(float value);

    /** How far the content is dragged to the left, in pixels. */
    float getDragDistance();

    /** The plot area, inside the axis labels and the legend. */
    RectF getCenterRect();
}
