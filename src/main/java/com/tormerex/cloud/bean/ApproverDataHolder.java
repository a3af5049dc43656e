/*
 * Passes the selected-approver list between screens through one static field. The caller stores
 * the list before opening the picker and reads it back afterwards. There is only one slot, so a
 * later setList replaces what was there before.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 审批人、抄送人 选人界面连续跳转
 * 数据存放在内存里，进入选人界面前将 选中人员list 存储在此对象中，退出界面后通过此对象取出
 */
public class ApproverDataHolder {
	
	/**
	 * Holds the reference given to setList and does not copy it. Changes made through one
	 * reference show up through the other.
	 */
	private static List<ApproverBean> list;

	public ApproverDataHolder() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public static List<ApproverBean> getList() {
		return list;
	}

	public static void setList(List<ApproverBean> list) {
		ApproverDataHolder.list = list;
	}

}
