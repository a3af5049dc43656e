/*
 * Base type for a page request bound to a refresh page. checkRequest decides whether a load may
 * run, and doRequest performs it for a page index and size.
 */
package com.tormerex.cloud.refresh;

import android.content.Context;

public abstract class PageRequest2<D> {

	protected final BaseRefreshPage refreshPageProxy;

	public PageRequest2(BaseRefreshPage refreshPageProxy) {
		this.refreshPageProxy = refreshPageProxy;
	}

	protected abstract boolean checkRequest(boolean fromCache);

	protected abstract void doRequest(Context context, int pageIndex, int pageSize, D data);

	/**
	 * Does nothing by default, so subclasses that need cancellation must override it.
	 */
	protected void cancelRequest() {
	}

}
