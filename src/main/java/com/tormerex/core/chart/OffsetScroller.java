package com.tormerex.core.chart;

/**
 * A scrolling offset in pixels that slides to a new value as an animation advances.
 */
public class OffsetScroller extends AnimatedFloat {

    public void setOffset(float offset, boolean animate) {
        setValue(offset, animate);
    }

    public void applyFraction(float fraction) {
        animate(fraction);
    }

    public float getOffset() {
        return getValue();
    }
}
