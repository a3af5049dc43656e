/*
 * Describes one approval flow step with its branches, users and roles; nodes carrying a position
 * type or an expression sort first.
 */
package com.tormerex.cloud.bean.approval;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApprovalNode implements Serializable, Comparable<ApprovalNode> {

    public String NodeId; // 1 直接上级 10开始节点   100结束节点
    public int NodeIndex;

    public int NodeType; // 0 审批 1 抄送
    public String NodeName;
    public String NodeDesc;

    public int IgnoreInvalidNodes; // 审批人对应的岗位为空，将自动忽略 此节点，直接跳到下一节点

    public String ExpressionPositionType; // 审批人为岗位，有值 1 集团总部岗位 2 组织岗位 3 上级组织岗位 4 上级组织指定岗位，以逗号分割
    public String ExpressionParams;
    public String Expression;

    public List<NodeBranch> Branchs;

    public ArrayList<ApprovalUser> Users;
    public ArrayList<ApprovalRole> Roles;

    /**
     * Scores 1 for a non-empty ExpressionPositionType or Expression and 0 otherwise, then returns
     * the other's score minus this one's. A node with an Expression against one with neither gives
     * 0 - 1 = -1, so it sorts ahead; equal scores tie.
     */
    @Override
    public int compareTo(ApprovalNode another) {
        int value1 = 0, value2 = 0;
        if (!TextUtils.isEmpty(this.ExpressionPositionType) || !TextUtils.isEmpty(this.Expression)) {
            value1 = 1;
        }
        if (!TextUtils.isEmpty(another.ExpressionPositionType) || !TextUtils.isEmpty(another.Expression)) {
            value2 = 1;
        }
        return value2 - value1;
    }
}
