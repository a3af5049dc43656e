/*
 * Expandable list that measures itself tall enough for all of its rows, rather than limited to the
 * height it is offered.
 */
package com.tormerex.cloud.module.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class MyScrollExpandListView extends ExpandableListView {
	
	public MyScrollExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyScrollExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyScrollExpandListView(Context context) {
		super(context);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size lets every row be measured; the shift by 2 keeps the
		// size clear of the two bits a MeasureSpec uses for its mode.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
}
