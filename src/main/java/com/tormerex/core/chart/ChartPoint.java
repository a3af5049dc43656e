package com.tormerex.core.chart;

/**
 * One point of a line series: an animated position in pixels and the text shown at it.
 */
public class ChartPoint {

    private final AnimatedFloat x = new AnimatedFloat();
    private final AnimatedFloat y = new AnimatedFloat();
    private String text;

    public void setPosition(float x, float y, boolean animate) {
        this.x.setValue(x, animate);
        this.y.setValue(y, animate);
    }

    public void animate(float ratio) {
        x.animate(ratio);
        y.animate(ratio);
    }

    public float getX() {
        return x.getValue();
    }

    public float getY() {
        return y.getValue();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
