/*
 * Draws a circular progress indicator with two labels on each side, each side's labels joined to
 * the ring by a two-segment leader line. Settings come from the styled attributes read in the
 * two-argument constructor or from the setters. On each pass, onDraw reads all these fields
 * through one shared Paint and draws, in turn, the ring, the centered progress text, the progress
 * arc or pie, the side labels and finally an optional DrawListener overlay. Only setProgress
 * schedules a redraw; the other setters take effect on the next draw.
 */
package com.tormerex.cloud.module.report.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;

public class CircleView extends View {
	
	/** 左上文字 */
	private String leftTopText = "当日营业额(元)";
	/** 右上文字 */
	private String rightTopText = "当月营业额(元)";
	/** 左下文字 */
	private String leftBottomText = "";
	/** 右下文字 */
	private String rightBottomText = "";
	/** 左上文字颜色 */
	private int leftTopTextColor = Color.parseColor("#999999");
	/** 左下文字颜色 */
	private int leftBottomTextColor = Color.parseColor("#f96268");
	/** 右上文字颜色 */
	private int rightTopTextColor = Color.parseColor("#999999");
	/** 右下文字颜色 */
	private int rightBottomTextColor = Color.parseColor("#333333");
	
	/**
	 * Color of the full background ring; the progress is drawn over it in cricleProgressColor.
	 */
	private int cricleColor;
	private int cricleProgressColor;
	private int textColor;
	private float textSize;
	/**
	 * Stroke width of the ring and of the arc; half of it is taken off the radius so the stroke
	 * stays inside the view.
	 */
	private float roundWidth;
	/**
	 * Denominator of the sweep: the arc or pie covers progress / max of the circle.
	 */
	private int max;
	private float progress;
	private boolean showText;
	/**
	 * 0 draws a ring arc plus the centered progress text, 1 draws a filled pie, and any other
	 * value draws no progress.
	 */
	private int progressStyle;
	
	/**
	 * Shared by every drawing step in onDraw, so each step sets the style, stroke width, color and
	 * text size it needs before drawing.
	 */
	private Paint paint;
	private DrawListener drawListener;
	
	/**
	 * In style 1 the whole disc is drawn whatever the progress, as long as progress is not zero;
	 * it also hides the centered text.
	 */
	private boolean fullCircle = false;
	private String progressText = "";
	private float topTextSize;
	private float bottomTextSize;
	
	public void setFullCircle(boolean full) {
		fullCircle = full;
	}
	
	public CircleView(Context context,AttributeSet attrs){
		super(context,attrs);
		paint = new Paint();
		// Each read below falls back to the literal default beside it when the attribute is not
		// set; dimension defaults are raw pixels.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);
		cricleColor = mTypedArray.getColor(2,Color.RED);
		cricleProgressColor = mTypedArray.getColor(3,Color.GREEN);
		textColor = mTypedArray.getColor(6, Color.GREEN);
		textSize = mTypedArray.getDimension(8, 17);
		bottomTextSize = mTypedArray.getDimension(0, 12);
		topTextSize = mTypedArray.getDimension(9, 12);
		roundWidth = mTypedArray.getDimension(4, 5);
		max = mTypedArray.getInteger(1, 100);
		showText = mTypedArray.getBoolean(7, true);
		progressStyle = mTypedArray.getInt(5, 0);
		mTypedArray.recycle();
	}
	
	/**
	 * Reads no attributes: colors, sizes and stroke width stay zero, showText stays false and only
	 * max is set to 100, so callers must use the setters.
	 */
	public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		max = 100;
	}
	
	public CircleView(Context context) {
		super(context);
		paint = new Paint();
		max = 100;
	}
	
	public int getCricleColor() {
		return cricleColor;
	}
	
	public int getCricleProgressColor() {
		return cricleProgressColor;
	}
	
	public synchronized int getMax() {
		return max;
	}
	
	public synchronized float getProgress() {
		return progress;
	}
	
	public float getRoundWidth() {
		return roundWidth;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	public float getTextSize() {
		return textSize;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height;
		// The ring fits the shorter side: the height less vertical padding when the view is at
		// least as wide as tall, otherwise the width less horizontal padding.
		if (getWidth() >= getHeight()) {
			height = getHeight() - (getPaddingTop() + getPaddingBottom());
		} else {
			height = getWidth() - (getPaddingLeft() + getPaddingRight());
		}
		// Half the stroke is subtracted so the stroke stays in the box, e.g. a 300x200 view with
		// no padding and roundWidth 10 gives (int)(100 - 5) = 95.
		int radius = (int)(height / 2 - roundWidth / 2);
		// The center is the middle of the whole view, padding included.
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		// 画圆环
		paint.setColor(cricleColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		//画圆环
		canvas.drawCircle(centerX, centerY, radius, paint);
		Log.e("log", centerX+"");
		// 画百分比
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The width is measured with the bold textSize paint so the text can be centered; a
		// baseline at centerY + textSize / 2 roughly centers it vertically.
		float percent = paint.measureText(progressText);
		RectF oval;
		if (showText && !fullCircle && progressStyle == 0) {
			canvas.drawText(progressText, centerX - percent / 2, centerY + textSize / 2, paint);
		}
		paint.setStrokeWidth(roundWidth);
		paint.setColor(cricleProgressColor);
		oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		switch (progressStyle) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			// Starts at 12 o'clock, and the negative sweep runs counterclockwise, e.g. progress 25
			// of max 100 gives -90 degrees, ending at 9 o'clock.
			canvas.drawArc(oval, -90, -360 * progress / max, false, paint);
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Zero progress draws nothing, even with fullCircle set; otherwise the pie runs
			// clockwise from 3 o'clock, e.g. 50 of 100 fills the lower half.
			if (progress != 0)
				if (fullCircle) {
					canvas.drawArc(oval, 0, 360, true, paint);
				} else {
					canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
				}
			break;
		default:
			break;
		}
		
		/** 画左右上下文字 ***********/
		paint.setTextSize(topTextSize);
		// The text size is set before each measure because the width depends on it; the wider left
		// label fixes where both left labels start.
		float leftTopWidth = paint.measureText(leftTopText);
		paint.setTextSize(bottomTextSize);
		float leftBottomWidth = paint.measureText(leftBottomText);
		float leftMaxWidth = leftTopWidth >= leftBottomWidth ? leftTopWidth : leftBottomWidth;
		// Half the radius is the gap between the ring and the label column on each side.
		int length = radius/2;
		// The top label's baseline is one top-text height below the ring's top; 6 dp more gives
		// the leader line's y, which the right side reuses.
		float leftHeight = centerY - radius + topTextSize;
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(leftTopTextColor);
		paint.setTypeface(Typeface.DEFAULT);
		canvas.drawText(leftTopText, centerX - radius - length - leftMaxWidth, leftHeight, paint);
		leftHeight += 6 * App.getInstance().getScreenDensity();
		paint.setColor(Color.parseColor("#f96268"));
		paint.setStrokeWidth(4);
		float leftLineY = centerY - length;
		// A slanted segment runs from the ring's left side at centerY - radius/2 to a quarter
		// radius further left, then a horizontal one to the label column, in a fixed color.
		canvas.drawLine(centerX-radius, leftLineY, centerX - radius - radius/4, leftHeight, paint);
		canvas.drawLine(centerX - radius - radius/4, leftHeight, centerX - radius - length - leftMaxWidth, leftHeight, paint);
		paint.setColor(leftBottomTextColor);
		paint.setStrokeWidth(0);
		paint.setTextSize(bottomTextSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The bottom label's baseline is 3 dp under the leader line plus one bottom-text height.
		canvas.drawText(leftBottomText, centerX - radius - length - leftMaxWidth, leftHeight + 3 * App.getInstance().getScreenDensity() + bottomTextSize, paint);
		
		paint.setTextSize(topTextSize);
		float rightTopWidth = paint.measureText(rightTopText);
		paint.setTextSize(bottomTextSize);
		float rightBottomWidth = paint.measureText(rightBottomText);
		float rightMaxWidth = rightTopWidth >= rightBottomWidth ? rightTopWidth : rightBottomWidth;
		paint.setColor(Color.parseColor("#999999"));
		paint.setStrokeWidth(4);
		float rightLineY = centerY - length;
		canvas.drawLine(centerX + radius, rightLineY, centerX + radius + radius/4, leftHeight, paint);
		canvas.drawLine(centerX + radius + radius/4, leftHeight, centerX + radius + length + rightMaxWidth, leftHeight, paint);
		paint.setStrokeWidth(0);
		paint.setColor(rightTopTextColor);
		paint.setTextSize(topTextSize);
		paint.setTypeface(Typeface.DEFAULT);
		// The right labels are right-aligned: each is shifted left by its own width from the
		// column's outer edge at centerX + radius + length + rightMaxWidth.
		canvas.drawText(rightTopText, centerX + radius + length + rightMaxWidth - rightTopWidth, centerY - radius + topTextSize, paint);
		paint.setColor(rightBottomTextColor);
		paint.setStrokeWidth(0);
		paint.setTextSize(bottomTextSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		canvas.drawText(rightBottomText, centerX + radius + length + rightMaxWidth - rightBottomWidth, leftHeight + 3 * App.getInstance().getScreenDensity() + bottomTextSize, paint);
		// Called last so the overlay is drawn on top of everything, with the ring center in
		// pixels.
		if (drawListener != null) {
			drawListener.drawOverlay(canvas, centerX, centerY);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
	}
	
	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
	}
	
	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
	}
	
	public void setDrawListener(DrawListener drawListener){
		this.drawListener = drawListener;
	}
	
	public void setLBtext(String text) {
		leftBottomText = text;
	}
	
	public void setLTtext(String text) {
		leftTopText = text;
	}
	
	/**
	 * Rejects negative values; it neither redraws nor clamps the current progress to the new max.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}
	
	/**
	 * Rejects negatives and clamps values above max, e.g. 150 with max 100 stores 100;
	 * postInvalidate lets this be called from a non-UI thread.
	 */
	public synchronized void setProgress(float progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}
	
	public void setProgressText(String text) {
		this.progressText  = text;
	}
	
	public void setRBtext(String text) {
		rightBottomText = text;
	}
	
	public void setRTtext(String text) {
		rightTopText = text;
	}
	
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	
	/**
	 * Lets a caller draw extra content over the finished view, given the ring center.
	 */
	public interface DrawListener {
	
		void drawOverlay(Canvas canvas, float cx, float cy);
	
	}
	
}
