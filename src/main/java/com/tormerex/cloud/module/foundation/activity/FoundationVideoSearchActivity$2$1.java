package com.tormerex.cloud.module.foundation.activity;

import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.refresh.BaseRefreshPage;
import com.tormerex.cloud.refresh.ListRequest;

import java.util.Map;

/**
 * Paged request for search results. It adds the keyword on top of the parameters the base class
 * sets.
 */
class FoundationVideoSearchActivity$2$1 extends ListRequest<VideoFile> {
	final FoundationVideoSearchActivity$2 proxy;
	
	FoundationVideoSearchActivity$2$1(FoundationVideoSearchActivity$2 searchProxy, BaseRefreshPage page, String path, Class itemClass) {
		super(page, path, itemClass);
		proxy = searchProxy;
	}

	@Override
	protected void initRequestParams(Map<String, String> params) {
		super.initRequestParams(params);
		// The keyword is read each time parameters are built, so every page uses the latest search
		// text.
		params.put("keyword", proxy.activity.searchKeyword);
	}
}
