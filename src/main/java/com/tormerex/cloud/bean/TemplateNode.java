/*
 * Represents one approval step in a template flow, with its approver, note and current user, and
 * can be built from an ApprovalNode.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class TemplateNode {
	public String ApproverId;
	public String ApproverName;
	public String ApproverType;
	public String Id;
	public List<ApproverBean> Approvers;
	public int Order;// 节点顺序
	public String Note;// 节点备注
	public String UserMobile;
	public String CurrentUserIcon;
	public String CurrentUserName;
	public String CurreUserId;

	public TemplateNode() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Copies an ApprovalNode field by field into a new node; a null argument throws
	 * NullPointerException at the first read.
	 */
	public static TemplateNode gainTemplateByNode(ApprovalNode beanNode) {
		TemplateNode template = new TemplateNode();
		// The list is assigned, not copied, so both nodes share the same Approvers list.
		template.Approvers = beanNode.Approvers;
		template.ApproverName = beanNode.ApproverName;
		template.ApproverId = beanNode.ApproverId;
		template.ApproverType = beanNode.ApproverType;
		template.CurrentUserIcon = beanNode.CurrentUserIcon;
		template.CurrentUserName = beanNode.CurrentUserName;
		template.CurreUserId = beanNode.CurreUserId;
		template.Note = beanNode.Note;
		template.Id = beanNode.Id;
		template.UserMobile = beanNode.UserMobile;
		// The source's Sort value becomes this node's Order.
		template.Order = beanNode.Sort;
		return template;
	}

}
