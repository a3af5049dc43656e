package com.tormerex.core.chart;

import com.tormerex.core.chart.line.PointShape;

/**
 * One legend entry: a coloured mark of the given shape and its label.
 */
public class ChartIndicator {

    private final int color;
    private final String label;
    private final IndicatorShape shape;
    private final PointShape pointShape;

    public ChartIndicator(int color, String label, IndicatorShape shape, PointShape pointShape) {
        this.color = color;
        this.label = label;
        this.shape = shape;
        this.pointShape = pointShape;
    }

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public IndicatorShape getShape() {
        return shape;
    }

    public PointShape getPointShape() {
        return pointShape;
    }
}
