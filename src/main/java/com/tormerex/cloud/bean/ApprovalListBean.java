/*
 * Describes one row of an approval list: who started it, who approves next, its status, my mark
 * and operation states, and an unread count. Equality is by approval Id.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class ApprovalListBean {
	public String Id;
	public String Name;
	public String UserId;
	public String UserName;
	public String UserTenant;
	public String UserOrganization;
	public String UserPosition;
	public String UserIcon;
	public String iconUrl; // 模板分类icon
	public String NextUserId;
	public String NextUserName;
	public String NextUserPhone;
	public String CreateTime;
	/** 状态(0:审批中 1:审批失败 2:撤回 3:审批完成) */
	public int Statu;
	/** 我的标记类型（0没有标记 1：已读 2：待我审批 3：已审批） */
	public int MyMarkState;
	/** 我的操作类型（0没有审批 2：审批通过 3：提交审批）*/
	public int MyOperateState;
	/**
	 * Number of unread items for this approval, kept as a plain count.
	 */
	public int UnReadCount;

	public ApprovalListBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Matches only on Id. If this bean's Id is null, the result stays false for every argument,
	 * even another bean with a null Id. A non-null Id matches a bean whose Id is the same string.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof ApprovalListBean) {
			ApprovalListBean bean = (ApprovalListBean) o;
			boolean result = false;
			if (Id != null) {
				result = Id.equals(bean.Id);
			}
			return result;
		} else {
			return false;
		}
	}
}
