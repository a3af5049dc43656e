/*
 * Draws a multi-series line chart on top of BaseChart, with optional filled areas under each line
 * and point markers with value labels. updateData rebuilds one ChartSeries per series from the
 * base class's values, placing every point in pixels and carrying over the previous call's column
 * count and spacing so that new points rise from the bottom and removed ones drop to it. drawChart
 * then draws lines and fills clipped to the center rect, followed by points and labels unclipped.
 * onAnimationUpdate forwards the animation fraction to each series between those frames.
 */
package com.tormerex.cloud.chart.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tormerex.cloud.chart.ChartDrawer;
import com.tormerex.cloud.chart.ChartNumberFormatter;
import com.tormerex.cloud.chart.ChartPoint;
import com.tormerex.cloud.chart.ChartSeries;
import com.tormerex.cloud.chart.base.BaseChart;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends BaseChart<ChartConfig, ChartData> implements ChartDrawer.ChartCallback, LineDataProvider {

	private Path linePath = new Path();
	protected List<ChartSeries> series = new ArrayList<ChartSeries>();
	protected Paint pointPaint;
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint textPaint = new Paint();
	/**
	 * Number of leading points treated as visible in updateData, derived from the widest visible
	 * column count seen so far with some margin.
	 */
	private int visibleCount;
	/**
	 * Horizontal pixel spacing from the previous updateData, used to place newly appearing points
	 * at their old-layout position; 0 before the first update.
	 */
	private float axisRatio;
	/**
	 * visibleColumns and pointCount from the previous updateData, needed to classify each point as
	 * kept, appearing or disappearing.
	 */
	private int lastMax;
	private int lastCount;

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setAntiAlias(true);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
	}

	@Override
	protected void onAnimationUpdate(float fraction) {
		super.onAnimationUpdate(fraction);
		for (int i = 0; i < seriesCount; i++) {
			for (int j = 0; j < visibleCount; j++) {
				series.get(i).setProgress(fraction);
			}
		}
	}

	@Override
	protected void drawChart(Canvas canvas, RectF rect) {
		super.drawChart(canvas, rect);
		// Only lines and fills are clipped to the plot area; restoring before drawPoints lets
		// markers and labels near the edges draw in full.
		canvas.save();
		canvas.clipRect(getCenterRect());
		drawLines(canvas);
		canvas.restore();
		drawPoints(canvas);
		drawOverlay(canvas);
	}

	protected void drawLines(Canvas canvas) {
		for (int i = 0; i < seriesCount; i++) {
			drawSeries(canvas, series.get(i), strokePaint, getDragDistance(), 0f);
			// A fill needs at least two points to enclose any area.
			if (series.get(i).getPointCount() > 1 && config.isFillEnabled()) {
				drawArea(canvas, series.get(i), fillPaint);
			}
		}
	}

	protected void drawSeries(Canvas canvas, ChartSeries series, Paint paint, float dx, float dy) {
		drawSeriesLine(canvas, series, paint, dx, dy);
	}

	/**
	 * Builds a closed polygon: up from the bottom edge at the first point's x, along every point,
	 * then down to the bottom at the last point's x, all shifted left by the drag distance like
	 * the line itself.
	 */
	protected void drawArea(Canvas canvas, ChartSeries series, Paint paint) {
		linePath.reset();
		for (int i = 0; i < series.getPointCount(); i++) {
			ChartPoint point = series.getPoint(i);
			if (i == 0) {
				linePath.moveTo(point.getX() - getDragDistance(), getCenterRect().bottom);
				linePath.lineTo(point.getX() - getDragDistance(), point.getY());
			} else if (i == series.getPointCount() - 1) {
				linePath.lineTo(point.getX() - getDragDistance(), point.getY());
				linePath.lineTo(point.getX() - getDragDistance(), getCenterRect().bottom);
			} else {
				linePath.lineTo(point.getX() - getDragDistance(), point.getY());
			}
		}
		linePath.close();
		fillPaint.setColor(ChartNumberFormatter.withAlpha(series.getColor(), 60));
		canvas.drawPath(linePath, paint);
	}

	protected void drawPoints(Canvas canvas) {
		float radius = dpToPx(config.getPointRadius());
		for (int i = 0; i < seriesCount; i++) {
			// Passes this chart as the label callback only when value display is on; otherwise
			// null is passed.
			drawSeriesPoints(canvas, series.get(i), pointPaint, getDragDistance(), 0f, radius, getCenterRect(), config.isShowValues() ? this : null);
		}
	}

	@Override
	public void drawLabel(Canvas canvas, ChartPoint point) {
		if (!TextUtils.isEmpty(point.getLabel())) {
			float width = textPaint.measureText(point.getLabel());
			// Centers the text horizontally on the point and puts its baseline half a text height
			// above it.
			canvas.drawText(point.getLabel(), point.getX() - width / 2, point.getY() - textPaint.getTextSize() / 2, textPaint);
		}
	}

	@Override
	protected void updateData(RectF last, ChartConfig newData) {
		super.updateData(last, newData);

		textPaint.setTextSize(dpToPx(config.getValueTextSize()));
		textPaint.setColor(config.getValueTextColor());
		float axisPositionRatio = getAxisPositionRatio();
		// A 0.5 offset puts points in the middle of their columns instead of on the column lines.
		float delta = (config.isAlignToAxis() ? 0 : 0.5f);
		// Baseline y for a value equal to minValue, raised by half the line width so a flat line
		// at the minimum is not cut off by the clip.
		float invalidValue = getCenterRect().bottom - dpToPx(config.getLineWidth()) / 2.0f;

		// Adds about 11% plus one column of margin; e.g. lastMax 9 and visibleColumns 10 give
		// (int)(10 / 0.9 + 1) = 12.
		visibleCount = (int) (Math.max(lastMax, visibleColumns) / 0.9f + 1);
		if (series.size() > 0){
			visibleCount = Math.min(visibleCount, Math.max(pointCount, series.get(0).getSize()));
		}
		
		// Keeps enough slots for both old and new points, so points that disappear still exist
		// during this pass and get their exit position.
		int size = Math.max(pointCount, series.size() > 0 ? series.get(0).getSize() : 0);
		for (int i = 0; i < seriesCount; i++) {
			ChartSeries series;
			if (this.series.size() > i) {
				series = this.series.get(i);
			} else {
				series = new ChartSeries();
				this.series.add(series);
			}
			series.setPointCount(size);
			series.setColor(newData.getSeriesColor(i));
			series.setLabelSet(newData.getLabelSet(i), true);
			series.setPointStyle(newData.getPointStyle(i));
			for (int j = 0; j < size; j++) {
				boolean visible = j < visibleCount;
				boolean before = j < lastCount && j < pointCount;
				boolean disappear = j < lastCount && j >= pointCount;
				boolean appear = j >= lastCount && j < pointCount;

				// E.g. left 0, delta 0.5, spacing 40 and j = 2 give x = 100.
				float x = getCenterRect().left + (j + delta) * axisPositionRatio;
				// Points outside the new data (disappearing ones, or slots beyond both counts) are
				// sent to the baseline with an empty label.
				if (!before && !appear) {
					series.getPoint(j).setPosition(x, invalidValue, disappear);
					series.getPoint(j).setLabel("");
				} else {
					float y = invalidValue - (values[i][j] - minValue) * getYAxisValueRatio();
					// newly added points start from the bottom of the chart
					if (appear && visible) {
						// Sets a start position at the bottom using the previous spacing, or the
						// current one on first layout, before the target position below is
						// applied.
						series.getPoint(j).setPosition(getCenterRect().left + (axisRatio <= 0.0f ? axisPositionRatio : axisRatio) * (j + delta), getCenterRect().bottom, false);
					}
					series.getPoint(j).setPosition(x, y, visible);
					series.getPoint(j).setLabel(ChartNumberFormatter.format(values[i][j], config.getValueFormat()));
				}
			}
			// Trims the series back to the new point count after the extra slots have been
			// positioned.
			series.setPointCount(pointCount);
		}
		this.axisRatio = axisPositionRatio;
		this.lastMax = visibleColumns;
		this.lastCount = pointCount;
	}

	@Override
	public int getLineColor(int series) {
		return this.series.get(series).getColor();
	}

	@Override
	public PointStyle getPointStyle(int series) {
		return this.series.get(series).getPointStyle();
	}

	@Override
	public LabelSet getLabelSet(int series) {
		return this.series.get(series).getLabelSet();
	}
}
