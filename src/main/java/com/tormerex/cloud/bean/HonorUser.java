/*
 * Identifies a user for honor features by id, name and head icon.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

/**
 * @Description 荣耀用户
 *
 */
public class HonorUser {
	public String Id;   // 用户Id
	public String Name; // 用户名
	public String HeadIcon;   //JPG格式

	public HonorUser() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
