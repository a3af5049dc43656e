/*
 * Line chart that draws each series' points and segments and colors any point tagged "0", and any
 * segment touching one, in dashColor. drawSeries draws each series through drawPoints, then
 * redraws each visible point with AmountFormatter in the chosen color. drawLineSeries strokes one
 * segment at a time so each can have its own path effect and color. dashColor starts at 0, a fully
 * transparent color, until setDashColor is called.
 */
package com.tormerex.cloud.module.report.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tormerex.core.chart.AmountFormatter;
import com.tormerex.core.chart.AxisScale;
import com.tormerex.core.chart.ChartPoint;
import com.tormerex.core.chart.line.LineChart;

public class SingleLineChart extends LineChart {
	
	/**
	 * Reused for each segment and reset after drawing, so it holds at most one segment at a time.
	 */
	private Path path = new Path();
	private int dashColor;
	
	public SingleLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SingleLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SingleLineChart(Context context) {
		super(context);
	}
	
	@Override
	protected void drawSeries(Canvas canvas) {
		// The point radius in pixels; when a series has a point shape, its points are redrawn only
		// if this is positive.
		float scale = toPixels(style.getPointRadius());
		for (int i = 0; i < groupCount; i ++){
			drawPoints(canvas, series.get(i), pointPaint, getDragDistance(), 0f, scale, getCenterRect(), style.isShowLegend() ? this : null);
			if (series.get(i).getPointShape() != null && scale > 0){
				for (int j = 0; j < series.get(i).getPointCount(); j++){
					ChartPoint p = series.get(i).getPoint(j);
					// Points shifted by the drag distance outside the center rectangle's
					// horizontal bounds are skipped.
					float startLeft = p.getX() - getDragDistance();
					
					if (startLeft < getCenterRect().left || startLeft > getCenterRect().right)
						continue;
					String tag = p.getText();
					// Points tagged "0" get dashColor, and all others keep their series color.
					boolean isZero = TextUtils.equals(tag, "0");
					pointPaint.setColor(isZero ? dashColor : series.get(i).getColor());
					AmountFormatter.drawValue(canvas, pointPaint, series.get(i).getPointShape(), startLeft, p.getY() - 0f, scale);
					if (style.isShowLegend())
						drawLabel(canvas, p);
				}
			}
		}
	}
	
	@Override
	protected void drawArea(Canvas canvas, AxisScale series, Paint backgroundPaint) {
		super.drawArea(canvas, series, backgroundPaint);
	}
	
	@Override
	protected void drawLineSeries(Canvas canvas, AxisScale series, Paint linePaint, float xOffset, float yOffset) {
		// A series needs at least two points to form a segment.
		if (series.getPoints() != null && series.getPointCount() > 1){
			ChartPoint prevPoint = null;
			for (int i = 0; i < series.getPointCount(); i++){
				ChartPoint point = series.getPoint(i);
				if (i > 0) {
					// xOffset is subtracted from x and yOffset from y, as the parameters are
					// used here.
					path.moveTo(prevPoint.getX() - xOffset, prevPoint.getY() - yOffset);
					path.lineTo(point.getX() - xOffset, point.getY() - yOffset);
					// a segment touching a point tagged "0" is drawn dashed
					boolean isDashEffect = TextUtils.equals(prevPoint.getText(), "0") || TextUtils.equals(point.getText(), "0");
					// Both the effect and the color are set for every segment, because linePaint
					// keeps whatever the previous segment set.
					linePaint.setPathEffect(isDashEffect ? dashEffect : null);
					linePaint.setColor(isDashEffect ? dashColor : series.getColor());
					canvas.drawPath(path, linePaint);
					// Cleared so the next segment is not drawn again along with this one.
					path.reset();
				}
				prevPoint = point;
			}
		}
	}
	
	public void setDashColor(int dashColor) {
		this.dashColor = dashColor;
	}
	
}
