package com.tormerex.core.chart.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.chart.AxisScale;
import com.tormerex.core.chart.BaseChart;
import com.tormerex.core.chart.ChartComponent;
import com.tormerex.core.chart.ChartIndicator;
import com.tormerex.core.chart.ChartPoint;
import com.tormerex.core.chart.IndicatorShape;
import com.tormerex.core.chart.LabelAlignment;
import com.tormerex.core.chart.line.LineOptions;
import com.tormerex.core.chart.line.LineStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis chart of groups of values: the y axis runs from the data's min to its max in
 * getYAxisValueCount labels, the x axis has one slot per position and shows getMaxPageCount slots
 * at once; more are reached by dragging sideways. A tap selects the position under it. Subclasses
 * lay out their shapes in onLayout and draw them in onDraw after the axes.
 */
public abstract class GroupChart<D extends ChartDataBase, S extends ChartStyle> extends BaseChart<D, S> {

    protected int groupCount;
    protected int dataCount;
    /** Positions shown at once (one page). */
    protected int targetCount;
    /** values[group][position] of the current data. */
    protected float[][] values = new float[0][0];
    protected float yMinValue;
    protected float yMaxValue;
    protected int selectedIndex = -1;
    protected PathEffect dashEffect;

    private final Axis yAxis = new Axis();
    private final List<Axis> xAxes = new ArrayList<>();
    private final RectF centerRect = new RectF();
    private final Paint axisPaint = new Paint();
    private final Paint labelPaint = new Paint();
    private final Paint markPaint = new Paint();
    private final Path path = new Path();
    private float dragDistance;
    private float axisRatio;
    private float downX, lastX;
    private boolean moved;
    private int touchSlop;
    private ChartComponent<RenderData> selectedPainter;

    public GroupChart(Context context) {
        this(context, null);
    }

    public GroupChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float dash = toPixels(3);
        dashEffect = new DashPathEffect(new float[]{dash, dash}, 0);
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setAntiAlias(true);
        markPaint.setAntiAlias(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Draws the selection marker or tip (SelectTipRenderer, SelectionPainter). */
    public void setSelectedPainter(ChartComponent<RenderData> painter) {
        this.selectedPainter = painter;
        invalidate();
    }

    @Override
    protected final void onDataSet(RectF contentRect, D data) {
        onLayout(contentRect, data);
    }

    /** Reads the data and places the axes; subclasses then place their shapes. */
    protected void onLayout(RectF contentRect, D data) {
        groupCount = data.getGroupCount();
        dataCount = data.getXAxisTextCount();
        targetCount = Math.max(1, Math.min(dataCount, data.getMaxPageCount()));
        values = new float[groupCount][dataCount];
        for (int g = 0; g < groupCount; g++) {
            for (int i = 0; i < dataCount; i++) {
                values[g][i] = data.getValue(g, i);
            }
        }
        yMinValue = data.getYAxisMinValue();
        yMaxValue = data.getYAxisMaxValue();
        int labels = Math.max(2, data.getYAxisValueCount());
        yAxis.setRange(yMinValue, yMaxValue, yMinValue, yMaxValue, false);
        yAxis.setScaleType(labels - 1, false);

        labelPaint.setTextSize(toPixels(style.getLabelSize()));
        labelPaint.setTypeface(style.getTextTypeface());
        float textHeight = labelPaint.getTextSize();
        float left = contentRect.left, right = contentRect.right;
        float top = contentRect.top + toPixels(style.getValueSize()) * 1.5f;
        float bottom = contentRect.bottom;
        if (style.isShowLabelY()) {
            float widest = 0;
            for (int i = 0; i < labels; i++) {
                widest = Math.max(widest, labelPaint.measureText(formatValue(yAxis.getScale().getStepValue(i))));
            }
            left += widest + textHeight / 2;
        }
        if (style.isShowLabelX()) {
            bottom -= textHeight * 1.5f;
        }
        List<ChartIndicator> indicators = data.getChartIndicators();
        if (style.getLabelPosition() != null && indicators != null && !indicators.isEmpty()) {
            if (style.getLabelPosition() == LabelAlignment.TOP_LEFT) {
                top += textHeight * 2;
            } else {
                bottom -= textHeight * 2;
            }
        }
        boolean centered = !style.isShowTitle();
        if (!centered && style.isShowLabelX()) {
            // the last position sits on the right edge: leave room for half its label
            float widest = 0;
            for (int i = 0; i < dataCount; i++) {
                String label = data.getXAxisText(i);
                widest = Math.max(widest, label == null ? 0 : labelPaint.measureText(label));
            }
            right -= widest / 2;
        }
        centerRect.set(left, top, Math.max(left, right), Math.max(top, bottom));
        yAxis.setSize(centerRect.height());

        axisRatio = centerRect.width() / targetCount;
        while (xAxes.size() < dataCount) {
            xAxes.add(new Axis());
        }
        for (int i = 0; i < dataCount; i++) {
            Axis axis = xAxes.get(i);
            axis.setPosition(i);
            axis.setLabel(data.getXAxisText(i));
            axis.setBoundsRange(centerRect.left + axisRatio * i, centerRect.left + axisRatio * (i + 1), centered);
            axis.getBounds().setSize(axis.getLabel() == null ? 0 : labelPaint.measureText(axis.getLabel()));
        }
        dragDistance = Math.max(0, Math.min(dragDistance, getMaxDragDistance()));
        if (selectedIndex >= dataCount) {
            selectedIndex = -1;
        }
    }

    /** Pixels between neighbouring positions. */
    protected float getAxisPositionRatio() {
        return axisRatio;
    }

    /** Pixels per value unit on the y axis. */
    protected float getYAxisValueRatio() {
        return yAxis.getScale().getRatio();
    }

    private float getMaxDragDistance() {
        return Math.max(0, axisRatio * dataCount - centerRect.width());
    }

    private String formatValue(float value) {
        return AmountFormatter.format(value, style.getLabelPrecision());
    }

    @Override
    public RectF getCenterRect() {
        return centerRect;
    }

    @Override
    public float getDragDistance() {
        return dragDistance;
    }

    @Override
    public int getSelectPosition() {
        return selectedIndex;
    }

    @Override
    public Axis getSelectPositionAxis() {
        return selectedIndex >= 0 && selectedIndex < dataCount ? xAxes.get(selectedIndex) : null;
    }

    @Override
    public float getValue(int groupIndex, int position) {
        return values[groupIndex][position];
    }

    @Override
    public float valueToY(float value) {
        return centerRect.bottom - getYAxisValueRatio() * (value - yMinValue);
    }

    /** The position under the pixel x, or -1. */
    public int positionAt(float x) {
        float offset = x + dragDistance - centerRect.left;
        int index = axisRatio > 0 ? (int) Math.floor(offset / axisRatio) : -1;
        return offset >= 0 && index < dataCount ? index : -1;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF contentRect) {
        onDraw(canvas, contentRect);
    }

    /** The grid, the axes, the y labels and the border; subclasses draw their data after it. */
    protected void onDraw(Canvas canvas, RectF contentRect) {
        labelPaint.setColor(style.getLabelColor());
        AxisScale scale = yAxis.getScale();
        if (style.isShowGrid()) {
            applyLine(style.getGridColor(), style.getGridWidth(), style.getGridLineStyle());
            for (int i = 1; i <= scale.getSteps(); i++) {
                drawHorizontal(canvas, valueToY(scale.getStepValue(i)));
            }
        }
        if (style.isShowVerticalGrid()) {
            applyLine(style.getDividerColor(), style.getGridWidth(), style.getGridLineStyle());
            for (int i = 0; i < dataCount; i++) {
                float x = xAxes.get(i).getBounds().getStart() - dragDistance;
                if (x >= centerRect.left && x <= centerRect.right) {
                    path.reset();
                    path.moveTo(x, centerRect.top);
                    path.lineTo(x, centerRect.bottom);
                    canvas.drawPath(path, axisPaint);
                }
            }
        }
        if (style.isShowLabelY()) {
            for (int i = 0; i <= scale.getSteps(); i++) {
                String text = formatValue(scale.getStepValue(i));
                canvas.drawText(text, centerRect.left - labelPaint.measureText(text) - labelPaint.getTextSize() / 2,
                        valueToY(scale.getStepValue(i)) + labelPaint.getTextSize() / 3, labelPaint);
            }
        }
        applyLine(style.getAxisColor(), style.getLineWidth(), style.getAxisLineStyle());
        if (style.isShowXAxis()) {
            drawHorizontal(canvas, centerRect.bottom);
        }
        if (style.isShowYAxis()) {
            path.reset();
            path.moveTo(centerRect.left, centerRect.top);
            path.lineTo(centerRect.left, centerRect.bottom);
            canvas.drawPath(path, axisPaint);
        }
        if (style.isShowBorder()) {
            applyLine(style.getBorderColor(), style.getLineWidth(), LineStyle.NORMAL);
            canvas.drawRect(contentRect, axisPaint);
        }
        notifyDrawStage(canvas, DrawStage.AFTER_AXIS);
    }

    private void applyLine(int color, float width, LineStyle lineStyle) {
        axisPaint.setColor(color);
        axisPaint.setStrokeWidth(toPixels(width));
        axisPaint.setPathEffect(lineStyle == LineStyle.DASH ? dashEffect : null);
    }

    private void drawHorizontal(Canvas canvas, float y) {
        path.reset();
        path.moveTo(centerRect.left, y);
        path.lineTo(centerRect.right, y);
        canvas.drawPath(path, axisPaint);
    }

    /** The x labels, the legend and the selection painter. */
    protected void drawLabels(Canvas canvas) {
        labelPaint.setColor(style.getLabelColor());
        float textSize = labelPaint.getTextSize();
        if (style.isShowLabelX()) {
            for (int i = 0; i < dataCount; i++) {
                Axis axis = xAxes.get(i);
                float x = axis.getBounds().getStart() - dragDistance;
                if (axis.getLabel() != null && x >= centerRect.left - 1 && x <= centerRect.right + 1) {
                    canvas.drawText(axis.getLabel(), x - axis.getBounds().getSize() / 2,
                            centerRect.bottom + textSize * 1.2f, labelPaint);
                }
            }
        }
        List<ChartIndicator> indicators = adapter.getChartIndicators();
        if (style.getLabelPosition() != null && indicators != null) {
            labelPaint.setColor(style.getTitleColor());
            drawLegend(canvas, indicators, textSize);
        }
        if (selectedPainter != null) {
            selectedPainter.draw(canvas, this);
        }
    }

    private void drawLegend(Canvas canvas, List<ChartIndicator> indicators, float textSize) {
        float mark = textSize * 1.5f, gap = textSize;
        float width = 0;
        for (ChartIndicator indicator : indicators) {
            width += mark + gap / 2 + labelPaint.measureText(indicator.getLabel()) + gap;
        }
        RectF content = getContentRect();
        float x, y;
        if (style.getLabelPosition() == LabelAlignment.TOP_LEFT) {
            x = centerRect.left;
            y = content.top + textSize;
        } else {
            x = content.centerX() - width / 2;
            y = content.bottom - textSize / 2;
        }
        float markY = y - textSize / 3;
        for (ChartIndicator indicator : indicators) {
            markPaint.setColor(indicator.getColor());
            markPaint.setStrokeWidth(toPixels(1));
            markPaint.setPathEffect(null);
            if (indicator.getShape() == IndicatorShape.DASH_LINE) {
                markPaint.setPathEffect(dashEffect);
                markPaint.setStyle(Paint.Style.STROKE);
                path.reset();
                path.moveTo(x, markY);
                path.lineTo(x + mark, markY);
                canvas.drawPath(path, markPaint);
            } else {
                markPaint.setStyle(Paint.Style.FILL);
                if (indicator.getShape() == IndicatorShape.LINE_POINT) {
                    canvas.drawLine(x, markY, x + mark, markY, markPaint);
                }
                AmountFormatter.drawValue(canvas, markPaint, indicator.getPointShape(), x + mark / 2, markY, textSize / 3);
            }
            x += mark + gap / 2;
            canvas.drawText(indicator.getLabel(), x, y, labelPaint);
            x += labelPaint.measureText(indicator.getLabel()) + gap;
        }
    }

    /**
     * The points of a series (x shifted left by xOffset, y up by yOffset), each as its series'
     * point shape, with its text when a label renderer is given. Points outside the clip's width
     * are skipped.
     */
    protected void drawPoints(Canvas canvas, AxisScale series, Paint paint, float xOffset, float yOffset,
                              float radius, RectF clip, PointLabelRenderer labelRenderer) {
        paint.setColor(series.getColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        canvas.save();
        canvas.translate(-xOffset, -yOffset);
        for (int i = 0; i < series.getPointCount(); i++) {
            ChartPoint point = series.getPoint(i);
            float x = point.getX() - xOffset;
            if (x < clip.left || x > clip.right) {
                continue;
            }
            if (series.getPointShape() != null && radius > 0) {
                AmountFormatter.drawValue(canvas, paint, series.getPointShape(), point.getX(), point.getY(), radius);
            }
            if (labelRenderer != null && !TextUtils.isEmpty(point.getText())) {
                labelRenderer.drawLabel(canvas, point);
            }
        }
        canvas.restore();
    }

    /**
     * Joins the points of a series in the series' colour and line style: DASH dashes every
     * segment, MIX only the last one.
     */
    protected void drawLineSegments(Canvas canvas, AxisScale series, Paint paint, float xOffset, float yOffset) {
        paint.setColor(series.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, toPixels(style.getLineWidth())));
        int count = series.getPointCount();
        for (int i = 1; i < count; i++) {
            ChartPoint from = series.getPoint(i - 1), to = series.getPoint(i);
            LineStyle lineStyle = series.getLineStyle();
            if (lineStyle == null && style instanceof LineOptions) {
                lineStyle = ((LineOptions) style).getLineStyle();
            }
            boolean dashed = lineStyle == LineStyle.DASH || (lineStyle == LineStyle.MIX && i == count - 1);
            paint.setPathEffect(dashed ? dashEffect : null);
            path.reset();
            path.moveTo(from.getX() - xOffset, from.getY() - yOffset);
            path.lineTo(to.getX() - xOffset, to.getY() - yOffset);
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                moved = false;
                if (getMaxDragDistance() > 0 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(event.getX() - downX) >= touchSlop) {
                    moved = true;
                }
                if (moved) {
                    dragDistance = Math.max(0, Math.min(dragDistance + lastX - event.getX(), getMaxDragDistance()));
                    lastX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    int position = positionAt(event.getX());
                    if (position >= 0) {
                        selectedIndex = position;
                        invalidate();
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
