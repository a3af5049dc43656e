/*
 * Serializable audio reference; the public constructor takes size before url.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class Sound implements Serializable {
	/**
	 * 音频url
	 */
	public String Url;
	/**
	 * 音频长度
	 */
	public long Size;
	
	@SuppressWarnings("unused")
	private Sound(){
		
	}
	
	public Sound(long size, String url) {
		Url = url;
		Size = size;
	}
}
