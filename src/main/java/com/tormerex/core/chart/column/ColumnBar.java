/*
 * Holds one column bar's label text, its normal and highlight colors and its four edge
 * coordinates, with each color and edge kept in an animated holder. Setters pass a target value
 * and an animate flag to the holder. animate(ratio) steps all six holders by the same ratio, and
 * the getters read their current values. A renderer therefore sets targets during layout, steps
 * them once per frame, and then reads them to draw.
 */
package com.tormerex.core.chart.column;

import com.tormerex.core.chart.AnimatedFloat;
import com.tormerex.core.chart.AnimatedInt;

/**
 * 柱状条
 */

public class ColumnBar {
    /**
     * Label drawn above the bar. It is a plain field, not animated, so a new text shows at once.
     */
    String text;
    /**
     * Color drawn when this bar's data index is not the chart's selected index; highlightColor is
     * drawn for the selected one.
     */
    AnimatedInt barColor = new AnimatedInt();
    AnimatedInt highlightColor = new AnimatedInt();
    //柱的四个位置
    AnimatedFloat left = new AnimatedFloat();
    AnimatedFloat top = new AnimatedFloat();
    AnimatedFloat right = new AnimatedFloat();
    AnimatedFloat bottom = new AnimatedFloat();

    public float getLeft() {
        return left.getValue();
    }

    /**
     * Steps both colors and all four edges by the same ratio, so the bar's shape and color stay in
     * step within one frame.
     */
    public void animate(float ratio) {
        barColor.animate(ratio);
        highlightColor.animate(ratio);

        this.left.animate(ratio);
        this.top.animate(ratio);
        this.right.animate(ratio);
        this.bottom.animate(ratio);
    }

    /**
     * Each edge takes its own animate flag, so a caller can animate some edges and snap the
     * others, or snap all four by passing false.
     */
    public void setPositions(float left, boolean leftAnimate,
                             float top, boolean topAnimate,
                             float right, boolean rightAnimate,
                             float bottom, boolean bottomAnimate) {
        this.left.setValue(left, leftAnimate);
        this.top.setValue(top, topAnimate);
        this.right.setValue(right, rightAnimate);
        this.bottom.setValue(bottom, bottomAnimate);
    }

    public void setBarColor(int barColor, boolean animate) {
        this.barColor.setValue(barColor, animate);
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTop() {
        return top.getValue();
    }

    public void setHighlightColor(int highlightColor, boolean animate) {
        this.highlightColor.setValue(highlightColor, animate);
    }

    public float getRight() {
        return right.getValue();
    }

    public float getBottom() {
        return bottom.getValue();
    }

    public int getBarColor() {
        return barColor.getValue();
    }

    public int getHighlightColor() {
        return highlightColor.getValue();
    }

    public String getText() {
        return text;
    }
}
