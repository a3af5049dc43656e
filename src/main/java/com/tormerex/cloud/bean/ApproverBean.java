/*
 * Describes one approver: user id, department, name, avatar path, position and phone. Equality is
 * by user id alone.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.android.internal.util.Predicate;

import java.io.Serializable;

/**
 * 审批人
 * 
 */
public class ApproverBean implements Serializable {
	public String UserId; // id

	public String TenantName; // 部门名字

	public String UserName; // 名字

	public String HeadAddr; // 头像路径

	public String PositonName; // 岗位

	public String Moblie;// 电话

	public ApproverBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Sets only UserId. Through equals, such an instance can match a fully filled approver in a
	 * list.
	 */
	public ApproverBean(String userId) {
		this.UserId = userId;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * A null argument fails the instanceof check and gives false. Two beans that both have a null
	 * UserId count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ApproverBean) {
			ApproverBean userBean = (ApproverBean) o;
			return TextUtils.equals(userBean.UserId, UserId);
		} else {
			return false;
		}
	}
	
	

}
