package com.tormerex.core.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.tormerex.core.chart.line.PointShape;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number text for amounts and chart labels, the circle geometry the pie chart draws with, and
 * the point marks of line charts and legends.
 */
public class AmountFormatter {

    /**
     * The value with at most the given digits after the point, rounded half up, with no
     * grouping and no trailing zeros: format(1234.5, 2) is "1234.5", format(2.0, 2) is "2".
     */
    public static String format(double value, int maxFractionDigits) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(false);
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMaximumFractionDigits(Math.max(0, maxFractionDigits));
        return format.format(value);
    }

    /** The same text as format. */
    public static String round(double value, int maxFractionDigits) {
        return format(value, maxFractionDigits);
    }

    /** The colour with its alpha replaced (0..255). */
    public static int withAlpha(int color, int alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** x of the point at the angle (degrees, clockwise from 3 o'clock) on a circle. */
    public static float getPointX(float centerX, float radius, float angle) {
        return (float) (centerX + radius * Math.cos(Math.toRadians(angle)));
    }

    /** y of the point at the angle (degrees, clockwise from 3 o'clock) on a circle. */
    public static float getPointY(float centerY, float radius, float angle) {
        return (float) (centerY + radius * Math.sin(Math.toRadians(angle)));
    }

    /** The angle (0..360 degrees, clockwise from 3 o'clock) of a point seen from the centre. */
    public static float getAngle(float centerX, float centerY, float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        return (float) (angle < 0 ? angle + 360 : angle);
    }

    /** A point mark of the shape centred on x, y with the radius, filled with the paint. */
    public static void drawValue(Canvas canvas, Paint paint, PointShape shape, float x, float y, float radius) {
        if (shape == null) {
            return;
        }
        switch (shape) {
            case ROUND:
                canvas.drawCircle(x, y, radius, paint);
                break;
            case SQUARE:
                canvas.drawRect(x - radius, y - radius, x + radius, y + radius, paint);
                break;
            case TRIANGLE:
                canvas.drawPath(polygon(x, y, radius, 3, 1), paint);
                break;
            case PENTAGON:
                canvas.drawPath(polygon(x, y, radius, 5, 1), paint);
                break;
            case STAR:
                canvas.drawPath(polygon(x, y, radius, 5, 0.45f), paint);
                break;
        }
    }

    /** A regular polygon (innerRatio 1) or star (corners alternating with innerRatio * radius), pointing up. */
    private static Path polygon(float x, float y, float radius, int corners, float innerRatio) {
        Path path = new Path();
        int steps = innerRatio < 1 ? corners * 2 : corners;
        for (int i = 0; i < steps; i++) {
            float r = (innerRatio < 1 && i % 2 == 1) ? radius * innerRatio : radius;
            float angle = -90 + 360f * i / steps;
            float px = getPointX(x, r, angle), py = getPointY(y, r, angle);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.close();
        return path;
    }
}
