/*
 * Serializable branch from a flow node to a next node, with an optional condition expression.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class NodeBranch implements Serializable,Comparable<NodeBranch>{
	public String Id;
	public String ParentNodeId;

	public String ExpressionPositionType;
	public String Expression;
	public String ExpressionParams;
	public String ExpressionText;

	public String NextNodeId;
	public String TemplateId;
	public int Sort;

	@Override
	public int compareTo(NodeBranch another) {
		// 带条件的分支排在无条件分支之前
		int iCurrent = TextUtils.isEmpty(ExpressionPositionType) && TextUtils.isEmpty(Expression) ? 0 : 1;
		int iAnother = TextUtils.isEmpty(another.ExpressionPositionType) && TextUtils.isEmpty(another.Expression) ? 0 : 1;
		// Each side scores 1 when either ExpressionPositionType or Expression is non-empty, else
		// 0; for a conditioned this and a plain other, 0 - 1 = -1. Sort plays no part, and
		// same-kind branches compare equal.
		return iAnother - iCurrent;
	}
}
