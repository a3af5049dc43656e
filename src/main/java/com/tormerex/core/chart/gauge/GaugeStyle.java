/*
 * Holds the adjustable look of a gauge: arc color, stroke, border, ring and tick sizes, label and
 * text sizes, padding, value offset, start angle, division count and point count. Each field
 * starts from a default and is read or replaced through plain accessors. Setters store values
 * exactly as given, with no range or sign checks.
 */
package com.tormerex.core.chart.gauge;

import com.tormerex.core.chart.BaseChartStyle;

/**
 * 表盘样式
 */
public class GaugeStyle extends BaseChartStyle {

    /**
     * Starts from the default color shared with other chart styles through BaseChartStyle.
     */
    private int arcColor = DEFAULT_COLOR;
    private float strokeWidth = 8;
    /**
     * An int, unlike the float sizes around it, so a fractional start cannot be stored.
     */
    private int startAngle = 0;
    private float borderWidth = 0.5f;
    private float ringWidth = 1.5f;
    private float tickWidth = 2;
    private float tickLength = 4;
    private float labelSize = 7;
    private float textSize = 12;
    private float padding = 8;
    private float valueOffset = 8;

    /**
     * 分割数
     */
    private int divisions = 4;
    /**
     * Defaults to 11 and does not depend on divisions; it is read through getPointCount.
     */
    private int pointCount = 11;

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setArcColor(int arcColor) {
        this.arcColor = arcColor;
    }

    public int getArcColor() {
        return arcColor;
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }

    /**
     * Stored as given; nothing here wraps the angle into a fixed range.
     */
    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setLabelSize(float labelSize) {
        this.labelSize = labelSize;
    }

    /**
     * Zero or negative counts are accepted unchanged.
     */
    public void setDivisions(int divisions) {
        this.divisions = divisions;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public void setTickWidth(float tickWidth) {
        this.tickWidth = tickWidth;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setTickLength(float tickLength) {
        this.tickLength = tickLength;
    }

    public float getRingWidth() {
        return ringWidth;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getDivisions() {
        return divisions;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setValueOffset(float valueOffset) {
        this.valueOffset = valueOffset;
    }

    public float getLabelSize() {
        return labelSize;
    }

    public float getTickWidth() {
        return tickWidth;
    }

    public float getTickLength() {
        return tickLength;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getPadding() {
        return padding;
    }

    public float getValueOffset() {
        return valueOffset;
    }
}
