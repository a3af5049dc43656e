/*
 * Draws a half-ring gauge: a gray ring, a green arc for the second percent starting at the left
 * end, then a red arc for the first percent continuing where the green one stops. onMeasure makes
 * the view half as tall as it is wide, and the ring is centred on the bottom edge, so only the
 * upper semicircle is visible. A full 100 percent spans 180 degrees.
 */
package com.tormerex.cloud.exam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.exam.R;

public class SectorPercentView extends View {
	private float firstPercent, secondPercent;

	private int grayColor = getResources().getColor(R.color.exam_gray);
	private int greenColor = getResources().getColor(R.color.defaultGreen);
	private int redColor = getResources().getColor(R.color.defaultRed);

	private float strokeWidth;
	private Paint paint;

	public SectorPercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = 14f;
		paint = new Paint();
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public void setPercents(float p1, float p2) {
		firstPercent = p1;
		secondPercent = p2;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int centerX = w / 2;
		// The radius is inset by half the stroke so the ring fits inside the width. For example, w
		// = 200 gives centerX 100 and radius 93.
		int radius = (int) (centerX - strokeWidth / 2);
		paint.setColor(grayColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);

		// The centre sits at (centerX, centerX), which is the bottom edge because the height is w
		// / 2.
		RectF oval = new RectF(centerX - radius, centerX - radius, centerX + radius, centerX + radius);
		canvas.drawArc(oval, -180, -360, false, paint);

		// the second percent is drawn first in green, the first one follows in red
		float degree1 = secondPercent * 180f / 100;
		if (secondPercent != 0) {
			paint.setColor(greenColor);
			canvas.drawArc(oval, -180, degree1, false, paint);
		}

		// Example: secondPercent 40 gives a green sweep of 72 degrees, then firstPercent 30 gives
		// a red sweep of 54 degrees starting at -108.
		if (firstPercent != 0) {
			paint.setColor(redColor);
			float degree2 = firstPercent * 180f / 100;
			canvas.drawArc(oval, -180 + degree1, degree2, false, paint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);
		// Height is always half the available width, whatever height is offered.
		setMeasuredDimension(w, w / 2);
	}
}
