/*
 * Draws a horizontal progress bar as one anti-aliased, round-capped stroke across the padded
 * content area, with its length proportional to progress out of 100. setProgress only stores the
 * value and does not call invalidate, so the new length appears on the next draw.
 */
package com.tormerex.cloud.module.inspection.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;

public class LineProgressView extends View {

	private Paint paint;
	private RectF contentRect = new RectF();
	private RectF lineRect = new RectF();

	private int progress;

	public LineProgressView(Context context) {
		super(context);
		initPaint();
	}

	public LineProgressView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public LineProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The stroke is 5 dp converted to pixels, so at density 2 it is 10 px wide.
		paint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
		paint.setColor(getResources().getColor(R.color.defaultPurple));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// Round caps extend half a stroke past each endpoint, so the line is inset by that much at
		// both ends to keep the caps inside the padding.
		float phalf = paint.getStrokeWidth() / 2;
		lineRect.set(contentRect.left + phalf, contentRect.top, contentRect.right - phalf, contentRect.bottom);
		// Progress is taken as a percentage and is not clamped: progress 50 on a 200 px line draws
		// 100 px.
		canvas.drawLine(lineRect.left, lineRect.centerY(), lineRect.left + (lineRect.width() * progress / 100), lineRect.centerY(), paint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
