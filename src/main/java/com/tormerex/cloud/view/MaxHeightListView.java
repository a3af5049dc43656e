/*
 * ListView whose height is capped at a set value when that value is positive and smaller than the
 * space offered by the parent; otherwise it is measured normally.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**  
 * 可限制最大高度的ListView
 */
public class MaxHeightListView extends ListView {  

	private int maxHeight;
	
	public MaxHeightListView(Context context) {
		super(context);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int availableHeight=MeasureSpec.getSize(heightMeasureSpec);
		int measureSpec;
		// For example, with 800 px available and maxHeight 500, the list is measured AT_MOST 500;
		// with maxHeight 0 or 900, the parent's spec passes through unchanged.
		if(maxHeight<=0||maxHeight>availableHeight){
			measureSpec=heightMeasureSpec;
		}else{
			measureSpec=MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, measureSpec);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

}
