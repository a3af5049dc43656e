/*
 * The xUtils @Id annotation makes _id the local table key, distinct from the string Id.
 */
package com.tormerex.cloud.bean.push;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 本地和网络回复的bean（回复者、回复这回复显示在同一条回复中）
 * 
 */
public class InstantReply {

	@Id(column = "_id")
	public long _id;
	public String Id;
	public String Name;
	public String Img;
	public String Picture;// 回复画图
	public String CreateTime;
	public String IsPraise;// 是否点赞
	public String Content;

}
