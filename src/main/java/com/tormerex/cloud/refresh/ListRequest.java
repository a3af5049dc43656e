/*
 * Sends one page request whose response is parsed into a list of clazz items. The owning page is
 * told of the start, any failure, the result and the finish, which carries any recorded error.
 */
package com.tormerex.cloud.refresh;

import android.content.Context;

import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ListRequest<D> extends PageRequest<D> {
	private Class clazz;

	public ListRequest(BaseRefreshPage page, String url, Class clazz) {
		super(page, url);
		this.clazz = clazz;
	}

	@Override
	protected void doRequest(Context context, String url, RequestParams params, final int page, boolean showLoading) {
		HttpUtil.request(context, url, params, new ListResponseHandler<D>(clazz, showLoading, showLoading) {
			// Set only in onError and passed on by handFinish.
			ErrorInfo errorInfo;

			@Override
			protected void handFinish() {
				refreshPageProxy.onRequestFinish(errorInfo, page);
			}

			@Override
			protected void handStart() {
				refreshPageProxy.onRequestStart();
			}

			@Override
			public void onCancel() {
				super.onCancel();
				refreshPageProxy.onRequestCancel();
			}

			@Override
			public void onError(ErrorInfo errorInfo, String errorMsg) {
				super.onError(errorInfo, errorMsg);
				this.errorInfo = errorInfo;
				refreshPageProxy.onRequestFail();
			}

			@Override
			public void onSuccess(List<D> list) {
				// No total is known, so -1 leaves hasMore to the page-size rule in onLoadResult.
				refreshPageProxy.onResultSuccess(-1, (ArrayList<D>) list);
			}

		});
	}

}
