/*
 * Draws a circular progress ring: an optional full-circle track, plus an arc that grows clockwise
 * from the top in proportion to progress. Stroke width and colours are kept in fields and read on
 * each onDraw.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CircleProgressView extends View {

    private Paint paint;
    private RectF contentRect;
    private int progressColor;
    private int trackColor;
    /**
     * 0~100
     */
    private float progress = 0;
    /**
     * px单位
     */
    private float strokeWidth;
    private RectF arcRect;

    public CircleProgressView(Context context) {
        super(context);
        contentRect = new RectF();
        arcRect = new RectF();
        initPaint();
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        contentRect = new RectF();
        arcRect = new RectF();
        initPaint();
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentRect = new RectF();
        arcRect = new RectF();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        // Red progress by default; trackColor stays 0, which makes onDraw skip the track.
        progressColor = 0xffff0000;
        strokeWidth = 5 * getResources().getDisplayMetrics().density;
    }

    /**
     * The colours are read on the next draw, and a trackColor of 0 hides the track.
     */
    public void setColors(int progressColor, int trackColor) {
        this.progressColor = progressColor;
        this.trackColor = trackColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(strokeWidth);
        contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Subtracting the stroke width keeps the stroke, which is centred on the path, inside the
        // padded area; for example, 100 px of content with a 10 px stroke gives a radius of 45.
        float radius = (Math.min(contentRect.width(), contentRect.height()) - paint.getStrokeWidth()) / 2;
        arcRect.set(contentRect.centerX() - radius, contentRect.centerY() - radius, contentRect.centerX() + radius, contentRect.centerY() + radius);
        if (trackColor != 0) {
            paint.setColor(trackColor);
            canvas.drawArc(arcRect, 0, 360, false, paint);
        }
        paint.setColor(progressColor);
        // The arc starts at -90°, the top; for example, progress 25 sweeps 90°. The value is not
        // clamped, so progress outside 0 to 100 sweeps past a full turn or backwards.
        canvas.drawArc(arcRect, -90, 360 * progress / 100, false, paint);
    }

    /**
     * @param progress 进度值，0~100之间
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * @param strokeWidth 默认为5dp
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
