/*
 * Draws a horizontal bar split into coloured bands, clipped to a rounded rectangle that fills the
 * view. Each band is as wide as its ratio times the view width. Callers call reset, then
 * addSegment once per band in left-to-right order, then refresh to redraw, because addSegment does
 * not invalidate. Segments dropped by reset go into a pool, and later addSegment calls reuse them
 * before creating new segment objects.
 */
package com.tormerex.cloud.module.personnel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @desc 不同颜色占比视图
 */
public class ColorRateView extends View {

    /**
     * Corner radius in pixels, used for both the x and y radius of the rounded mask.
     */
    private float radius = 12;
    /**
     * The mask rectangle is set in onLayout to the full view size at the origin, so it stays empty
     * until the first layout.
     */
    private RectF bounds = new RectF();
    private List<ColorSegment> segments = new ArrayList<>();
    /**
     * Holds recycled segments: reset moves every active segment here, and addSegment takes from
     * the front before allocating.
     */
    private List<ColorSegment> pool = new ArrayList<>();
    private Paint paint = new Paint();

    private class ColorSegment {
        private int color;
        private double ratio;

        private ColorSegment() {
        }
    }

    public ColorRateView(Context context) {
        this(context, null);
    }

    public ColorRateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * After this, the redraw shows only the white rounded mask, since no bands remain.
     */
    public void reset() {
        pool.addAll(segments);
        segments.clear();
        postInvalidate();
    }

    /**
     * Ratio is a fraction of the width, so 0.25 on a 400px view gives 100px. Ratios are neither
     * checked nor normalised: a total above 1 runs past the right edge, where the mask clips it,
     * and a total below 1 leaves white showing.
     */
    public void addSegment(int color, double ratio) {
        ColorSegment segment = pool.size() > 0 ? pool.remove(0) : new ColorSegment();
        segment.color = color;
        segment.ratio = ratio;
        segments.add(segment);
    }

    public void refresh() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen layer makes SRC_IN composite the bands against the white mask alone
        // instead of against content already on the view's canvas.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // SRC_IN keeps a band's colour only where the white mask already has pixels, so the end
        // bands take the rounded corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float x = 0;
        for (int i = 0; i < segments.size(); i++) {
            paint.setColor(segments.get(i).color);
            float left = x;
            // Bands stack from the left: with ratios 0.3 and 0.7 on a width of 200, the first
            // covers 0 to 60 and the second 60 to 200.
            float right = left + (float) (getWidth() * segments.get(i).ratio);
            canvas.drawRect(left, 0, right, getHeight(), paint);
            x = right;
        }
        // The paint is shared, so the mode must be cleared here; otherwise the next draw of the
        // white mask into an empty layer would produce nothing.
        paint.setXfermode(null);
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Local coordinates: r - l is the width and b - t is the height.
        bounds.set(0, 0, r - l, b - t);
    }

    /**
     * Only stores the value; the next draw picks it up.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }
}
