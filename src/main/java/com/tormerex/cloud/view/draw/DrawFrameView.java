/*
 * Draws a text view framed by white lines, with a delete icon at the top-left corner and a zoom
 * icon at the bottom-right. Padding keeps the text clear of the frame and the icons. The frame and
 * icons are drawn only while drawFrame is true, and setDrawFrame switches it and redraws.
 */
package com.tormerex.cloud.view.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.tormerex.cloud.R;
import com.tormerex.core.view.TextView;

public class DrawFrameView extends TextView{

	private Paint paint;
	private Bitmap deleteIcon;
	private Bitmap zoomIcon;
	private boolean drawFrame = true;
	/**
	 * Holds the delete icon's width, set once in init and returned by getBitmapWidth.
	 */
	private float bitmapWidth;
	
	public DrawFrameView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DrawFrameView(Context context) {
		this(context, null);
	}
	
	public DrawFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		init();
	}

	private void init() {
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5);
		deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_del);
		zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_zoom);
		bitmapWidth = deleteIcon.getWidth();
		// Each side is padded by half the icon size plus 10, so a 40-pixel icon gives 30 pixels of
		// padding.
		setPadding(deleteIcon.getWidth() / 2 + 10, deleteIcon.getHeight() / 2 + 10, 
				deleteIcon.getWidth() / 2 + 10, deleteIcon.getHeight() / 2 + 10);
	}
	
	public float getBitmapWidth() {
		return bitmapWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(drawFrame) {
			// Each line is inset about half the delete icon's size from the view edges, so the
			// corner icons sit centred on the frame corners.
			canvas.drawLine(deleteIcon.getWidth() / 2, deleteIcon.getHeight() / 2 , getWidth() - deleteIcon.getWidth() / 2, deleteIcon.getWidth() / 2, paint);
			canvas.drawLine(deleteIcon.getWidth() / 2, deleteIcon.getHeight() / 2 , deleteIcon.getWidth() / 2, getHeight() - deleteIcon.getWidth() / 2, paint);
			canvas.drawLine(deleteIcon.getWidth() / 2, getHeight() - deleteIcon.getWidth() / 2, getWidth() - deleteIcon.getWidth() / 2, getHeight() - deleteIcon.getWidth() / 2, paint);
			canvas.drawLine(getWidth() - deleteIcon.getWidth() / 2, deleteIcon.getWidth() / 2, getWidth() - deleteIcon.getWidth() / 2, getHeight() - deleteIcon.getWidth() / 2, paint);
			canvas.drawBitmap(deleteIcon, 0, 0, null);
			// The zoom icon's right and bottom edges meet the view's right and bottom edges.
			canvas.drawBitmap(zoomIcon, getWidth() - zoomIcon.getWidth(), getHeight() - zoomIcon.getWidth(), null);
		}
	}
	
	public void setDrawFrame(boolean draw) {
		drawFrame = draw;
		// Calling invalidate makes onDraw run again, so the frame appears or disappears at once.
		invalidate();
	}
}
