/*
 * Pairs an axis label and position with an AxisScale and an AxisBounds, both built by the instance
 * initializer before any constructor body or setter runs. setSize pushes one size into both
 * helpers, setBoundsRange only touches the bounds, and the scale-related setters forward to the
 * scale.
 */
package com.tormerex.core.chart.render;

import com.tormerex.core.chart.AxisBounds;
import com.tormerex.core.chart.AxisScale;

public class Axis {

    String label;
    float size;

    float position;
    AxisScale scale;
    AxisBounds bounds;

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public void setBoundsRange(float min, float max,boolean hasBorderPadding) {
        bounds.setRange(min, max,hasBorderPadding);
    }

    /**
     * Resets the scale with 0, then adds min..max followed by minValue..maxValue, both with the
     * same padding flag.
     */
    public void setRange(float min, float max, float minValue, float maxValue, boolean
            hasBorderPadding) {
        scale.reset(0);
        scale.addRange(min, max,hasBorderPadding);
        scale.addRange(minValue, maxValue,hasBorderPadding);
    }

    public void setScaleType(int scaleType, boolean hasBorderPadding) {
        scale.setScaleType(scaleType,hasBorderPadding);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setSize(float size) {
        scale.setSize(size);
        bounds.setSize(size);
    }

    {
        scale = new AxisScale();
        bounds = new AxisBounds();
    }

    public AxisScale getScale() {
        return scale;
    }

    public AxisBounds getBounds() {
        return bounds;
    }
}
