/*
 * Sends one page request whose response body is parsed as clazz into a B. The subclass's
 * parseResult turns that body into items. The owning page is then told of the start, any failure,
 * the result with total -1, and the finish with any recorded error.
 */
package com.tormerex.cloud.refresh;

import android.content.Context;

import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;

public abstract class ConvertRequest<B, D> extends PageRequest<D> {
	private Class clazz;

	public ConvertRequest(BaseRefreshPage page, String url, Class clazz) {
		super(page, url);
		this.clazz = clazz;
	}

	protected abstract ArrayList<D> parseResult(B body);

	@Override
	protected void doRequest(Context context, String url, RequestParams params, final int page, boolean showLoading) {
		HttpUtil.request(context, url, params, new ObjectResponseHandler<B>(clazz, showLoading, showLoading) {
			// Stays null unless onError runs before handFinish, so a successful finish reports no
			// error to the empty view.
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
			public void onSuccess(B body) {
				refreshPageProxy.onResultSuccess(-1, parseResult(body));
			}
		});
	}

}
