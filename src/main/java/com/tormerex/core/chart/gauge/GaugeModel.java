package com.tormerex.core.chart.gauge;

/**
 * A gauge laid out for drawing: the dial circle, the arc it spans (canvas degrees, clockwise from
 * 3 o'clock), the division labels and where the current value points.
 */
public class GaugeModel {

    float centerX;
    float centerY;
    float radius;
    float startAngle;
    float totalDegree;
    /** Degrees from startAngle to the current value, animated. */
    float valueDegree;
    String[] divisionLabels = new String[0];
    String valueText = "";
    String name = "";

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getTotalDegree() {
        return totalDegree;
    }

    public float getValueDegree() {
        return valueDegree;
    }

    public String[] getDivisionLabels() {
        return divisionLabels;
    }

    public String getValueText() {
        return valueText;
    }

    public String getName() {
        return name;
    }

    /**
     * Degrees along the arc for the value, clamped to the arc: (value - min) / (max - min) of the
     * total; 0 when the range is empty.
     */
    public static float degreeOf(float value, float min, float max, float totalDegree) {
        if (max <= min) {
            return 0;
        }
        float ratio = (value - min) / (max - min);
        return Math.max(0, Math.min(1, ratio)) * totalDegree;
    }
}
