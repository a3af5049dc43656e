/*
 * Configuration for list pages. It holds the item class used to read cached data, an optional
 * cache type, and where the empty view comes from: an existing view id, or a ViewStub with an
 * optional layout.
 */
package com.tormerex.cloud.refresh;

import com.tormerex.cloud.R;
import com.tormerex.cloud.view.refresh.RefreshMode;

public class RefreshListConfig extends RefreshConfig {
	Class clazz;
	String cacheType;
	int emptyViewId, emptyStubId, emptyLayoutId;

	public RefreshListConfig(RefreshMode refreshLayout, String cacheType, Class clazz, int emptyLayoutId) {
		// Uses the shared refresh layout, its refresh view, and its view stub as the empty-view
		// stub.
		this(refreshLayout, cacheType, clazz, R.layout.activity_base_refresh_layout, 
				R.id.refreshLayout, R.id.viewStub, emptyLayoutId);
	}

	/**
	 * In this and the next constructor, the values named startPage and rowCount reach
	 * RefreshConfig as its layout id and refresh-view id, so rowCount must be positive or the
	 * superclass throws.
	 */
	public RefreshListConfig(RefreshMode refreshLayout, String cacheType, Class clazz, int startPage, int rowCount, int emptyViewId) {
		super(refreshLayout, startPage, rowCount);
		if(refreshLayout == null || clazz == null){
			throw new RuntimeException("RefreshListConfig 参数不合法");
		}
		this.refreshLayout = refreshLayout;
		this.clazz = clazz;
		this.cacheType = cacheType;
		this.emptyViewId = emptyViewId;
	}

	public RefreshListConfig(RefreshMode refreshLayout, String cacheType, Class clazz, int startPage, int rowCount, int emptyStubId, int emptyLayoutId) {
		super(refreshLayout, startPage, rowCount);
		if(refreshLayout == null || clazz == null){
			throw new RuntimeException("RefreshListConfig 参数不合法");
		}
		this.refreshLayout = refreshLayout;
		this.clazz = clazz;
		this.cacheType = cacheType;
		this.emptyStubId = emptyStubId;
		this.emptyLayoutId = emptyLayoutId;
	}

}
