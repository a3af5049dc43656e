package com.tormerex.core.chart;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * What every chart style has: the padding around the chart (in dp), the border, the divider
 * (vertical grid) lines, the text typeface and the digits a shown value keeps.
 */
public class BaseChartStyle {

    public static final int DEFAULT_COLOR = Color.parseColor("#999999");

    private float paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int borderColor = DEFAULT_COLOR;
    private boolean showBorder = true;
    private int dividerColor = DEFAULT_COLOR;
    private boolean showVerticalGrid = true;
    private Typeface textTypeface;
    private int valuePrecision;

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    /** Vertical lines, one per x position, in the divider colour. */
    public void setShowVerticalGrid(boolean showVerticalGrid) {
        this.showVerticalGrid = showVerticalGrid;
    }

    public boolean isShowVerticalGrid() {
        return showVerticalGrid;
    }

    /** null keeps the default typeface. */
    public void setTextTypeface(Typeface textTypeface) {
        this.textTypeface = textTypeface;
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    /** Digits after the point that the gauge shows for its values. */
    public void setValuePrecision(int valuePrecision) {
        this.valuePrecision = valuePrecision;
    }

    public int getValuePrecision() {
        return valuePrecision;
    }
}
