package com.tormerex.cloud.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tormerex.cloud.module.report.view.SingleLineChart;
import com.tormerex.core.chart.ChartIndicator;
import com.tormerex.core.chart.gauge.GaugeChart;
import com.tormerex.core.chart.gauge.GaugeData;
import com.tormerex.core.chart.gauge.GaugeStyle;
import com.tormerex.core.chart.line.LineDataProvider;
import com.tormerex.core.chart.line.LineOptions;
import com.tormerex.core.chart.line.LineStyle;
import com.tormerex.core.chart.line.PointShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The report charts: the value axis, paging and tap selection of the trend line, and the gauge. */
@RunWith(RobolectricTestRunner.class)
public class AxisChartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** One day's turnover per position, 7 days to a page, y axis 0..100 in 5 labels. */
    private static class Turnover extends LineDataProvider {
        final float[] values;

        Turnover(float... values) {
            this.values = values;
        }

        @Override public float getValue(int group, int position) { return values[position]; }
        @Override public String getXAxisText(int position) { return "05-" + (10 + position); }
        @Override public int getSeriesColor(int group) { return 0xffff0000; }
        @Override public PointShape getPointShape(int group) { return PointShape.ROUND; }
        @Override public LineStyle getLineStyle(int group) { return LineStyle.NORMAL; }
        @Override public List<ChartIndicator> getChartIndicators() { return null; }
        @Override public String getChartName() { return null; }
        @Override public String getValueUnit() { return "元"; }
        @Override public int getXAxisTextCount() { return values.length; }
        @Override public int getGroupCount() { return 1; }
        @Override public int getMaxPageCount() { return 7; }
        @Override public float getYAxisMaxValue() { return 100; }
        @Override public float getYAxisMinValue() { return 0; }
        @Override public int getYAxisValueCount() { return 5; }
    }

    private void show(View chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 700, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 200, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void trendLineMapsValuesAndSelectsTappedDay() {
        SingleLineChart chart = new SingleLineChart(context);
        chart.setAdapter(new Turnover(10, 50, 30, 0));
        chart.setStyle(new LineOptions());
        show(chart);

        assertEquals(1f, chart.getAnimatorValue(), 0);
        float top = chart.getCenterRect().top, bottom = chart.getCenterRect().bottom;
        assertEquals(bottom, chart.valueToY(0), 0.01);
        assertEquals(top, chart.valueToY(100), 0.01);
        assertEquals((top + bottom) / 2, chart.valueToY(50), 0.01);

        // four days fill the width; a tap inside the third day's slot selects it
        float slot = chart.getCenterRect().width() / 4;
        touch(chart, MotionEvent.ACTION_DOWN, chart.getCenterRect().left + slot * 2.5f);
        touch(chart, MotionEvent.ACTION_UP, chart.getCenterRect().left + slot * 2.5f);
        assertEquals(2, chart.getSelectPosition());
        assertEquals(30f, chart.getValue(0, chart.getSelectPosition()), 0);
        assertEquals(chart.getCenterRect().left + slot * 2, chart.getSelectPositionAxis().getBounds().getStart(), 0.01);
    }

    @Test
    public void daysPastOnePageAreReachedByDragging() {
        SingleLineChart chart = new SingleLineChart(context);
        chart.setAdapter(new Turnover(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        chart.setStyle(new LineOptions());
        show(chart);

        float slot = chart.getCenterRect().width() / 7;
        float x = chart.getCenterRect().right - 10;
        touch(chart, MotionEvent.ACTION_DOWN, x);
        touch(chart, MotionEvent.ACTION_MOVE, x - 200);
        touch(chart, MotionEvent.ACTION_MOVE, x - 650);
        touch(chart, MotionEvent.ACTION_UP, x - 650);
        // the drag stops once the last of the ten days is at the right edge
        assertEquals(slot * 3, chart.getDragDistance(), 0.01);
        assertEquals(-1, chart.getSelectPosition());

        touch(chart, MotionEvent.ACTION_DOWN, chart.getCenterRect().left + 1);
        touch(chart, MotionEvent.ACTION_UP, chart.getCenterRect().left + 1);
        assertEquals(3, chart.getSelectPosition());
    }

    @Test
    public void gaugePointsAtItsValueWithinTheArc() {
        final float[] current = {50};
        GaugeData data = new GaugeData() {
            @Override public boolean isHighlighted(int i) { return i % 2 == 0; }
            @Override public float getCurValue() { return current[0]; }
            @Override public float getMaxValue() { return 200; }
            @Override public float getMinValue() { return 0; }
            @Override public float getTotalDegree() { return 240; }
            @Override public String getChartName() { return "客单价"; }
            @Override public String getValueUnit() { return "元"; }
        };
        GaugeChart gauge = new GaugeChart(context);
        gauge.setAdapter(data);
        GaugeStyle style = new GaugeStyle();
        gauge.setStyle(style);
        show(gauge);

        assertEquals(60f, gauge.getModel().getValueDegree(), 0.01);
        assertArrayEquals(new String[]{"0", "50", "100", "150", "200"}, gauge.getModel().getDivisionLabels());
        assertEquals(150f, gauge.getModel().getStartAngle(), 0);

        current[0] = 500;
        data.notifyDataChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(240f, gauge.getModel().getValueDegree(), 0.01);
    }
}
