package com.tormerex.core.chart;

/**
 * The pixel slot of one position on an axis. With border padding the position sits in the middle
 * of its slot, without it at the slot's start. The size is the width of the label drawn there.
 */
public class AxisBounds {

    private float min;
    private float max;
    private boolean hasBorderPadding;
    private float size;

    public void setRange(float min, float max, boolean hasBorderPadding) {
        this.min = min;
        this.max = max;
        this.hasBorderPadding = hasBorderPadding;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }

    /** The pixel the position (and its point, bar centre or label centre) sits at. */
    public float getStart() {
        return hasBorderPadding ? (min + max) / 2 : min;
    }

    /** Whether the pixel x lies in this slot. */
    public boolean contains(float x) {
        return x >= min && x < max;
    }
}
