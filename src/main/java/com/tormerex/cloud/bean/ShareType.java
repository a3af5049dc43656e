/*
 * Share destinations, each with the display text that getText returns.
 */
package com.tormerex.cloud.bean;

public enum ShareType {
	WX_SESSION("分享到微信联系人"),
	WX_TIMELINE("分享到微信朋友圈"),
	OTHERS("分享到其他");
	
	CharSequence text;
	
	private ShareType(CharSequence text) {
		this.text = text;
	}

	public CharSequence getText() {
		return text;
	}
}
