package com.tormerex.core.chart.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormerex.core.chart.ChartComponent;

/**
 * Marks the selected position: a vertical line through the plot area and a ring on the value of
 * the first group.
 */
public class SelectionPainter extends ChartComponent<RenderData> {

    private final Paint linePaint = new Paint();
    private final Paint ringPaint = new Paint();
    private final float radius;

    public SelectionPainter(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(density);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.5f * density);
    }

    @Override
    public void draw(Canvas canvas, RenderData data) {
        int position = data.getSelectPosition();
        Axis axis = data.getSelectPositionAxis();
        if (position < 0 || axis == null) {
            return;
        }
        RectF rect = data.getCenterRect();
        float x = axis.getBounds().getStart() - data.getDragDistance();
        if (x < rect.left || x > rect.right) {
            return;
        }
        canvas.drawLine(x, rect.top, x, rect.bottom, linePaint);
        canvas.drawCircle(x, data.valueToY(data.getValue(0, position)), radius, ringPaint);
    }
}
