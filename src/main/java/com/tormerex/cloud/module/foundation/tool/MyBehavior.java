/*
 * App bar scrolling behavior; its (Context, AttributeSet) constructor lets layout XML declare it
 * by class name.
 */
package com.tormerex.cloud.module.foundation.tool;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

public class MyBehavior extends AppBarLayout.ScrollingViewBehavior  {

	public MyBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
