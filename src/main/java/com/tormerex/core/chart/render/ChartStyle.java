/*
 * Shared appearance settings for axis-based charts: colors for axes, grid, labels and titles, line
 * and grid widths, label, value and title sizes, label precision, axis and grid line styles,
 * visibility flags and label alignment. It is abstract, so each chart kind supplies a concrete
 * subclass, and every color field starts from the default color inherited from BaseChartStyle.
 * Setters store what they are given with no validation, and readers such as SelectTipRenderer take
 * values straight from the getters each time they draw.
 */
package com.tormerex.core.chart.render;

import com.tormerex.core.chart.BaseChartStyle;
import com.tormerex.core.chart.LabelAlignment;
import com.tormerex.core.chart.line.LineStyle;

public abstract class ChartStyle extends BaseChartStyle {

    private int axisColor = DEFAULT_COLOR;
    private int gridColor = DEFAULT_COLOR;
    private int labelColor = DEFAULT_COLOR;
    private int titleColor = DEFAULT_COLOR;

    /**
     * SelectTipRenderer uses this as the maximum fraction digits of its tip text; the default 0
     * formats 3.7 as 4.
     */
    private int labelPrecision = 0;
    private float lineWidth = 1.5f;
    private float gridWidth = 1.0f;
    /**
     * Label, value and title text all default to size 8.
     */
    private float labelSize = 8;
    private float valueSize = 8;
    private float titleSize = 8;

    private boolean showTitle = true;
    /**
     * Axis and grid lines both default to dashed, using the LineStyle type from the line chart
     * package.
     */
    private LineStyle axisLineStyle = LineStyle.DASH;
    private LineStyle gridLineStyle = LineStyle.DASH;
    private boolean showYAxis = true;
    private boolean showXAxis = true;
    private boolean showLabelX = true;
    private boolean showLabelY = true;
    private boolean showTicks = true;
    private boolean showGrid = true;
    /**
     * Among the visibility flags, only the legend defaults to off.
     */
    private boolean showLegend = false;

    /**
     * Labels default to bottom-center alignment; the setter stores any LabelAlignment it is given,
     * including null.
     */
    private LabelAlignment labelPosition = LabelAlignment.BOTTOM_CENTER;

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setAxisLineStyle(LineStyle axisLineStyle) {
        this.axisLineStyle = axisLineStyle;
    }

    public void setLabelPosition(LabelAlignment position) {
        this.labelPosition = position;
    }

    public void setShowXAxis(boolean show) {
        this.showXAxis = show;
    }

    public void setShowYAxis(boolean show) {
        this.showYAxis = show;
    }

    public void setGridWidth(float gridWidth) {
        this.gridWidth = gridWidth;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    public void setGridLineStyle(LineStyle gridLineStyle) {
        this.gridLineStyle = gridLineStyle;
    }

    /**
     * Protected, unlike the other setters, so only subclasses and same-package code can hide the
     * title.
     */
    protected void setShowTitle(boolean show) {
        this.showTitle = show;
    }

    public int getAxisColor() {
        return axisColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setShowGrid(boolean show) {
        this.showGrid = show;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setLabelPrecision(int labelPrecision) {
        this.labelPrecision = labelPrecision;
    }

    public int getLabelPrecision() {
        return labelPrecision;
    }

    public float getLabelSize() {
        return labelSize;
    }

    public float getValueSize() {
        return valueSize;
    }

    public LineStyle getAxisLineStyle() {
        return axisLineStyle;
    }

    public LineStyle getGridLineStyle() {
        return gridLineStyle;
    }

    public boolean isShowYAxis() {
        return showYAxis;
    }

    public boolean isShowXAxis() {
        return showXAxis;
    }

    public boolean isShowLabelX() {
        return showLabelX;
    }

    public boolean isShowLabelY() {
        return showLabelY;
    }

    public boolean isShowTicks() {
        return showTicks;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getGridWidth() {
        return gridWidth;
    }

    public LabelAlignment getLabelPosition() {
        return labelPosition;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public boolean isShowLegend() {
        return showLegend;
    }
}
