/*
 * Holds one approval reply or step: its status, its place in the order, the content and time, and
 * the replier's identity and position. It also holds the approver details, links to the previous
 * reply and to the node, and attachments. Replies sort by Order.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ApprovalReply implements Serializable, Comparable<ApprovalReply> {
	public String Id;
	/** 审核阶段类型（ 0、等待确认，1、确认，2，批复）（废弃） */
	public int Type;
	/** 批准状态（0:审批中 1:审批失败  2:已撤回 3:审批完成  4:已删除） */
	public int Statu; 
	/** 审批顺序 */
	public int Order;
	public String Content;
	public String ReplyTime;
	/** 审批人Id */
	public String UserId;
	public String UserName;
	public String UserMobile;
	public String UserIcon;
	public String OrgName;
	public String PositionName;
	/**
	 * Kept as an int here, while ApprovalNode keeps ApproverType as a String.
	 */
	public int ApproverType;
	public String ApproverId;
	public String ApproverName;
	/**
	 * Id of the reply that came before this one; the class does not follow this link itself.
	 */
	public String LastReplyId;
	public String NodeId;
	public List<Picture> Images;
	public List<CloudFile> Files;
	public List<ApproverBean> Approvers;

	public ApprovalReply() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Sorts by Order in ascending order. Order 1 against Order 3 gives -1, and equal orders give
	 * 0.
	 */
	@Override
	public int compareTo(ApprovalReply another) {
		if (Order > another.Order)
			return 1;
		else if (Order < another.Order)
			return -1;
		return 0;
	}
}
