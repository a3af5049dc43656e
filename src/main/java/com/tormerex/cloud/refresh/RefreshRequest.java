package com.tormerex.cloud.refresh;

/**
 * The request side of a refresh page, as PageRequest and its subclasses name it; the work is
 * declared in PageRequest2.
 */
public abstract class RefreshRequest<D> extends PageRequest2<D> {

	public RefreshRequest(BaseRefreshPage refreshPageProxy) {
		super(refreshPageProxy);
	}

}
