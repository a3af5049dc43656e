/*
 * Measures a ListView to the full height of all its rows, so a scrolling parent scrolls the whole
 * list and the list itself has nothing left to scroll.
 */
package com.tormerex.cloud.view.listviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/*** listview 解决和scrollview 的滑动冲突问题 */

	public class UnScrollListView extends ListView
	{
	    
	    public UnScrollListView(Context context)
	    {
	        super(context);
	    }
	    
	    public UnScrollListView(Context context, AttributeSet attrs)
	    {
	        super(context, attrs);
	    }
	    
	    public UnScrollListView(Context context, AttributeSet attrs, int defStyle)
	    {
	        super(context, attrs, defStyle);
	    }
	    
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	    {
	        
	        // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
	        // largest size it can carry; AT_MOST with that size lets ListView measure every row
	        // and report their total height, while the width spec passes through unchanged.
	        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, expandSpec);
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent ev)
	    {
	        switch (ev.getAction())
	        {
	            case MotionEvent.ACTION_MOVE:
	                break;
	            
	            default:
	                break;
	        }
	        
	        // Touches reach ListView's own handling; the list is measured at full height, so it
	        // has nothing to scroll by itself.
	        return super.onTouchEvent(ev);
	    }
	    
	}
