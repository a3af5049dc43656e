/*
 * Draws the same rounded bar, head circle, taper and white dot as MyProgressBar2, with progress
 * set only on the max scale through setProgress. onDraw sizes the track from the view height and
 * calls drawBar, which computes the fill width, then draws the head, the tip and the dot in that
 * order on one shared Paint.
 */
package com.tormerex.cloud.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 自定义进度条
 */
public class MyProgressBar3 extends BaseProgressView {
	private int bgColor4 = 0xFFDADADA; // 背景色
	private int progressColor4 = 0xFF2EB3E8; // 前景进度色
	private int rectRound = 40; // 圆矩形的圆角度
	private int minHeight = 0;
	private float barThickness;
	private float headRadius;
	private int verticalInset = 0;
	private int percentTextColor = 0xFFFFFFFF; // 百分比字的颜色
	private int percentTextSize = 18; // 百分比字的大小
	private float progress; // 当前进度 (假如max = 200 ,当前进度progress= 100, 那么百分比为50%)
	private int max = 100; // 默认的最大进度
	private int centerX, centerY;
	private boolean horizonStroke = false;
	private boolean enabled = true;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
	public MyProgressBar3(Context context) {
		this(context, null);
	}

	public MyProgressBar3(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyProgressBar3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void drawBar(Canvas canvas, Paint paint) {
		paint.setColor(bgColor4);
		if (horizonStroke) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
		} else {
			paint.setStyle(Paint.Style.FILL);
		}
		verticalInset = minHeight / 2;
		RectF backRect = new RectF(centerX - ((getWidth()) / 2), centerY
				- (barThickness/2), centerX
				+ ((getWidth()) / 2), centerY + (barThickness/2));
		
		// 绘制背景
		canvas.drawRoundRect(backRect, rectRound, rectRound, paint);

		//绘制进度条
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(progressColor4);
		// headRadius here is the value drawHead stored on the previous draw, since drawHead runs
		// after this line; on the first draw it is 0, so the fill ends at progress/max of the
		// width. With height 90 later draws use 25: 50/100 of width 300 gives 0.5*250 + 50 = 175.
		RectF progressRect = new RectF(backRect.left, backRect.top, progress / max * (getWidth() - headRadius * 2) + headRadius * 2, backRect.bottom);
		canvas.drawRoundRect(progressRect, rectRound, rectRound, paint);
		
		
		drawHead(progressRect, canvas, paint);
		drawTip(canvas,progressRect);
		drawInnerDot(progressRect,canvas,paint);
	}
	
	private void drawTip(Canvas canvas,RectF progressRect) {
		// The quad joins the head's vertical diameter at right minus one radius to the bar edges
		// at right minus 2.1 radii; for a bar 30 high that is right-25 and right-52.5.
		float tipRadius = progressRect.height()/3;
		float progressRadius = progressRect.height()/2+tipRadius;
		float[] A = new float[2];
		A[0] = progressRect.right-progressRadius;
		A[1] = progressRect.top-tipRadius;
		float[] B = new float[2];
		B[0] = progressRect.right-progressRadius;
		B[1] = progressRect.bottom+tipRadius;
		float[] C = new float[2];
		float spaceRadius = progressRadius/10;
		C[0] = progressRect.right-progressRadius*2-spaceRadius;
		C[1] = progressRect.top+progressRect.height()/2+progressRect.height()/2;
		float[] D = new float[2];
		D[0] = progressRect.right-progressRadius*2-spaceRadius;
		D[1] = progressRect.top+progressRect.height()/2-progressRect.height()/2;
		drawPolygon(canvas, A, B, C, D);
	}

	private void drawPolygon(Canvas canvas,float[] A,float[] B,float[] C,float[] D) {
		drawQuad(canvas, progressColor4, A, B, C, D);
	}
	
	//进度条头部圆
	private void drawHead(RectF progressRect, Canvas canvas, Paint paint) {
		// Half the bar height plus a third of it, 25 for a bar 30 high; stored for the next draw's
		// fill width.
		float tipRadius = progressRect.height()/3;
		float headRadius = progressRect.height()/2+tipRadius;
		this.headRadius = headRadius;
		float headX = progressRect.right-headRadius;
		float headY = progressRect.top+progressRect.height()/2;
		paint.setColor(progressColor4);
		canvas.drawCircle(headX, headY, headRadius, paint);
	}
	
	//头部小圆点
	private void drawInnerDot(RectF progressRect, Canvas canvas, Paint paint) {
		float tipRadius = progressRect.height()/3;
		// Shares the head's centre; radius is half the bar height less 3.
		float innerRadius = progressRect.height()/2-3;
		float innerX = progressRect.right-(progressRect.height()/2+tipRadius);
		float innerY = progressRect.top+progressRect.height()/2;
		paint.setColor(Color.parseColor("#ffffff"));
		canvas.drawCircle(innerX, innerY, innerRadius, paint);
	}

	public int getMax() {
		return max;
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division: height 100 gives a track 33 high.
		barThickness = getHeight()/3;
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		drawBar(canvas, paint);
	}

	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	public void setProgress(float progress) {
		// Negative values pass through unchanged; postInvalidate lets this run off the UI thread
		// and schedules the redraw.
		if (progress > max) {
			progress = max;
		}
		// After the cap at max, progress no longer exceeds max.
		if (progress > max) {
			return;
		} else {
			this.progress =  progress;
		}
		postInvalidate();
	}

}
