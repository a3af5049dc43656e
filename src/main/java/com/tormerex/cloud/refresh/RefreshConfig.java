package com.tormerex.cloud.refresh;

import com.tormerex.cloud.view.refresh.RefreshMode;

public class RefreshConfig {
	int layoutId;
	RefreshMode refreshLayout;
	int refreshLayoutId;
	
	public RefreshConfig(RefreshMode refreshLayout, int layoutId, int refreshLayoutId) {
		// refreshLayoutId must name the refresh view in the layout; layoutId is not checked.
		if(refreshLayout == null || refreshLayoutId <= 0){
			throw new RuntimeException("RefreshConfig 参数不合法");
		}
		this.refreshLayout = refreshLayout;
		this.layoutId = layoutId;
		this.refreshLayoutId = refreshLayoutId;
	}

}
