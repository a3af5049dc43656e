/*
 * Sends one page request through a handler that yields page info along with the items, and reports
 * each stage to the owning page. It passes the server's total row count, so paging stops once that
 * many items are held.
 */
package com.tormerex.cloud.refresh;

import android.content.Context;

import com.tormerex.cloud.bean.PageInfo;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.PageResponseHandler;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class PagedRequest<D> extends PageRequest<D> {
	private Class clazz;

	public PagedRequest(BaseRefreshPage page, String url, Class clazz) {
		super(page, url);
		this.clazz = clazz;
	}

	@Override
	protected void doRequest(Context context, String url, RequestParams params, final int page, boolean showLoading) {
		HttpUtil.request(context, url, params, new PageResponseHandler<D>(clazz, showLoading, showLoading) {
			// Set in onError and handed to onRequestFinish by handFinish.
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
			public void onError(ErrorInfo errorInfo, String errorMsg) {
				super.onError(errorInfo, errorMsg);
				this.errorInfo = errorInfo;
				refreshPageProxy.onRequestFail();
			}

			@Override
			public void onPageSuccess(PageInfo pageInfo, List<D> list) {
				// TotalRowCount 25 with 25 items held makes onResultSuccess set hasMore to false.
				refreshPageProxy.onResultSuccess(pageInfo.TotalRowCount, (ArrayList<D>) list);
			}

		});
	}

}
