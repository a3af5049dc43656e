/*
 * Holds one entry of a rich-media list: a title, a send time, a picture, a detail URL, an
 * introduction and an integer hide-share flag.
 */
package com.tormerex.cloud.im.attachment;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class RichMediaItem implements Serializable {
	/** 标题 **/
	public String Title;
	/** 内容发布时间 **/
	public String SendTime;
	/** 图片 **/
	public String Pic;
	/** 详情路径 **/
	public String Url;
	/** 导言  **/
	public String Introduction;
	
	/** 是否隐藏分享 **/
	public int HideShare;
	
	/**
	 * Does not use the instance it is called on and returns a new item filled from the five string
	 * keys. HideShare keeps its default of 0.
	 */
	public RichMediaItem parse(JSONObject data) {
		RichMediaItem item = new RichMediaItem();
		item.Title = data.getString("Title");
		item.SendTime = data.getString("SendTime");
		item.Pic = data.getString("Pic");
		item.Url = data.getString("Url");
		item.Introduction = data.getString("Introduction");
		return item;
	}
}
