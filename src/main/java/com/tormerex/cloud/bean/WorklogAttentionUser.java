/*
 * Serializable user who replied to or liked a work log, with head image path, name, id and a Type
 * code telling which.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class WorklogAttentionUser implements Serializable {
	public String HeadPortraitAddr;// 头像路径
	public String UserName;// 用户名
	public String Type;// 关注类型 001 回复 002 点赞
	public String UserId;// 用户ID

	public WorklogAttentionUser() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
