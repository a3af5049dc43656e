/*
 * A LinearLayout whose height is forced from its measured width times heightRatio divided by
 * widthRatio. The ratios come from the constructor or the Ratio styleable, and each defaults to 1,
 * which makes the layout square. The width spec is passed on to LinearLayout unchanged.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tormerex.cloud.R;

public class RatioLinearLayout extends LinearLayout {
	private float widthRatio = 1.0f;
	private float heightRatio = 1.0f;

	public RatioLinearLayout(Context context) {
		super(context);
	}

	public RatioLinearLayout(Context context, float widthRatio, float heightRatio) {
		super(context);
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
	}

	public RatioLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Ratio, defStyle, 0);
		// Indexes 0 and 1 are the first and second attributes declared in the Ratio styleable.
		widthRatio = a.getFloat(0, 1.0f);
		heightRatio = a.getFloat(1, 1.0f);
		a.recycle();
	}

	/**
	 * AT_MOST and EXACTLY give the spec size; UNSPECIFIED falls to getDefaultSize with 0, which
	 * yields 0, so the height is also 0.
	 */
	private int measureSize(int measureSpec) {
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		if (specMode != View.MeasureSpec.AT_MOST && specMode != View.MeasureSpec.EXACTLY) {
			specSize = getDefaultSize(0 /* suggestedSize */, measureSpec);
		}
		return specSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int width = measureSize(widthMeasureSpec);
		// Width 1080 with ratios 16 and 9 gives 607.5, truncated to 607.
		int height = (int) (width * this.heightRatio / this.widthRatio);
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}

}
