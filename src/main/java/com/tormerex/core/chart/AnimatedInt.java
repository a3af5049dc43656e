package com.tormerex.core.chart;

/**
 * A colour that blends from what it was to a new colour as an animation advances, channel by
 * channel (alpha, red, green, blue). Without animate it changes at once.
 */
public class AnimatedInt {

    private int start;
    private int target;
    private int value;

    public void setValue(int newValue, boolean animate) {
        start = animate ? value : newValue;
        target = newValue;
        if (!animate) {
            value = newValue;
        }
    }

    public void animate(float ratio) {
        if (ratio >= 1) {
            value = start = target;
            return;
        }
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int from = (start >>> shift) & 0xff;
            int to = (target >>> shift) & 0xff;
            result |= (Math.round(from + (to - from) * ratio) & 0xff) << shift;
        }
        value = result;
    }

    public void update(float ratio) {
        animate(ratio);
    }

    public int getValue() {
        return value;
    }
}
