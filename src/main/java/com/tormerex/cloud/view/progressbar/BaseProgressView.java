/*
 * Base view for the progress bars: it reads colours, extra size and a border flag from XML
 * attributes, and its measure helpers add that extra size to the measured size. Subclasses call
 * the measure helpers from their own onMeasure and call drawQuad while drawing; the base onMeasure
 * alone gives a content size of only extra size plus padding.
 */
package com.tormerex.cloud.view.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tormerex.cloud.R;

public class BaseProgressView extends View {
	protected int extraHeight =40; //额外的高度
	protected int extraWidth = 0;//额外的宽度
	protected int bgColor =0xFFDADADA; //背景色
	protected int progressColor = 0xFF2EB3E8; //前景进度色
	protected boolean borderEnabled;
	protected Paint fillPaint, strokePaint;

	public BaseProgressView(Context context) {
		super(context,null);
	}
	
	public BaseProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by fixed index in the mybaseview styleable: 0 background colour, 1
		// progress colour, 2 border flag (default true), 3 extra height, 4 extra width; a missing
		// one keeps the field default, and dimensions are truncated to whole pixels.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.mybaseview);

		bgColor = ta.getColor(0, bgColor);
		progressColor = ta.getColor(1, progressColor);
		extraHeight = (int) ta.getDimension(3, extraHeight);
		extraWidth = (int) ta.getDimension(4, extraWidth);

		borderEnabled = ta.getBoolean(2, true);
		ta.recycle();

		// init Paints
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}


	/**
	 * With EXACTLY the extra width is added on top, so the result can exceed what the parent
	 * asked; otherwise preferred size, extra width and padding are summed and capped for AT_MOST.
	 * Example: AT_MOST 300, preferred 0, extra 20, padding 10 each side gives 40.
	 */
	protected int measureWidth(int measureSpec, int preferred,int extraWidth) {
		int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int size;
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			size = specSize + extraWidth;
		} else {
			size = preferred + extraWidth + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				size = Math.min(size, specSize);
			}
		}
		return size;
	}
	
	/**
	 * Same rules with vertical padding: EXACTLY 100 with extra height 40 measures 140.
	 */
	protected int measureHeight(int measureSpec,int preferred,int extraHeight) {
		int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int size;
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			size = specSize + extraHeight;
		} else {
			size = preferred + extraHeight + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				size = Math.min(size, specSize);
			}
		}
		return size;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec, 0 ,extraWidth), measureHeight(heightMeasureSpec, 0, extraHeight));
	}
	
	/**
	 * 画梯形
	 * @param canvas
	 * @param color 如果color为0，则用类的bgcolor来填充这个梯形
	 */
	protected void drawQuad(Canvas canvas, int color , float [] a,float[] b ,float[] c, float[] d){
		// A new Paint with default FILL style and no anti-aliasing is made on each call; a colour
		// of 0 selects bgColor, and the path runs a, b, c, d and closes back to a.
		Paint paint = new Paint();
        Log.d("LYF", "color=" + color);
		paint.setColor(color==0?bgColor:color);
		Path path = new Path();
		path.moveTo(a[0], a[1]);
		path.lineTo(b[0], b[1]);
		path.lineTo(c[0], c[1]);
		path.lineTo(d[0], d[1]);
		path.close();
		canvas.drawPath(path, paint);
	}
}
