/*
 * Draws grouped column bars on a horizontally dragged chart area, with one ColumnBar per group and
 * data index kept across layouts so bars can animate from old to new positions. onLayout works out
 * each bar's edges from the axis spacing and the value scale, and compares with the previous data
 * count to mark each index as kept, added or removed. onAnimate steps only the first visibleCount
 * bars of each group. onDraw clips to the center rect, draws the bars shifted by the drag
 * distance, and then draws the labels outside that clip. The ColumnColorSource methods read colors
 * back from the bars, so onLayout must have run first.
 */
package com.tormerex.core.chart.column;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.chart.render.GroupChart;

import java.util.ArrayList;
import java.util.List;

public class ColumnChart extends GroupChart<ColumnDataProvider, ColumnOptions> implements ColumnColorSource {
    /**
     * The outer list is indexed by group and the inner list by data index. The lists only grow, so
     * they can hold more bars than the current dataCount.
     */
    private List<List<ColumnBar>> barGroups = new ArrayList<List<ColumnBar>>();
    /**
     * Number of leading bars per group that get animated. It is set in onLayout and capped at the
     * number of laid-out points.
     */
    private int visibleCount;
    /**
     * targetCount from the previous layout, so the animated range covers both the old and the new
     * target.
     */
    private int lastVisibleCount;
    /**
     * dataCount from the previous layout. Comparing it with the current count sorts each index
     * into kept, added or removed.
     */
    private int lastDataCount;
    /**
     * Axis spacing from the previous layout. It is reused when there is no data and is the
     * starting spacing for newly added bars.
     */
    private float lastAxisRatio;
    private Paint barPaint;
    private Paint textPaint = new Paint();

    public ColumnChart(Context context) {
        this(context, null);
    }

    public ColumnChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setAntiAlias(true);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
    }

    @Override
    protected void onAnimate(float progress) {
        super.onAnimate(progress);
        // Bars past visibleCount are not stepped here, which is why onLayout sets them without
        // animation.
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            for (int barIndex = 0; barIndex < visibleCount; barIndex++) {
                barGroups.get(groupIndex).get(barIndex).animate(progress);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas, RectF contentRect) {
        super.onDraw(canvas, contentRect);
        // The clip keeps dragged bars inside the center rect; labels are drawn after restore so
        // that clip does not cut them.
        canvas.save();
        canvas.clipRect(getCenterRect());
        drawBars(canvas);
        canvas.restore();
        drawLabels(canvas);
    }

    private void drawBars(Canvas canvas) {
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            for (int barIndex = 0; barIndex < barGroups.get(groupIndex).size(); barIndex++) {
                ColumnBar bar = barGroups.get(groupIndex).get(barIndex);
                float left = bar.getLeft() - getDragDistance();
                float right = bar.getRight() - getDragDistance();
                // Bar lefts grow with the data index in onLayout, so once one bar starts past the
                // right edge, the rest of the group is skipped.
                if (left > getCenterRect().right){
                    break;
                }
                // The top <= bottom check skips inverted bars. For example, a value below the y
                // minimum gives a top below the baseline.
                if ((left < getCenterRect().right || right >= getCenterRect().left) && bar.getTop() <= bar.getBottom()) {
                    // 当前页面动画绘制
                    int barColor = selectedIndex == barIndex ? bar.getHighlightColor() : bar.getBarColor();
                    // The selected index is compared with the data index, so one column position
                    // is highlighted in every group.
                    barPaint.setColor(barColor);
                    canvas.drawRect(bar.getLeft() - getDragDistance(), bar.getTop(),
                            bar.getRight() - getDragDistance(), bar.getBottom(), barPaint);
                    if (style.isShowLegend()) {
                        // 值
                        if (!TextUtils.isEmpty(bar.getText())) {
                            // The label and its suffix are centered on the bar's midpoint, with
                            // the baseline set half a text height above the top edge.
                            float textWidth = textPaint.measureText(bar.getText() + valueSuffix);
                            canvas.drawText(bar.getText() + valueSuffix, (bar.getLeft() + bar.getRight()) / 2
                                            - getDragDistance() - textWidth / 2,
                                    bar.getTop() - textPaint.getTextSize() / 2, textPaint);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(RectF contentRect, ColumnDataProvider dataProvider) {
        super.onLayout(contentRect, dataProvider);
        textPaint.setTextSize(toPixels(style.getValueSize()));
        textPaint.setColor(style.getTitleColor());
        // With no data, the last spacing is kept so bars of removed data collapse at their old x
        // positions instead of jumping.
        float axisRatio;
        if (dataCount > 0) {
            axisRatio = getAxisPositionRatio();
        } else {
            axisRatio = lastAxisRatio;
        }
        // Without titles each group sits at the middle of its slot (offset 0.5); with titles it is
        // centered on the slot's start.
        float centerOffset = style.isShowTitle() ? 0 : 0.5f;
        float groupPercent = 0.6f;
        float groupWidth = axisRatio * groupPercent;
        float barPercent = 0.2f;
        // A group fills 60% of a slot, and bars in a group are split by gaps of 20% of a bar
        // width, so n bars and n-1 gaps fit. For example, a 100 px slot with 3 groups gives
        // groupWidth 60, barWidth 60 / 3.4 ≈ 17.6 and barSpace ≈ 3.5.
        float barWidth = groupWidth / (groupCount * (1 + barPercent) - barPercent);
        float barSpace = barWidth * barPercent;
        // The baseline is raised from the center rect's bottom by half the style's line width.
        float bottom = getCenterRect().bottom - toPixels(style.getLineWidth()) / 2f;
        // Covers the current data and also any bars left from a longer previous data set, so
        // removed bars are still laid out and can collapse.
        int pointCount = Math.max(dataCount, barGroups.size() > 0 ? barGroups.get(0).size() : 0);
        float animateStartRatio = 0.9f;
        // Widens the animated range past the larger of the old and new targetCount. For example, 9
        // and 18 give 18 / 0.9 + 1 = 21, which is then capped by pointCount.
        visibleCount = (int) (Math.max(lastVisibleCount, targetCount) / animateStartRatio + 1);
        visibleCount = Math.min(visibleCount, pointCount);

        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            List<ColumnBar> bars;
            if (barGroups.size() > groupIndex) {
                bars = barGroups.get(groupIndex);
            } else {
                bars = new ArrayList<ColumnBar>();
                barGroups.add(bars);
            }
            // 数据可能只更新部分，保留不变的动画状态
            for (int i = 0; i < pointCount; i++) {
                // oldVisible means the index is in both the old and the new data, removed means
                // only in the old, and added means only in the new. An index in none of these is a
                // spare bar.
                boolean visible = i < visibleCount;
                boolean oldVisible = i < lastDataCount && i < dataCount;
                boolean removed = i < lastDataCount && i >= dataCount;
                boolean added = i >= lastDataCount && i < dataCount;
                ColumnBar bar;
                if (bars.size() > i) {
                    bar = bars.get(i);
                } else {
                    bar = new ColumnBar();
                    bars.add(bar);
                }
                float left = getCenterRect().left + axisRatio * (i + centerOffset) - groupWidth / 2
                        + (barWidth + barSpace) * groupIndex;
                // Removed and spare bars flatten to zero height on the baseline at their slot.
                // Only removed ones animate, and the cleared text stops any label from drawing.
                if (!oldVisible && !added) {
                    bar.setPositions(left, removed, bottom, removed, left + barWidth, removed, bottom, removed);
                    bar.setText("");
                } else {
                    // The height is the value above the provider's y minimum times the
                    // pixels-per-unit ratio, measured up from the baseline.
                    float top = bottom - getYAxisValueRatio() * (values[groupIndex][i] - dataProvider.getYAxisMinValue());
                    // New visible bars first snap flat at their slot under the previous spacing,
                    // and the setPositions call below then moves them from there.
                    if (added && visible) {
                        float oldAxisRatio = this.lastAxisRatio > 0 ? this.lastAxisRatio : axisRatio;
                        float oldLeft = getCenterRect().left + oldAxisRatio * (i + centerOffset) - groupWidth / 2
                                + (barWidth + barSpace) * groupIndex;
                        bar.setPositions(oldLeft, false, bottom, false, oldLeft + barWidth, false, bottom, false);
                    }
                    // Bars beyond visibleCount snap straight to their target, because onAnimate
                    // does not step them.
                    bar.setPositions(left, visible, top, visible, left + barWidth, visible, bottom, visible);
                    // Colors animate only for indices that existed before; new bars take their
                    // colors at once.
                    bar.setBarColor(dataProvider.getBarColor(groupIndex, i), i < lastDataCount);
                    bar.setHighlightColor(dataProvider.getHighlightColor(groupIndex, i), i < lastDataCount);
                    bar.setText(AmountFormatter.format(values[groupIndex][i], style.getLabelPrecision()));
                }
            }
        }

        // Saved only after the loop, because the added-bar branch needs the previous spacing while
        // laying out.
        this.lastAxisRatio = axisRatio;
        lastVisibleCount = targetCount;
        lastDataCount = dataCount;
    }

    @Override
    public int getBarColor(int groupIndex, int dataIndex) {
        // Returns the bar's current color, which may be mid-animation; the bar must already exist
        // from onLayout.
        return barGroups.get(groupIndex).get(dataIndex).getBarColor();
    }

    @Override
    public int getHighlightColor(int groupIndex, int dataIndex) {
        return barGroups.get(groupIndex).get(dataIndex).getHighlightColor();
    }
}
