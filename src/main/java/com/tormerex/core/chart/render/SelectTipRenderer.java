/*
 * Draws a rounded tip box with an arrow at the selected point, showing its group-0 value. draw
 * maps the value to y, picks normal or empty colors and text, sizes the box from the measured
 * text, opens it left or right of the selection x, moves it down if it would cross the center
 * area's top, then fills path and text inside a clip. The path, rectangles and paints are built
 * once in the constructor and reused on each draw.
 */
package com.tormerex.core.chart.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.tormerex.core.chart.ChartComponent;

import java.text.NumberFormat;

/**
 * 选中区域提示文字
 */
public class SelectTipRenderer extends ChartComponent<RenderData> {
    Path path;
    RectF rect;
    float horizontalPadding;
    float verticalPadding;
    float arrowWidth;
    float arrowHeight;
    float cornerRadius;
    Paint fillPaint;
    Paint textPaint;
    RectF tmpRect;
    EmptyChecker emptyChecker;
    /**
     * Grouping is switched off in the constructor, so large values print without thousands
     * separators.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance();
    int fillColor;
    int textColor;
    int emptyFillColor;
    int emptyTextColor;

    public interface EmptyChecker {
        boolean isEmpty(float value);
    }

    public SelectTipRenderer(Context context, int fillColor, int textColor) {
        // Passes no checker and reuses the normal colors, so the empty branch in draw is never
        // taken.
        this(context, fillColor, textColor, fillColor, textColor, null);
    }

    public SelectTipRenderer(Context context, int fillColor, int textColor, int
            emptyFillColor, int emptyTextColor, EmptyChecker emptyChecker) {
        this.emptyChecker = emptyChecker;
        this.fillColor = fillColor;
        this.textColor = textColor;
        this.emptyFillColor = emptyFillColor;
        this.emptyTextColor = emptyTextColor;
        // Sizes below scale with screen density; at density 2 the paddings and arrow are 8 pixels
        // and text is 16.
        float density = context.getResources().getDisplayMetrics().density;
        numberFormat.setGroupingUsed(false);
        path = new Path();
        rect = new RectF();
        tmpRect = new RectF();
        horizontalPadding = 4 * density;
        verticalPadding = 4 * density;
        arrowWidth = 4 * density;
        arrowHeight = 4 * density;
        cornerRadius = 3 * density;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint
                .Style.FILL);
        textPaint = new Paint();
        textPaint.setTextSize(8 * density);
        textPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas, RenderData data) {
        // The style must be a ChartStyle or this cast throws; a negative labelPrecision is treated as
        // zero fraction digits by NumberFormat.
        numberFormat.setMaximumFractionDigits(((ChartStyle) (data.getStyle())).getLabelPrecision());
        int selectPosition = data.getSelectPosition();

        Axis selectPositionAxis = data.getSelectPositionAxis();
        // A negative index means no selection, and without the axis there is no x to anchor the
        // tip.
        if (selectPosition < 0 || selectPositionAxis == null) {
            return;
        }

        float value = data.getValue(0, selectPosition);
        float y = data.valueToY(value);
        String text;
        // When the checker reports the value empty, fixed placeholder text and the empty colors
        // replace the formatted number.
        if (emptyChecker != null && emptyChecker.isEmpty(value)) {
            fillPaint.setColor(emptyFillColor);
            textPaint.setColor(emptyTextColor);
            text = "未填";
        } else {
            text = numberFormat.format(value);
            fillPaint.setColor(fillColor);
            textPaint.setColor(textColor);
        }

        // 文字宽度
        float textWidth = textPaint.measureText(text);
        // 指示条的x
        float positionX = selectPositionAxis.getBounds().getStart() - data.getDragDistance();
        // 指示的实际宽度
        float width = textWidth + horizontalPadding * 2;
        // Box height is twice the text size, e.g. 32 pixels for 16-pixel text.
        float height = textPaint.getTextSize() * 2;
        // Opens to the left when the box fits there, or when more room lies left than right; e.g.
        // center 0..300, x 200, width 60 gives 140 > 0, so shiftX becomes -60.
        boolean alignToRight = (positionX - width > data.getCenterRect().left)
                || (positionX - data.getCenterRect().left > data.getCenterRect().right - positionX);
        // 向左弹出时，偏移量
        float shiftX = 0;
        if (alignToRight) {
            shiftX = -width;
        }
        // 提示框超出顶部时向下移动的距离
        float t = Math.max(data.getCenterRect().top - (y - height - arrowHeight - verticalPadding), 0);
        // The box bottom sits arrowHeight plus verticalPadding above y, and t pushes it down by
        // any overflow past the top; e.g. top 10, y 30, height 16, arrow and padding 4: raw top 6,
        // t 4, box 10..26.
        rect.set(positionX + shiftX, y - height - arrowHeight - verticalPadding + t, positionX + width + shiftX, y - arrowHeight - verticalPadding + t);

        // save current clip before modifying clip.
        canvas.save();
        canvas.clipRect(data.getCenterRect());

        path.reset();
        // The outline runs clockwise from the top edge with quarter arcs at the corners; the arrow
        // replaces the bottom corner lying on positionX, so its tip points at the selection.
        path.moveTo(rect.left + cornerRadius, rect.top);
        path.lineTo(rect.right - cornerRadius, rect.top);
        tmpRect.set(rect.right - cornerRadius * 2, rect.top, rect.right, rect.top + cornerRadius * 2);
        path.arcTo(tmpRect, 270, 90);
        if (alignToRight) {
            path.lineTo(rect.right, rect.bottom + arrowHeight);
            path.lineTo(rect.right - arrowWidth, rect.bottom);
            path.lineTo(rect.left + cornerRadius, rect.bottom);
            tmpRect.set(rect.left, rect.bottom - cornerRadius * 2, rect.left + cornerRadius * 2, rect.bottom);
            path.arcTo(tmpRect, 90, 90);
        } else {
            path.lineTo(rect.right, rect.bottom - cornerRadius);
            tmpRect.set(rect.right - cornerRadius * 2, rect.bottom - cornerRadius * 2, rect.right, rect.bottom);
            path.arcTo(tmpRect, 0, 90);
            path.lineTo(rect.left + arrowWidth, rect.bottom);
            path.lineTo(rect.left, rect.bottom + arrowHeight);
        }
        path.lineTo(rect.left, rect.top + cornerRadius);
        tmpRect.set(rect.left, rect.top, rect.left + cornerRadius * 2, rect.top + cornerRadius * 2);
        path.arcTo(tmpRect, 180, 90);
        path.close();

        canvas.drawPath(path, fillPaint);

        // Baseline is the box middle plus half the text size, roughly centering the text
        // vertically.
        canvas.drawText(text, rect.left + horizontalPadding, rect.bottom - height /
                2 + textPaint.getTextSize() /
                2, textPaint);

        canvas.restore();
        path.reset();
    }
}
