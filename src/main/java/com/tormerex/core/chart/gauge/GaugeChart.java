package com.tormerex.core.chart.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.chart.AnimatedFloat;
import com.tormerex.core.chart.BaseChart;

/**
 * A dial: an arc of getTotalDegree degrees, symmetric about the bottom, split into the style's
 * divisions (highlighted ones in the arc colour, the others faded) with their values as labels, a
 * hand at the current value, and the value (with its suffix and unit) and the chart name in the
 * middle.
 */
public class GaugeChart extends BaseChart<GaugeData, GaugeStyle> implements GaugeDrawer {

    private final GaugeModel model = new GaugeModel();
    private final AnimatedFloat valueDegree = new AnimatedFloat();
    private final Paint arcPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final RectF arcRect = new RectF();

    public GaugeChart(Context context) {
        this(context, null);
    }

    public GaugeChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GaugeChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public GaugeModel getModel() {
        return model;
    }

    @Override
    protected void onDataSet(RectF bounds, GaugeData data) {
        float total = data.getTotalDegree();
        float min = data.getMinValue(), max = data.getMaxValue();
        model.totalDegree = total;
        model.startAngle = 90 + (360 - total) / 2 + style.getStartAngle();
        model.centerX = bounds.centerX();
        model.centerY = bounds.centerY();
        model.radius = Math.max(0, Math.min(bounds.width(), bounds.height()) / 2 - toPixels(style.getPadding()));
        int divisions = Math.max(1, style.getDivisions());
        model.divisionLabels = new String[divisions + 1];
        for (int i = 0; i <= divisions; i++) {
            model.divisionLabels[i] = AmountFormatter.format(min + (max - min) * i / divisions, style.getValuePrecision());
        }
        model.valueText = AmountFormatter.format(data.getCurValue(), style.getValuePrecision()) + valueSuffix;
        model.name = data.getChartName() == null ? "" : data.getChartName();
        valueDegree.setValue(GaugeModel.degreeOf(data.getCurValue(), min, max, total), true);
        model.valueDegree = valueDegree.getValue();
    }

    @Override
    protected void onAnimate(float ratio) {
        valueDegree.animate(ratio);
        model.valueDegree = valueDegree.getValue();
    }

    @Override
    protected void drawChart(Canvas canvas, RectF contentRect) {
        draw(model, canvas);
    }

    @Override
    public void draw(GaugeModel data, Canvas canvas) {
        float r = data.getRadius();
        if (r <= 0) {
            return;
        }
        int divisions = data.getDivisionLabels().length - 1;
        float stroke = toPixels(style.getStrokeWidth());
        arcRect.set(data.getCenterX() - r, data.getCenterY() - r, data.getCenterX() + r, data.getCenterY() + r);
        arcPaint.setStyle(Paint.Style.STROKE);
        // the division arcs
        arcPaint.setStrokeWidth(stroke);
        float sweep = data.getTotalDegree() / divisions;
        for (int i = 0; i < divisions; i++) {
            arcPaint.setColor(adapter.isHighlighted(i) ? style.getArcColor() : AmountFormatter.withAlpha(style.getArcColor(), 90));
            canvas.drawArc(arcRect, data.getStartAngle() + sweep * i, sweep, false, arcPaint);
        }
        // the inner ring and the ticks with their labels
        float ringRadius = r - stroke - toPixels(style.getTickLength());
        arcPaint.setStrokeWidth(toPixels(style.getRingWidth()));
        arcPaint.setColor(AmountFormatter.withAlpha(style.getArcColor(), 140));
        arcRect.inset(r - ringRadius, r - ringRadius);
        canvas.drawArc(arcRect, data.getStartAngle(), data.getTotalDegree(), false, arcPaint);
        arcPaint.setStrokeWidth(toPixels(style.getTickWidth()));
        textPaint.setTextSize(toPixels(style.getLabelSize()));
        textPaint.setColor(style.getArcColor());
        for (int i = 0; i <= divisions; i++) {
            float angle = data.getStartAngle() + sweep * i;
            canvas.drawLine(AmountFormatter.getPointX(data.getCenterX(), ringRadius, angle),
                    AmountFormatter.getPointY(data.getCenterY(), ringRadius, angle),
                    AmountFormatter.getPointX(data.getCenterX(), ringRadius + toPixels(style.getTickLength()), angle),
                    AmountFormatter.getPointY(data.getCenterY(), ringRadius + toPixels(style.getTickLength()), angle), arcPaint);
            float labelRadius = ringRadius - toPixels(style.getValueOffset());
            canvas.drawText(data.getDivisionLabels()[i], AmountFormatter.getPointX(data.getCenterX(), labelRadius, angle),
                    AmountFormatter.getPointY(data.getCenterY(), labelRadius, angle) + textPaint.getTextSize() / 3, textPaint);
        }
        // the hand
        float handAngle = data.getStartAngle() + data.getValueDegree();
        arcPaint.setStrokeWidth(toPixels(style.getBorderWidth() * 2));
        arcPaint.setColor(style.getArcColor());
        canvas.drawLine(data.getCenterX(), data.getCenterY(),
                AmountFormatter.getPointX(data.getCenterX(), ringRadius, handAngle),
                AmountFormatter.getPointY(data.getCenterY(), ringRadius, handAngle), arcPaint);
        // value and name
        textPaint.setTextSize(toPixels(style.getTextSize()));
        textPaint.setColor(style.getArcColor());
        canvas.drawText(data.getValueText(), data.getCenterX(), data.getCenterY() + r / 2, textPaint);
        textPaint.setTextSize(toPixels(style.getLabelSize()));
        textPaint.setColor(Color.GRAY);
        canvas.drawText(data.getName(), data.getCenterX(), data.getCenterY() + r / 2 + textPaint.getTextSize() * 1.5f, textPaint);
    }
}
