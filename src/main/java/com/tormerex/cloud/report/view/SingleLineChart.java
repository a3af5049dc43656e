/*
 * A LineChart variant that draws each series as separate segments between consecutive points. A
 * segment is dashed and uses dashColor when either end point has the tag "0". drawPoints draws
 * markers and formatted values, colouring a point the same way by its own tag. dashEffect,
 * chartConfig, series and pointPaint come from LineChart.
 */
package com.tormerex.cloud.report.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.chart.ChartNumberFormatter;
import com.tormerex.cloud.chart.ChartPoint;
import com.tormerex.cloud.chart.ChartSeries;
import com.tormerex.cloud.chart.line.LineChart;

public class SingleLineChart extends LineChart {

	public SingleLineChart(Context context) {
		super(context);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public SingleLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public SingleLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void drawArea(Canvas canvas, ChartSeries series, Paint paint) {
		super.drawArea(canvas, series, paint);
	}

	@Override
	protected void drawSeries(Canvas canvas, ChartSeries series, Paint paint, float dragDistance, final float dragOffset) {
		// With no points or a single point no line is drawn, though drawPoints still marks the
		// point.
		if (series.getPoints() == null || series.getPointCount() <= 1)//无数据或只有一个点时不画线
			return;

		ChartPoint lastPoint = null;
		for (int i = 0; i < series.getPointCount(); i++) {
			ChartPoint point = series.getPoint(i);

			if (i > 0) {
				// Each segment is a separate path so it can take its own dash effect and colour.
				// Coordinates are shifted by the current drag.
				path.moveTo(lastPoint.getX() - dragDistance, lastPoint.getY() - dragOffset);
				path.lineTo(point.getX() - dragDistance, point.getY() - dragOffset);
				// 任一端点标记为 "0" 时画虚线
				boolean hasDash = TextUtils.equals(lastPoint.getTag(), "0") || TextUtils.equals(point.getTag(), "0");
				paint.setPathEffect(hasDash ? dashEffect : null);
				paint.setColor(hasDash ? dashColor : series.getColor());
				canvas.drawPath(path, paint);
				// Reset so the next segment is not appended to this one.
				path.reset();
			}

			lastPoint = point;
		}
	}

	@Override
	protected void drawPoints(Canvas canvas) {
		// Values are drawn only when the point size gives a positive offset and the series has a
		// value format.
		final float ydelta = dpToPx(chartConfig.getPointSize());
		for (int i = 0; i < seriesCount; i++) {
			drawSeriesPoints(canvas, series.get(i), pointPaint, getDragDistance(), 0, ydelta, getCenterRect(), chartConfig.isShowLabel() ? this : null);
			if (series.get(i).getValueFormat() != null && ydelta > 0f) {
				for (int j = 0; j < series.get(i).getPointCount(); j++) {
					ChartPoint point = series.get(i).getPoint(j);
					final float x = point.getX() - getDragDistance();
					// Only points that lie inside the visible centre area after the drag shift get
					// a value and label.
					if (x >= getCenterRect().left && x <= getCenterRect().right) {
						boolean isDash = TextUtils.equals(point.getTag(), "0");
						// A marker is coloured by its own tag alone, whereas a segment is dashed
						// if either of its ends is tagged.
						pointPaint.setColor(isDash ? dashColor : series.get(i).getColor());
						ChartNumberFormatter.drawValue(canvas, pointPaint, series.get(i).getValueFormat(), x, point.getY() - 0.0F, ydelta);
						if (chartConfig.isShowLabel())
							drawLabel(canvas, point);
					}
				}
			}
		}
	}

	/**
	 * Zero until setDashColor is called.
	 */
	private int dashColor;

	public void setDashColor(int dashColor) {
		this.dashColor = dashColor;
	}

	private Path path = new Path();

}
