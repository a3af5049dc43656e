/*
 * A ViewPager whose height is the tallest attached child's height, at least 190dp, instead of the
 * height from the parent's spec.
 */
package com.tormerex.cloud.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.util.DensityUtils;

public class ViewPagerInScrollView extends ViewPager{

	public ViewPagerInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerInScrollView(Context context) {
		super(context);
	}
	// 按子View的最大高度测量，最小为190dp
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tempHeight = 0;
        for(int i=0;i<getChildCount();i++){
        	View view = getChildAt(i);
            // Measuring with unbounded height yields each child's natural height. Only pages the
            // adapter has currently attached are counted.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); // 宽度沿用父级，高度不作限制
            int j = view.getMeasuredHeight();
            if(j > tempHeight){
            	tempHeight = j;
            }
        }
        
        // If the tallest child measures 250px and 190dp converts to 380px, the height becomes 380;
        // taller children win.
        int defaultHeight = DensityUtils.dipToPx(AppContext.get(), 190.0F);
        if(tempHeight < defaultHeight) {
			tempHeight = defaultHeight;
		}
        // EXACTLY makes super use this height whatever mode the parent passed.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY); // 设置重新计算的Measure模式
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
