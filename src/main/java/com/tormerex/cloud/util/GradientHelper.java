package com.tormerex.cloud.util;

import android.graphics.drawable.GradientDrawable;

/**
 * Rounded rectangle and circle backgrounds built in code.
 */
public class GradientHelper {

    /** A rounded rectangle filled with fillColor, with a stroke when strokeWidth is above 0. */
    public static GradientDrawable createDrawable(int fillColor, float strokeWidth, int strokeColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setStroke(Math.round(strokeWidth), strokeColor);
        }
        return drawable;
    }

    public static GradientDrawable createCornerDrawable(int fillColor, float radius) {
        return createDrawable(fillColor, 0, 0, radius);
    }

    /** A circle filled with fillColor and ringed with strokeColor. */
    public static GradientDrawable createStrokeDrawable(int fillColor, float strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        drawable.setStroke(Math.round(strokeWidth), strokeColor);
        return drawable;
    }
}
