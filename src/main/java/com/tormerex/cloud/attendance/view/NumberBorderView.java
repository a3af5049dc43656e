/*
 * Draws an integer, 20 dp high, centered inside the padded area with a gray rounded border.
 * setNumber stores the value and calls postInvalidate, so it can be called from any thread.
 */
package com.tormerex.cloud.attendance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 数字边框视图
 */
public class NumberBorderView extends View {

    private float density; //屏幕密度

    public NumberBorderView(Context context) {
        super(context);
        init();
    }

    public NumberBorderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberBorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Paint textPaint;
    private RectF borderRect;
    private int number;

    private void init() {
        density = getResources().getDisplayMetrics().density;
        textPaint = new Paint();
        textPaint.setTextSize(20 * density);
        textPaint.setAntiAlias(true);
        borderRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        borderRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

        textPaint.setColor(0xff333333);
        textPaint.setStyle(Paint.Style.FILL);

        float textWidth = textPaint.measureText(number + "");
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Vertical centering baseline: (height minus text height) / 2 minus the negative top.
        float height = (borderRect.height() - fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top;
        canvas.drawText(number + "", borderRect.left + (borderRect.width() - textWidth) / 2f, height + borderRect.top, textPaint);

        textPaint.setColor(0xffdddddd);
        textPaint.setStyle(Paint.Style.STROKE);
        // The border follows the padded rectangle with 9 dp corners.
        canvas.drawRoundRect(borderRect, 9 * density, 9 * density, textPaint);
    }

    public void setNumber(int number) {
        this.number = number;
        postInvalidate();
    }
}
