/*
 * Draws an integer centred in the padded area and a rounded gray border around that same area.
 * setNumber stores the value and calls postInvalidate, which may be used from any thread. onDraw
 * reuses one Paint, first filling the text and then stroking the border, so the border is drawn
 * over the text. Text size is 20 dp and the corner radius is 9 dp.
 */
package com.tormerex.cloud.module.attendance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 带边框的数字绘制
 */

public class NumberBorderView extends View {

    private Paint paint;

    private RectF rect;
    private int number;

    private float density;

    public NumberBorderView(final Context context) {
        super(context);
        initPaint();
    }

    public NumberBorderView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public NumberBorderView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        density = getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setTextSize(density * 20);
        paint.setAntiAlias(true);
        rect = new RectF();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The drawing area is recomputed on every draw, so size and padding changes take effect.
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        paint.setColor(0xff333333);
        paint.setStyle(Paint.Style.FILL);
        String text = number + "";
        float textWidth = paint.measureText(text);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Half the free vertical space, minus the negative font top, gives a baseline that centres
        // the glyph box vertically.
        float textOffset = (rect.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(text, rect.left + (rect.width() - textWidth) / 2, rect.top + textOffset, paint);
        paint.setColor(0xffdddddd);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, density * 9, density * 9, paint);
    }

    public void setNumber(int number) {
        this.number = number;
        postInvalidate();
    }
}
