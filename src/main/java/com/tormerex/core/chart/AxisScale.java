package com.tormerex.core.chart;

import com.tormerex.core.chart.line.LineStyle;
import com.tormerex.core.chart.line.PointShape;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of values along an axis. As an axis scale it holds a value range, the number of steps it
 * is divided into and its length in pixels, and maps values to pixels. As a line series it holds
 * the chart's points (kept across data sets so they animate from where they were), their colour,
 * point shape and line style.
 */
public class AxisScale {

    // ---- the axis scale ----
    private float min;
    private float max;
    private boolean empty = true;
    private int steps = 1;
    private boolean hasBorderPadding;
    private float size;

    // ---- the line series ----
    private final List<ChartPoint> points = new ArrayList<>();
    private int pointCount;
    private final AnimatedInt color = new AnimatedInt();
    private PointShape pointShape;
    private LineStyle lineStyle;

    /** Forgets the range; a positive step count replaces the current one. */
    public void reset(int steps) {
        empty = true;
        min = max = 0;
        if (steps > 0) {
            this.steps = steps;
        }
    }

    /** Widens the range so it holds min..max (in either order). */
    public void addRange(float min, float max, boolean hasBorderPadding) {
        float low = Math.min(min, max), high = Math.max(min, max);
        if (empty) {
            this.min = low;
            this.max = high;
            empty = false;
        } else {
            this.min = Math.min(this.min, low);
            this.max = Math.max(this.max, high);
        }
        this.hasBorderPadding |= hasBorderPadding;
    }

    /** The number of equal steps the range is divided into (the labels are steps + 1). */
    public void setScaleType(int steps, boolean hasBorderPadding) {
        this.steps = Math.max(1, steps);
        this.hasBorderPadding = hasBorderPadding;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public int getSteps() {
        return steps;
    }

    public float getStep() {
        return (max - min) / steps;
    }

    /** The value of label i, 0 = min .. steps = max. */
    public float getStepValue(int i) {
        return min + getStep() * i;
    }

    /** Pixels per value unit; 0 for an empty range. */
    public float getRatio() {
        float usable = hasBorderPadding ? size * steps / (steps + 1f) : size;
        return max > min ? usable / (max - min) : 0;
    }

    /** The pixel offset of the value from the scale's start. */
    public float toPixels(float value) {
        float offset = hasBorderPadding ? size / (steps + 1f) / 2 : 0;
        return offset + (value - min) * getRatio();
    }

    // ---- line series members ----

    /** Sets the number of points in use; points are added as needed and never dropped. */
    public void setPointCount(int count) {
        while (points.size() < count) {
            points.add(new ChartPoint());
        }
        pointCount = count;
    }

    public int getPointCount() {
        return pointCount;
    }

    /** How many points the series has made so far (at least the point count). */
    public int getPointCapacity() {
        return points.size();
    }

    public ChartPoint getPoint(int index) {
        return points.get(index);
    }

    public List<ChartPoint> getPoints() {
        return points.subList(0, pointCount);
    }

    public void animate(float ratio) {
        color.animate(ratio);
        for (ChartPoint point : points) {
            point.animate(ratio);
        }
    }

    public void setColor(int color, boolean animate) {
        this.color.setValue(color, animate);
    }

    public int getColor() {
        return color.getValue();
    }

    public void setPointShape(PointShape pointShape) {
        this.pointShape = pointShape;
    }

    public PointShape getPointShape() {
        return pointShape;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }
}
