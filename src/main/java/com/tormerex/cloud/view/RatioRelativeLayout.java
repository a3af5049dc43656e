package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height follows its width by the ratio set with setRatio (height : width).
 */
public class RatioRelativeLayout extends RelativeLayout {
	private float widthRatio = 1.0f;
	private float heightRatio = 1.0f;

	public RatioRelativeLayout(Context context) {
		super(context);
	}

	public RatioRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRatio(float widthRatio, float heightRatio) {
		if (this.widthRatio != widthRatio || this.heightRatio != heightRatio) {
			this.widthRatio = widthRatio;
			this.heightRatio = heightRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (width * heightRatio / widthRatio);
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}
}
