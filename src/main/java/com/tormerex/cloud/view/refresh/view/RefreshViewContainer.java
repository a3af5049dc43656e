/*
 * A RefreshView over a plain View that, once inflated, takes its third child as the refreshable
 * view and pairs it with a ScrollRefreshController. isRefreshEnabled always reports refreshing as
 * disabled.
 */
package com.tormerex.cloud.view.refresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tormerex.cloud.view.refresh.RefreshView;

public class RefreshViewContainer extends RefreshView<View> {

	public RefreshViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshViewContainer(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Only index 2 is used. With two or fewer children, no refreshable view is set here.
		if(this.getChildCount()>2)
			setRefreshableView(this.getChildAt(2));
	}

	@Override
	public void setRefreshableView(View view) {
		super.setRefreshableView(view);

		setRefreshController(new ScrollRefreshController(view));
	}

	@Override
	protected boolean isRefreshEnabled() {
		return false;
	}
}
