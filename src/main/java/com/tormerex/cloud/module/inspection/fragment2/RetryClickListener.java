/*
 * Retry handler that hides the fragment's error view and calls loadData again, which sends the
 * request with a fresh callback.
 */
package com.tormerex.cloud.module.inspection.fragment2;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	final ProblemFocusCallback callback;
	RetryClickListener(ProblemFocusCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onClick(View v) {
		callback.fragment.emptyView.setVisibility(View.GONE);
		callback.fragment.loadData();
	}
}
