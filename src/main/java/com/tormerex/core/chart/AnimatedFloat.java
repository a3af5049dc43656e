package com.tormerex.core.chart;

/**
 * A float that moves from where it was to a new value as an animation advances: setValue with
 * animate starts the move, and animate/update(ratio) sets the value ratio of the way there
 * (0 = start, 1 = target). Without animate the value jumps at once.
 */
public class AnimatedFloat {

    private float start;
    private float target;
    private float value;

    public void setValue(float newValue, boolean animate) {
        start = animate ? value : newValue;
        target = newValue;
        if (!animate) {
            value = newValue;
        }
    }

    public void animate(float ratio) {
        value = ratio >= 1 ? target : start + (target - start) * ratio;
        if (ratio >= 1) {
            start = target;
        }
    }

    public void update(float ratio) {
        animate(ratio);
    }

    public float getValue() {
        return value;
    }
}
