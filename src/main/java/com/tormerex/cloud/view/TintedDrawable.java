/*
 * Wraps a resource drawable so it can be recolored with one call, forwarding drawing, size,
 * opacity, alpha, bounds and color filter to the wrapped copy.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * 可以进行tint（着色）的Drawable
 */
public class TintedDrawable extends Drawable {
    private Drawable drawable;

    public TintedDrawable(Context context, int resId) {
        // mutate gives this wrapper its own drawable state, so tinting here does not recolor other
        // drawables loaded from the same resource.
        drawable = context.getResources().getDrawable(resId).mutate();
    }

    public void setTintColor(int color) {
        // SRC_IN keeps the drawable's alpha shape and fills each visible pixel with the given
        // color. A later setColorFilter call replaces this tint.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Bounds are stored on both drawables: the wrapper's getBounds reports them, and the inner
        // drawable needs them to draw in the same place.
        super.setBounds(left, top, right, bottom);
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        drawable.setBounds(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

}
