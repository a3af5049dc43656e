/*
 * Draws a horizontal progress bar: a rounded track, a filled part whose right edge sits at
 * progress/max of the view width, and at that edge a large circle, a taper joining circle to bar,
 * and a white dot. onDraw stores the view centre and hands off to drawBar, which draws each piece
 * in order on one shared Paint. setProgress clamps to max and requests a redraw; the colour and
 * corner setters take effect only on the next redraw.
 */
package com.tormerex.cloud.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 自定义进度条
 */
public class MyProgressBar extends BaseProgressView {
	/**
	 * These colours are separate from the base fields that XML sets, so XML colours do not change
	 * the track or fill; the base bgColor appears only if the progress colour is set to 0, through
	 * drawQuad.
	 */
	private int bgColor2 = 0xFFDADADA; // 背景色
	private int progressColor2 = 0xFF2EB3E8; // 前景进度色
	private int rectRound = 40; // 圆矩形的圆角度
	/**
	 * barHeight feeds both the measured height and the track inset, which is half of it, 20 by
	 * default.
	 */
	private int barHeight = 40;
	private int verticalInset = barHeight / 2;
	private int percentTextColor = 0xFFFFFFFF; // 百分比字的颜色
	private int percentTextSize = 18; // 百分比字的大小
	private float progress; // 当前进度 (假如max = 200 ,当前进度progress= 100, 那么百分比为50%)
	private int max = 100; // 默认的最大进度
	private int centerX, centerY;
	private int drawCenterX = 30 * 1;
	private boolean horizonStroke = false;
	private boolean enabled = true;
	private Paint fillPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void drawBar(Canvas canvas, Paint fillPaint) {
		Log.v("LYF","isHorizonStroke="+horizonStroke);
		fillPaint.setColor(bgColor2);
		if (horizonStroke) {
			fillPaint.setStyle(Paint.Style.STROKE);
			fillPaint.setStrokeWidth(2);
		} else {
			fillPaint.setStyle(Paint.Style.FILL);
		}
		// The track spans the full width, inset from top and bottom: with the default measured
		// height of 80 and inset 20 it runs from y 20 to y 60.
		verticalInset = barHeight / 2;
		RectF backRect = new RectF(centerX - ((getWidth()) / 2), centerY
				- (getHeight() / 2) + verticalInset, centerX
				+ ((getWidth()) / 2), centerY + (getHeight() / 2)
				- verticalInset);

		// 绘制背景
		canvas.drawRoundRect(backRect, rectRound, rectRound, fillPaint);

		//绘制进度条
		Log.d("LYF", "实心 画进度");
		// Style is reset to FILL so the progress part is filled even when the track is stroked.
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(progressColor2);
		// The right edge is an absolute x: width 300, max 100 and progress 50 give
		// 50*100/100*300/100 = 150.
		RectF progressRect = new RectF(backRect.left, backRect.top, progress * 100 / max * getWidth() / 100, backRect.bottom);
		canvas.drawRoundRect(progressRect, rectRound, rectRound, fillPaint);
		
		
		// The dot comes last so it lies on top of the head circle.
		drawHead(progressRect, canvas, fillPaint);
		drawTip(canvas,progressRect);
		drawInnerDot(progressRect,canvas,fillPaint);
	}
	
	private void drawTip(Canvas canvas,RectF progressRect) {
		// The radius equals the head's; A and B lie on the circle's vertical diameter and C and D
		// on the bar's bottom and top edges two radii further left. With bar height 40 and inset
		// 20: radius 40, A and B at right-40, C and D at right-120.
		float progressRadius = progressRect.height()/2+verticalInset;
		float[] A = new float[2];
		A[0] = progressRect.right-progressRadius;
		A[1] = progressRect.top-verticalInset;
		float[] B = new float[2];
		B[0] = progressRect.right-progressRadius;
		B[1] = progressRect.bottom+verticalInset;
		float[] C = new float[2];
		C[0] = progressRect.right-progressRadius*2-progressRadius;
		C[1] = progressRect.top+progressRect.height()/2+progressRect.height()/2;
		float[] D = new float[2];
		D[0] = progressRect.right-progressRadius*2-progressRadius;
		D[1] = progressRect.top+progressRect.height()/2-progressRect.height()/2;
		drawPolygon(canvas, A, B, C, D);
	}

	private void drawPolygon(Canvas canvas,float[] A,float[] B,float[] C,float[] D) {
		drawQuad(canvas, progressColor2, A, B, C, D);
	}
	
	//进度条头部圆
	private void drawHead(RectF progressRect, Canvas canvas, Paint paint) {
		// Radius is half the bar height plus the inset, so the diameter is the track plus both
		// insets, 80 by default; centring one radius left makes the circle end at the progress
		// edge.
		float headRadius = progressRect.height()/2+verticalInset;
		float headX = progressRect.right-headRadius;
		float headY = progressRect.top+progressRect.height()/2;
		paint.setColor(progressColor2);
		canvas.drawCircle(headX, headY, headRadius, paint);
	}
	
	//头部小圆点
	private void drawInnerDot(RectF progressRect, Canvas canvas, Paint paint) {
		// Shares the head's centre; radius is half the bar height less 3, 17 for a bar 40 high.
		float innerRadius = progressRect.height()/2-3;
		float innerX = progressRect.right-(progressRect.height()/2+verticalInset);
		float innerY = progressRect.top+progressRect.height()/2;
		paint.setColor(Color.parseColor("#ffffff"));
		canvas.drawCircle(innerX, innerY, innerRadius, paint);
	}

	public int getMax() {
		return max;
	}

	public int getPercenttextcolor() {
		return percentTextColor;
	}

	public int getPercenttextsize() {
		return percentTextSize;
	}

	public float getProgress() {
		return progress;
	}

	public int getProgressBarBgColor() {
		return bgColor2;
	}

	public int getProgressColor() {
		return progressColor2;
	}

	public int getRectRound() {
		return rectRound;
	}



	@Override
	protected void onDraw(Canvas canvas) {
	// drawBar reads centerX and centerY, so they are set from the current size first.
	centerX = getWidth() / 2;
	centerY = getHeight() / 2;
	drawCenterX = centerX;
	drawBar(canvas, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width has no preferred size, so under AT_MOST or UNSPECIFIED it is only the horizontal
		// padding.
		int width=measureWidth(widthMeasureSpec, 0, 0);
		// Height is barHeight for the bar, barHeight for its two insets, and padding; or the exact
		// spec plus barHeight. The extraHeight read from XML is not used here.
		int height=measureHeight(heightMeasureSpec, barHeight, barHeight);
		setMeasuredDimension(width, height);
	}

	public void setHorizonStroke(boolean isHorizonStroke) {
		horizonStroke = isHorizonStroke;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setPercenttextcolor(int percentTextColor) {
		this.percentTextColor = percentTextColor;
	}

	public void setPercenttextsize(int percentTextSize) {
		this.percentTextSize = percentTextSize;
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	public void setProgress(float progress) {
		if (progress > max) {
			progress = max;
		}
		// This runs after the cap at max, so values above max have already been clamped to max.
		// With max 50, a call with 80 sets the progress to 50.
		if (progress > max) {
			return;
		} else {
			this.progress = progress;
		}
		// postInvalidate lets this run off the UI thread; negative values are stored unchanged.
		postInvalidate();
	}

	/**
	 * 设置进度条的背景色
	 * 
	 * @param bgColor
	 */
	public void setProgressBarBgColor(int bgColor) {
		this.bgColor2 = bgColor;
	}

	public void setProgressColor(int progressColor) {
		this.progressColor2 = progressColor;
	}

	public void setRectRound(int rectRound) {
		this.rectRound = rectRound;
	}
}
