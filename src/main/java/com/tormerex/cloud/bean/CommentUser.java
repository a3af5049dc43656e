package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class CommentUser implements Serializable{
	/**
	 * Test for empty before parsing; an empty Score fails a number parse.
	 */
	public String Score;   //用户是否评分（为空则没有评分）
	public String Content;  //用户 是否有保存 备注(可为空)
	public String UserTime;  //用户评论时间
	public String UserName;   //用户名字
	public String PositionName;     //岗位
	public String OrgName;      //部门
	public String UserIco;      //用户头像
	public String UserId;       //用户ID
	public String CommentId;    //评论Id
	public String CreateTime;    //评论时间

	public CommentUser() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
}
