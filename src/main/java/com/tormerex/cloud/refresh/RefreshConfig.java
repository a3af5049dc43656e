package com.tormerex.cloud.refresh;

import com.tormerex.cloud.view.refresh.RefreshMode;

public class RefreshConfig {
	int startPage;
	RefreshMode refreshLayout;
	int rowCount;
	
	public RefreshConfig(RefreshMode refreshLayout, int startPage, int rowCount) {
		// rowCount must be positive because it is the page size; startPage is not checked.
		if(refreshLayout == null || rowCount <= 0){
			throw new RuntimeException("RefreshConfig 参数不合法");
		}
		this.refreshLayout = refreshLayout;
		this.startPage = startPage;
		this.rowCount = rowCount;
	}

}
