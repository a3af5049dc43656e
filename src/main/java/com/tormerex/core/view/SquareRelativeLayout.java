/*
 * Forces the layout into a square whose side is its measured width. It first records its default
 * size, then has RelativeLayout measure itself and its children with that width as an exact size
 * in both directions.
 */
package com.tormerex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 yields the spec size for AT_MOST and EXACTLY and 0 for
        // UNSPECIFIED, so an unbounded width gives a 0 by 0 layout.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childSize = getMeasuredWidth();
        getMeasuredHeight();
        int childMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        // The same exact spec for both sides makes a 300 by 500 slot measure 300 by 300.
        super.onMeasure(childMeasureSpec, childMeasureSpec);
    }
}
