/*
 * A RefreshController that reads the scroll position only from a ScrollView. It never allows
 * loading more, and it ignores changes to the refreshing and loading state.
 */
package com.tormerex.cloud.view.refresh.view;

import android.view.View;
import android.widget.ScrollView;

import com.tormerex.cloud.view.refresh.RefreshController;

public class ScrollRefreshController extends RefreshController {

	private View refreshableView;

	public ScrollRefreshController(View refreshableView) {
		super();
		this.refreshableView = refreshableView;
	}

	@Override
	protected boolean isScrolledFromTop() {
		// Any other view, including null, counts as being at the top. For a ScrollView, a
		// getScrollY() of 1 already counts as scrolled.
		if(refreshableView instanceof ScrollView){
			return ((ScrollView) refreshableView).getScrollY() > 0;
		}
		return false;
	}

	@Override
	protected boolean canLoadMore() {
		return false;
	}

	@Override
	protected void setRefreshing(boolean isRefreshing) {
	}

	@Override
	protected void setLoading(boolean isLoading) {
	}

}
