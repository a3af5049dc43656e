/*
 * Paints a filled rounded rectangle with a triangular arrow centred on its top edge, for use as a
 * view background. Each constructor calls init, which keeps the arrow and corner sizes only when
 * they are positive. draw rebuilds one reused Path from the current bounds every time, traces it
 * clockwise from the top-left and fills it with a single Paint. The band the arrow needs is kept
 * above the body, and getPadding reports that band as extra top padding so content sits below the
 * arrow.
 */
package com.tormerex.cloud.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BubbleDrawable2 extends Drawable {
	
	/**
	 * Only the Context-and-boolean constructor sets this; when true, getPadding also insets every
	 * side by the corner radius.
	 */
	private boolean withPadding;
	private float arrowWidth;
	private float arrowHeight;
	private float cornerRadius;
	private Path path = new Path();
	private RectF rect = new RectF();
	private Paint paint = new Paint();
	
	public BubbleDrawable2(int color, float arrowWidth, float arrowHeight, float cornerRadius) {
		init(color, arrowWidth, arrowHeight, cornerRadius);
	}
	
	public BubbleDrawable2(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Default sizes are 12dp by 8dp for the arrow and 6dp for the corners, scaled to pixels;
		// at density 2 that is 24, 16 and 12 px.
		init(Color.WHITE, 12 * density, 8 * density, 6 * density);
	}
	
	public BubbleDrawable2(Context context, boolean withPadding) {
		this.withPadding = withPadding;
		float density = context.getResources().getDisplayMetrics().density;
		init(Color.WHITE, 12 * density, 8 * density, 6 * density);
	}
	
	private void init(int color, float arrowWidth, float arrowHeight, float cornerRadius) {
		// The arrow sizes are kept only as a pair: if either is zero or negative, both stay 0 and
		// draw leaves the arrow out; a non-positive radius leaves square corners.
		if(arrowWidth > 0 && arrowHeight > 0) {
			this.arrowWidth = arrowWidth;
			this.arrowHeight = arrowHeight;
		}
		if(cornerRadius > 0)
			this.cornerRadius = cornerRadius;
		
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		rect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
		boolean hasArrow = arrowWidth > 0 && arrowHeight > 0;
		boolean hasCorner = cornerRadius > 0;
		// The shared path is cleared on each draw because the bounds may have changed since the
		// last call.
		path.reset();
		// The body's top edge is moved down by arrowHeight when there is an arrow, and the start
		// point sits just right of the top-left corner arc.
		path.moveTo(rect.left + (hasCorner ? cornerRadius : 0), rect.top + (hasArrow ? arrowHeight : 0));
		if(hasArrow) {
			// The arrow base spans arrowWidth/2 either side of the centre at the body top, with
			// its tip on the bounds top; on a 200 px wide rect at x=0 with a 24 px arrow, the base
			// runs from 88 to 112 and the tip is at 100.
			path.lineTo(rect.centerX() - arrowWidth/2, rect.top + arrowHeight);
			path.lineTo(rect.centerX(), rect.top);
			path.lineTo(rect.centerX() + arrowWidth/2, rect.top + arrowHeight);
		}
		path.lineTo(rect.right - (hasCorner ? cornerRadius : 0), rect.top + (hasArrow ? arrowHeight : 0));
		if(hasCorner)
			path.arcTo(new RectF(rect.right - cornerRadius * 2, rect.top + (hasArrow ? arrowHeight : 0), rect.right, rect.top + (hasArrow ? arrowHeight : 0) + cornerRadius * 2), 270, 90);
		path.lineTo(rect.right, rect.bottom - (hasCorner ? cornerRadius : 0));
		if(hasCorner)
			path.arcTo(new RectF(rect.right - cornerRadius * 2, rect.bottom - cornerRadius * 2, rect.right, rect.bottom), 0, 90);
		path.lineTo(rect.left + (hasCorner ? cornerRadius : 0), rect.bottom);
		if(hasCorner)
			path.arcTo(new RectF(rect.left, rect.bottom - cornerRadius * 2, rect.left + cornerRadius * 2, rect.bottom), 90, 90);
		path.lineTo(rect.left, rect.top + (hasArrow ? arrowHeight : 0) + (hasCorner ? cornerRadius : 0));
		if(hasCorner)
			path.arcTo(new RectF(rect.left, rect.top + (hasArrow ? arrowHeight : 0), rect.left + cornerRadius * 2, rect.top + (hasArrow ? arrowHeight : 0) + cornerRadius * 2), 180, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	@Override
	public int getMinimumHeight() {
		// With the defaults at density 2 the minimum height is 12*2+16 = 40 px.
		return (int) (cornerRadius * 2 + arrowHeight);
	}

	@Override
	public int getMinimumWidth() {
		return (int) (cornerRadius * 2 + arrowWidth);
	}

	@Override
	public int getOpacity() {
		// The shape leaves the corners and the areas beside the arrow transparent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean getPadding(Rect padding) {
		int padding_ = withPadding ? (int) cornerRadius : 0;
		// The top inset always includes arrowHeight; with padding at density 2 the result is left
		// 12, top 28, right 12, bottom 12, and without padding it is 0, 16, 0, 0.
		padding.set(padding_, padding_ + (int)arrowHeight, padding_, padding_);
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

}
