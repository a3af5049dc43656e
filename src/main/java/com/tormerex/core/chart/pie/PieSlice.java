/*
 * Holds one pie entry as a plain label plus an animated value, color and highlight color. Each
 * setter hands its animate flag to the matching animated field, and update(percent) advances all
 * three fields together. The getters return the fields' current values, which may be partway
 * through an animation.
 */
package com.tormerex.core.chart.pie;

import com.tormerex.core.chart.AnimatedFloat;
import com.tormerex.core.chart.AnimatedInt;

/**
 * 饼片
 */
public class PieSlice {

    /**
     * The label is not animated and changes at once.
     */
    private String label;
    private AnimatedInt color = new AnimatedInt(), highlightColor = new AnimatedInt();
    private AnimatedFloat value = new AnimatedFloat();

    public String getLabel() {
        return label;
    }

    /**
     * All three fields get the same percent so the value and both colors stay in step.
     */
    public void update(float percent) {
        value.update(percent);
        color.update(percent);
        highlightColor.update(percent);
    }

    public void setValue(float value, boolean animate) {
        this.value.setValue(value, animate);
    }

    public void setColor(int color, boolean animate) {
        this.color.setValue(color, animate);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getColor() {
        return color.getValue();
    }

    public void setHighlightColor(int highlightValue, boolean animate) {
        highlightColor.setValue(highlightValue, animate);
    }

    public int getHighlightColor() {
        return highlightColor.getValue();
    }

    public float getValue() {
        return value.getValue();
    }
}
