/*
 * Draws an animated pie chart of labelled values and reports taps on its slices. onDataSet copies
 * each incoming entry into a reusable PieSlice and sets animation targets, onAnimate advances
 * every slice toward its target, and drawChart sizes the radius from the labels before drawing
 * arcs and leader-line labels from the slices' current values. onTouchEvent repeats the drawing's
 * angle walk to find the tapped slice. The PieDataSource getters read these animated slice values
 * rather than the raw data, and slices past the current count stay in the list so they can shrink
 * to zero.
 */
package com.tormerex.core.chart.pie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.chart.BaseChart;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图
 */
public class PieChart extends BaseChart<PieData, PieChartStyle> implements PieDataSource {

    /**
     * Grows to the largest count ever set and never shrinks; entries at or beyond count are kept
     * so they can animate down to zero.
     */
    private List<PieSlice> slices = new ArrayList<>();
    private Paint labelPaint = new Paint(), slicePaint;
    private RectF pieBounds;
    private int touchSlop;
    /**
     * count is the current number of entries and previousCount the number before the last data
     * set; loops run to the larger of the two so both departing and arriving slices are handled.
     */
    private int count, previousCount;
    /**
     * Touch-down position, used both for the tap angle and as the origin of the horizontal slop
     * check.
     */
    private float downX, downY;
    /**
     * Set once horizontal movement reaches touchSlop; a moved gesture selects nothing and is
     * claimed by this view.
     */
    private boolean moved;
    /**
     * Index of the highlighted slice; set to -1 by a tap that hits no current slice.
     */
    private int selectedPosition;
    private OnSelectedListener listener;

    @Override
    public float getValue(int position) {
        return slices.get(position).getValue();
    }

    @Override
    protected void onAnimate(float percent) {
        super.onAnimate(percent);
        // Uses the larger of the two counts so slices removed by the last data change still
        // animate toward zero.
        int count = Math.max(previousCount, this.count);
        for (int i = 0; i < count; i++) {
            slices.get(i).update(percent);
        }
    }

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelPaint.setAntiAlias(true);
        slicePaint = new Paint();
        slicePaint.setAntiAlias(true);
        slicePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDataSet(RectF bounds, PieData sliceData) {
        super.onDataSet(bounds, sliceData);
        // Text size is refreshed on every data set, so a style change takes effect at the next
        // data set.
        labelPaint.setTextSize(toPixels(style.getTextSize()));
        // Order matters: previousCount must capture the old count before it is overwritten.
        previousCount = count;
        count = sliceData.getCount();
        int max = Math.max(previousCount, count);
        PieSlice slice;
        for (int i = 0; i < max; i++) {
            // Reuses an existing slice at this index so its current value becomes the start of the
            // animation.
            if (slices.size() <= i) {
                slice = new PieSlice();
                slices.add(slice);
            } else {
                slice = slices.get(i);
            }
            if (i < count) {
                slice.setLabel(sliceData.getLabel(i));
                slice.setColor(sliceData.getColor(i), true);
                slice.setHighlightColor(sliceData.getHighlightColor(i), true);
                // A newly added index first jumps to zero without animation, so it grows from
                // nothing rather than from a value left by an older data set.
                if (i >= previousCount) {
                    slice.setValue(0F, false);
                }
                slice.setValue(sliceData.getValue(i), true);
            } else {
                // Indexes beyond the new count animate to zero; they are still walked by drawChart
                // until the next data set drops them from the loops.
                slice.setValue(0F, true);
            }
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF bounds) {
        float labelGap = toPixels(style.getLabelTextGap());
        float labelLength = toPixels(style.getLabelLength());
        float labelMargin = toPixels(style.getLabelMargin());
        // Half the text size stands in for half the text height, used to center labels on the
        // leader line and to reserve vertical room.
        float textCenterHeight = labelPaint.getTextSize() / 2;
        // 计算半径
        float radius, maxLabelWidth = 0;
        for (int i = 0; i < count; i++) {
            maxLabelWidth = Math.max(maxLabelWidth, labelPaint.measureText(getLabel(i)));
        }
        // Leave room for the widest label plus leader line, margin and text gap at each side, and
        // for the leader plus half the text height above and below. Example: width 400, widest
        // label 60, leader 4, margin 10 and gap 6 give 200 - 80 = 120.
        radius = Math.min(bounds.width() / 2 - (maxLabelWidth + (labelLength + labelMargin + labelGap)), bounds.height() / 2 - (labelLength + textCenterHeight));
        // The center uses only the bounds' width and height, not bounds.left or bounds.top.
        float centerX = bounds.width() / 2, centerY = bounds.height() / 2;
        // 计算扇形区域
        if (pieBounds == null) {
            // Allocated once and reused on every draw; onTouchEvent reads it for hit testing.
            pieBounds = new RectF();
        }
        pieBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // 计算扇形
        int max = Math.max(previousCount, count);
        // The total includes slices that are shrinking out, so their share of the circle shrinks
        // smoothly.
        float totalValue = 0;
        for (int i = 0; i < max; i++) {
            totalValue += slices.get(i).getValue();
        }
        float startAngle = 0, sweepAngle;
        for (int i = 0; i < max; i++) {
            // Example: values 1, 1 and 2 give a total of 4 and sweeps of 90, 90 and 180 degrees,
            // starting at 0, 90 and 180.
            sweepAngle = slices.get(i).getValue() * 360 / totalValue;
            // Zero-value slices draw nothing and add nothing to startAngle.
            if (startAngle < 360 && sweepAngle > 0) {
                // 绘制扇形
                if (startAngle + sweepAngle > 360) {
                    // Clamps rounding drift so the arcs never pass a full circle.
                    sweepAngle = 360 - startAngle;
                }
                slicePaint.setColor(i == selectedPosition ? slices.get(i).getHighlightColor() : slices.get(i).getColor());
                canvas.drawArc(pieBounds, startAngle, sweepAngle, true, slicePaint);
                // 绘制标签
                if (i < count) {
                    // Slices that are only shrinking out get an arc but no label.
                    labelPaint.setColor(slices.get(i).getColor());
                    // Mid-angle of the arc; the leader line runs from the rim at this angle
                    // outward by labelLength.
                    float angle = startAngle + sweepAngle / 2;
                    float gapPointX = AmountFormatter.getPointX(centerX, radius, angle);
                    float gapPointY = AmountFormatter.getPointY(centerY, radius, angle);
                    float labelPointX = AmountFormatter.getPointX(centerX, radius + labelLength, angle);
                    float labelPointY = AmountFormatter.getPointY(centerY, radius + labelLength, angle);
                    // Mid-angles within 90 degrees of angle 0 put the label on the right: with
                    // values 1, 1 and 2 the mid-angles 45, 135 and 270 place labels right, left
                    // and right.
                    boolean isRight = angle >= 270 || angle <= 90;
                    float endPointX = isRight ? labelPointX + labelMargin : labelPointX - labelMargin;
                    canvas.drawLine(gapPointX, gapPointY, labelPointX, labelPointY, labelPaint);
                    canvas.drawLine(labelPointX, labelPointY, endPointX, labelPointY, labelPaint);
                    String label = getLabel(i);
                    // Left-side labels are shifted by their own measured width so the text ends
                    // labelGap before the horizontal leader.
                    canvas.drawText(label, isRight ? endPointX + labelGap : endPointX - labelPaint.measureText(label) - labelGap, labelPointY + textCenterHeight, labelPaint);
                }
            }
            startAngle += sweepAngle;
        }
    }

    @Override
    public int getColor(int position) {
        return slices.get(position).getColor();
    }

    @Override
    public int getHighlightColor(int position) {
        return slices.get(position).getHighlightColor();
    }

    @Override
    public String getLabel(int position) {
        return slices.get(position).getLabel();
    }

    @Override
    public int getCount() {
        return count;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                if (touchSlop == 0) {
                    // The slop is read on the first touch and cached.
                    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                }
                super.onTouchEvent(event);
                // Returning true claims the gesture so the following move and up events reach this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && count > 0) {
                    // A tap without movement clears the selection first; it stays -1 when the tap
                    // misses every current slice.
                    selectedPosition = -1;
                    // Only taps whose up position lies inside the pie's circle are hit-tested.
                    if ((float) Math.sqrt(Math.pow(event.getX() - pieBounds.centerX(), 2) + Math.pow(event.getY() - pieBounds.centerY(), 2)) < pieBounds.width() / 2) {
                        // The angle is taken from the down position, not the up position.
                        float angle = AmountFormatter.getAngle(pieBounds.centerX(), pieBounds.centerY(), downX, downY);
                        float totalValue = 0, sweepAngle, startAngle = 0;
                        int max = Math.max(previousCount, count);
                        for (int i = 0; i < max; i++) {
                            totalValue += slices.get(i).getValue();
                        }
                        // Slices are hit-tested using the same order and angles as drawing, but
                        // only current slices can be selected.
                        for (int i = 0; i < max; i++) {
                            sweepAngle = slices.get(i).getValue() * 360 / totalValue;
                            if (startAngle <= angle && startAngle + sweepAngle > angle) {
                                if (i < count) {
                                    selectedPosition = i;
                                }
                                // A hit on a slice that is only shrinking out ends the search with
                                // nothing selected.
                                break;
                            }
                            startAngle += sweepAngle;
                        }
                        // The redraw and the listener run only when a current slice was hit.
                        if (selectedPosition >= 0) {
                            postInvalidate();
                            if (listener != null) {
                                listener.onSelected(selectedPosition);
                            }
                        }
                    }
                }
            // ACTION_UP falls through to here and ends the same way as a cancel.
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts toward the slop.
                if (!moved && Math.abs(downX - event.getX()) >= touchSlop) {
                    moved = true;
                }
                break;
        }
        // A moved gesture is reported as handled; otherwise the base chart decides.
        return moved || super.onTouchEvent(event);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        // The listener is called from onTouchEvent on the UI thread with the index of the tapped
        // current slice.
        this.listener = listener;
    }

    public interface OnSelectedListener {

        void onSelected(int position);
    }
}
