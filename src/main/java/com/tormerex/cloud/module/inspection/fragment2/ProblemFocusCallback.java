/*
 * Handles the problem-focus list response for ProblemFocusFragment. It shows and closes the
 * fragment's dialog around the request. On success it passes the parsed items to a FocusDataLoader
 * run through the activity's asyOperation. On error it marks the load failed and shows a retry or
 * server-error state. It also holds the key and non-key counters that the loader fills.
 */
package com.tormerex.cloud.module.inspection.fragment2;

import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.inspection.QSCProFcoItem;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ListResponseHandler;

import java.util.List;

class ProblemFocusCallback extends ListResponseHandler<QSCProFcoItem> {
	final ProblemFocusFragment fragment;// 我们的fragment
	/**
	 * Incremented by FocusDataLoader, one per detail item.
	 */
	int keyCount = 0, normalCount = 0;

	ProblemFocusCallback(ProblemFocusFragment fragment, Class<QSCProFcoItem> tClass, boolean showToastOnError, boolean showErrorAlertDialog) {
		super(tClass, showToastOnError, showErrorAlertDialog);
		this.fragment = fragment;
	}

	@Override
	protected void handFinish() {
		fragment.closeMyDialog();
	}

	@Override
	protected void handStart() {
		fragment.showMyDialog();
	}

	@Override
	public void onError(ErrorInfo error, String msg) {
		super.onError(error, msg);
		fragment.loadFailed = true;
		// Retryable errors get a retry action that calls loadData again; other errors show only a
		// server-error message.
		if (error.isRetryable()) {
			fragment.emptyView.showNetError(true, new RetryClickListener(this));
		} else {
			fragment.emptyView.showServerError();
		}
		fragment.emptyView.setVisibility(View.VISIBLE);
		fragment.listView.setVisibility(View.GONE);
	}

	

	/**
	 * The fragment must be attached to a BaseActivity; the cast fails otherwise.
	 */
	@Override
	public void onSuccess(List<QSCProFcoItem> items) {
		((BaseActivity) fragment.getActivity()).asyOperation(new FocusDataLoader(this, items));
	}


	
}
