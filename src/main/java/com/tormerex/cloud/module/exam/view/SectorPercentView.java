/*
 * Draws a half-circle gauge: a gray ring, a green arc starting at the left end, then a red arc,
 * each sweeping 180 degrees times its percent over 100. setPercents stores both values and
 * requests a redraw. onMeasure makes the view half as tall as it is wide.
 */
package com.tormerex.cloud.module.exam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tormerex.cloud.R;

public class SectorPercentView extends View {
	private int grayColor = getResources().getColor(R.color.exam_gray);
	private int greenColor = getResources().getColor(R.color.defaultGreen);
	private int redColor = getResources().getColor(R.color.defaultRed);
	private float strokeWidth = 14;
	private Paint paint = new Paint();
	private float greenPercent;
	private float redPercent;

	public SectorPercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPercents(float redPercent, float greenPercent) {
		this.greenPercent = greenPercent;
		this.redPercent = redPercent;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerX = getWidth() / 2;
		// The centre's y equals centerX, which is the height, so only the upper half of the ring
		// is visible. The radius is inset by half the stroke so the stroke stays inside the width.
		int radius = (int) (centerX - strokeWidth / 2);
		paint.setColor(grayColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		RectF oval = new RectF(centerX - radius, centerX - radius, centerX + radius, centerX + radius);
		canvas.drawArc(oval, -180, -360, false, paint);
		// Red starts where green ends; for example, green 60 and red 40 give sweeps of 108 and 72
		// degrees, together filling the half-circle.
		float greenSweep = 180 * greenPercent / 100;
		if (greenPercent != 0) {
			paint.setColor(greenColor);
			canvas.drawArc(oval, -180, greenSweep, false, paint);
		}
		if (redPercent != 0) {
			paint.setColor(redColor);
			float redSweep = 180 * redPercent / 100;
			canvas.drawArc(oval, -180 + greenSweep, redSweep, false, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, width / 2);
	}
}
