/*
 * Line chart style that adds a point radius, a flag for filling the area under each line, and a
 * fallback line style.
 */
package com.tormerex.core.chart.line;

import com.tormerex.core.chart.render.ChartStyle;

public class LineOptions extends ChartStyle {
    /**
     * Radius that LineChart converts with toPixels. The constructor sets it to 2, and this class
     * has no setter.
     */
    private float pointRadius;
    /**
     * Read by LineChart to decide whether to fill under each series that has two or more points.
     */
    private boolean filled;
    /**
     * The line style of series whose data gives none.
     */
    private LineStyle lineStyle = LineStyle.NORMAL;

    public LineOptions() {
        super();
        pointRadius = 2;
    }

    @Override
    public void setShowTitle(boolean showTitle) {
        super.setShowTitle(showTitle);
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isFilled() {
        return filled;
    }

    public float getPointRadius() {
        return pointRadius;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }
}
