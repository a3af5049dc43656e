/*
 * Progress bar that paints a text string over itself in white 9 dp text, centered vertically and
 * starting 10 px from the left plus the text's left bearing. The text comes only from
 * setProgressBarText, which stores it and schedules a redraw; changing the bar's progress does not
 * change the text.
 */
package com.tormerex.cloud.module.report.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tormerex.cloud.app.App;

public class TextProgressBar extends ProgressBar {
	
	Paint paint;
	String text = "";
	
	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public TextProgressBar(Context context) {
		super(context);
		initPaint();
	}
	
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 9 dp at density 2.75
		// gives 24.75 + 0.5, which becomes 25.
		return (int) (dp * scale + 0.5f);
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(dpToPx(App.getInstance(), 9));
	}
	
	private void setDarkText(int progress) {
		text = String.valueOf(progress * 100 / this.getMax() + 100) + "%";
	}
	
	/**
	 * Integer division gives a whole-number percentage, e.g. 37 of max 200 gives 3700 / 200 = 18%.
	 */
	private void setText(int progress) {
		text = String.valueOf(progress * 100 / this.getMax()) + "%";
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		int x = 10 + rect.left;
		// The bounds are measured from the baseline, so subtracting their center from half the
		// height puts the text's middle on the bar's middle.
		int y = getHeight() / 2 - rect.centerY();
		canvas.drawText(text, x, y, paint);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}
	
	public void setProgressBarText(String str) {
		text = str;
		// postInvalidate lets this be called from a non-UI thread.
		postInvalidate();
	}
	
	@Override
	public synchronized void setSecondaryProgress(int secondaryProgress) {
		super.setSecondaryProgress(secondaryProgress);
	}
	
}
