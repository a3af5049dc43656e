/*
 * Draws line series on a horizontally dragged chart area, keeping one AxisScale of points per
 * group across layouts so points can move from old to new positions. onLayout places each point
 * from the axis spacing and the value scale, and compares with the previous data count to mark
 * each index as kept, added or removed. onAnimate steps the series. onDraw clips the lines and any
 * filled areas to the center rect, then draws the points and labels outside that clip. drawLabel
 * is used only when the legend is shown.
 */
package com.tormerex.core.chart.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.chart.AxisScale;
import com.tormerex.core.chart.BaseChart;
import com.tormerex.core.chart.ChartPoint;
import com.tormerex.core.chart.render.GroupChart;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图
 */

public class LineChart extends GroupChart<LineDataProvider, LineOptions>
        implements BaseChart.PointLabelRenderer, LineSeriesStyleSource {
    protected Paint pointPaint;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint textPaint = new Paint();
    /**
     * One AxisScale per group, created on demand in onLayout and kept afterwards. The style
     * getters read from it.
     */
    protected List<AxisScale> series = new ArrayList<AxisScale>();
    private Path linePath = new Path();
    private int visibleCount;
    private int lastVisibleCount;
    private int lastDataCount;
    /**
     * Axis spacing from the previous layout, used as the starting x spacing for newly added
     * points.
     */
    private float lastAxisRatio;

    public LineChart(Context context) {
        this(context, null);
    }


    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
    }

    @Override
    protected void onAnimate(float ratio) {
        super.onAnimate(ratio);
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            for (int pointIndex = 0; pointIndex < visibleCount; pointIndex++) {
                series.get(groupIndex).animate(ratio);
            }
        }
    }

    protected void drawSeries(Canvas canvas) {
        float pointRadius = toPixels(style.getPointRadius());
        for (int i = 0; i < groupCount; i++) {
            // This chart is passed as the label renderer only when the legend is shown; otherwise
            // null is passed and drawLabel is not reached through here.
            drawPoints(canvas, series.get(i), pointPaint, getDragDistance(), 0,
                    pointRadius, getCenterRect(), style.isShowLegend() ? this : null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas, RectF contentRect) {
        super.onDraw(canvas, contentRect);
        // Lines and fills are clipped to the center rect, while points and labels are drawn after
        // restore so that clip does not cut them.
        canvas.save();
        canvas.clipRect(getCenterRect());
        drawLines(canvas);
        canvas.restore();
        drawSeries(canvas);
        drawLabels(canvas);
    }
    /**
     * Builds a closed path that rises from the bottom edge at the first point, follows the points,
     * and drops back to the bottom at the last point, then draws it with the given paint.
     */
    protected void drawArea(Canvas context, AxisScale series, Paint paint) {
        linePath.reset();
        for (int i = 0; i < series.getPointCount(); i++) {
            ChartPoint point = series.getPoint(i);
            // drawLines calls this only for two or more points, so the first and last branches
            // never handle the same point.
            if (i == 0) {
                linePath.moveTo(point.getX() - getDragDistance(), getCenterRect().bottom);
                linePath.lineTo(point.getX() - getDragDistance(), point.getY());
            } else if (i == series.getPointCount() - 1) {
                linePath.lineTo(point.getX() - getDragDistance(), point.getY() );
                linePath.lineTo(point.getX() - getDragDistance(), getCenterRect().bottom);
            } else {
                linePath.lineTo(point.getX() - getDragDistance(), point.getY());
            }
        }
        linePath.close();
        // Only fillPaint gets the series color through withAlpha with 60, so the passed paint
        // carries that color only when it is fillPaint, as in drawLines.
        fillPaint.setColor(AmountFormatter.withAlpha(series.getColor(), 60));
        context.drawPath(linePath, paint);
    }

    protected void drawLineSeries(Canvas canvas, AxisScale series, Paint paint, float xOffset, float yOffset) {
        drawLineSegments(canvas, series, paint, xOffset, yOffset);
    }
    @Override
    public void drawLabel(Canvas canvas, ChartPoint label) {
        // Centers the text on the point and sets its baseline half a text height above it. Empty
        // text, as set for removed points, draws nothing.
        if (!TextUtils.isEmpty(label.getText())) {
            float textWidth = textPaint.measureText(label.getText());
            canvas.drawText(label.getText(), label.getX() - textWidth / 2,
                    label.getY() - textPaint.getTextSize() / 2, textPaint);
        }
    }
    // 初始化
    @Override
    protected void onLayout(RectF contentRect, LineDataProvider dataProvider) {
        super.onLayout(contentRect, dataProvider);
        textPaint.setTextSize(toPixels(style.getValueSize()));
        textPaint.setColor(style.getTitleColor());
        // Unlike the column chart, the spacing is always read fresh, even when there is no data.
        float axisRatio = getAxisPositionRatio();
        float centerOffset = style.isShowTitle() ? 0 : 0.5f;
        float startY = getCenterRect().bottom - toPixels(style.getLineWidth()) / 2f;
        float animateStartRatio = 0.9f;
        // Same widening as the column chart: the larger of the old and new targetCount, divided by
        // 0.9, plus one. For example, 9 and 18 give 21.
        visibleCount = (int) (Math.max(this.lastVisibleCount, targetCount)  / animateStartRatio + 1);
        // Capped to the points laid out below, new ones included.
        if (series.size() > 0) {
            visibleCount = Math.min(visibleCount, Math.max(dataCount, series.get(0).getPointCapacity()));
        }
        // Capacity keeps points past the current dataCount, so points of removed data still get
        // laid out and can drop to the baseline.
        int pointCount = Math.max(dataCount, series.size() > 0 ? series.get(0).getPointCapacity() : 0);
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            AxisScale line;
            if (series.size() > groupIndex) {
                line = series.get(groupIndex);
            } else {
                line = new AxisScale();
                series.add(line);
            }
            // Raised to pointCount so every index laid out below is in range, and set back to
            // dataCount after the loop.
            line.setPointCount(pointCount);
            line.setPointShape(dataProvider.getPointShape(groupIndex));
            // Passes true so a change of series color is animated.
            line.setColor(dataProvider.getSeriesColor(groupIndex), true);
            line.setLineStyle(dataProvider.getLineStyle(groupIndex));
            for (int i = 0; i < pointCount; i++) {
                boolean visible = i < visibleCount;
                boolean oldVisible = i < this.lastDataCount && i < dataCount;
                boolean removed = i < this.lastDataCount && i >= dataCount;
                boolean added = i >= this.lastDataCount && i < dataCount;
                float left = getCenterRect().left + axisRatio * (i + centerOffset);
                // Removed and spare points drop to the baseline at their slot, with animation only
                // when removed, and their text is cleared.
                if (!oldVisible && !added) {
                    line.getPoint(i).setPosition(left, startY, removed);
                    line.getPoint(i).setText("");
                } else {
                    // The height is the value above yMinValue times the pixels-per-unit ratio,
                    // measured up from startY.
                    float top = startY - getYAxisValueRatio() * (values[groupIndex][i] - yMinValue);
                    // New visible points first snap to the center rect's bottom, not to startY, at
                    // their x under the previous spacing, and the setPosition call below moves
                    // them from there.
                    if (added && visible) {
                        float oldAxisRatio = this.lastAxisRatio > 0 ? this.lastAxisRatio : axisRatio;
                        line.getPoint(i).setPosition(getCenterRect().left + oldAxisRatio * (i + centerOffset), getCenterRect().bottom, false);
                    }

                    // Points past visibleCount snap straight to their target, because they lie
                    // outside the animated range.
                    line.getPoint(i).setPosition(left, top, visible);
                    line.getPoint(i).setText(AmountFormatter.format(values[groupIndex][i], style.getLabelPrecision()));
                }
            }
            line.setPointCount(dataCount);
        }
        // Saved only after all groups are laid out, because the added-point branch needs the
        // previous spacing.
        this.lastAxisRatio = axisRatio;
        lastVisibleCount = targetCount;
        lastDataCount = dataCount;
    }

    @Override
    public int getSeriesColor(int seriesIndex) {
        // Reads from the laid-out series, so onLayout must have created the series for this index.
        return series.get(seriesIndex).getColor();
    }

    protected void drawLines(Canvas canvas) {
        for (int i = 0; i < groupCount; i++) {
            drawLineSeries(canvas, series.get(i), linePaint, getDragDistance(), 0);
            // The area is filled only when the style enables it and the series has two or more
            // points; it is drawn after its line.
            if (series.get(i).getPointCount() > 1 && style.isFilled()) {
                drawArea(canvas, series.get(i), fillPaint);
            }
        }
    }

    @Override
    public PointShape getPointShape(int seriesIndex) {
        return series.get(seriesIndex).getPointShape();
    }

    @Override
    public LineStyle getLineStyle(int seriesIndex) {
        return series.get(seriesIndex).getLineStyle();
    }
}
