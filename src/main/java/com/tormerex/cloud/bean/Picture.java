package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * Full-size image URL and thumbnail URL.
 */
public class Picture implements Serializable {

	public String PicUrl;
	public String minPicUrl;

	
	public Picture(){}
	
	public Picture(String picUrl, String minPicUrl) {
		PicUrl = picUrl;
		this.minPicUrl = minPicUrl;
	}
}
