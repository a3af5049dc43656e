/*
 * Draws a single filled colour swatch with a grey drop shadow, inset from the view edges so the
 * shadow fits inside the view. The shape is a rounded rectangle, or an oval when the radius is
 * Float.MAX_VALUE. The setters only store values and do not request a redraw.
 */
package com.tormerex.cloud.module.personnel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 
 * @desc 颜色值显示视图(带阴影)
 */
public class ColorView extends View{
	
	private float radius = 4;
	private float inset;
	private RectF bounds = new RectF();
	private Paint paint = new Paint();
	private int color;
	
	public ColorView(Context context) {
		this(context, null);
	}
	
	public ColorView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		color = Color.RED;
		float density = getResources().getDisplayMetrics().density;
		float offset = density * 2;
		// The alpha 0.4 * 255 truncates to 102 and is moved into the top byte by multiplying by
		// 0x1000000, then OR'd with a grey RGB, giving a 40% opaque shadow colour.
		int shadowColor = (int) (0.4 * 255) * 0x1000000 | 0x888888;
		paint.setShadowLayer(density, offset, offset, shadowColor);
		// A 4dp inset on every side leaves room for the 2dp shadow offset plus the 1dp blur.
		inset = density * 4;
		// A software layer is used because hardware acceleration on older Android draws shadow
		// layers only for text, not for shapes.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(color);
		// Float.MAX_VALUE acts as a flag for drawing a full oval.
		if (radius == Float.MAX_VALUE)
			canvas.drawOval(bounds, paint);
		else
			canvas.drawRoundRect(bounds, radius, radius, paint);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// For example, a 100x60 view at density 2 gives an inset of 8 and bounds from (8,8) to
		// (92,52).
		bounds.set(inset, inset, r - l - inset, b - t - inset);
	}
	public void setColor(int color) {
		this.color = color;
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
	}
}
