/*
 * Immutable share settings holding a title; instances come only from build, since the constructor
 * is private.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class ShareConfig implements Serializable {
	private String title;
	
	private ShareConfig(String title) {
		this.title = title;
	}
	
	public static ShareConfig build(String title) {
		return new ShareConfig(title);
	}

	public String getTitle() {
		return title;
	}
	
	
}
