/*
 * Describes one node of an approval flow: its approvers, its optional condition (position type,
 * expression, description and parameters), its sort value and node type, and its branches. Nodes
 * compare by one rule only: whether they carry a condition, so nodes with one sort ahead.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ApprovalNode implements Serializable, Comparable<ApprovalNode> {
	public String Id;
	public String NodeName;
	public List<ApproverBean> Approvers;
	public String CompanyId; // 公司Id
	public String CreateTime; // 创建时间
	public String CreatorId; // 创建人Id
	public String TenantId; // 门店Id
	public String TemplateId; // 审批模板Id
	public String ApproverType; // 审核角色类型
	public String ExpressionPositionType; // 条件岗位
	public String Expression; // 条件
	public String ExpressionText; // 条件描述
	public int Sort;
	public int NodeType; // 节点类型(0:普通岗位审批人审批 1:指定tag审批人审批 2:直属上司审批 3:指定成员审批) 
	public String UserMobile; // 直属上司审批节点是直属上司电话
	public String CurreUserId; // 审批流程发送给审批人的也人员Id
	public String CurrentUserName; // 同上的名字
	public String CurrentUserIcon; // 同上的头像
	public String Note; // 直属上司审批节点描述
	public String ApproverId; // 直属上司审批节点审批人Id
	public String ApproverName; // 直属上司审批节点审批人名字
	public String ExpressionParams; // 条件岗位Id
	public List<NodeBranch> Branchs;

	public ApprovalNode() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	// 带条件的节点排在前面
	@Override
	public int compareTo(ApprovalNode another) {
		// Despite the names, hasExpressionPositionType tells whether this node has a non-empty
		// ExpressionPositionType or Expression. hasExpression tells the same for the other node.
		boolean hasExpressionPositionType = false;
		boolean hasExpression = false;
		if (!TextUtils.isEmpty(ExpressionPositionType) || !TextUtils.isEmpty(Expression)) {
			hasExpressionPositionType = true;
		}
		if (!TextUtils.isEmpty(another.ExpressionPositionType) || !TextUtils.isEmpty(another.Expression)) {
			hasExpression = true;
		}
		// If both nodes have a condition, or neither does, they count as equal. A stable sort then
		// keeps their order from before. For example, this node with Expression set against a node
		// with neither field set returns -1, so this node comes first. The Sort field plays no
		// part here.
		if (hasExpressionPositionType == hasExpression) {
			return 0;
		} else if (hasExpressionPositionType) {
			return -1;
		} else {
			return 1;
		}
	}
}
