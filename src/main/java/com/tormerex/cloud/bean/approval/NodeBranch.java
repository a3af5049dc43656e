/*
 * One outgoing branch of a flow node, pointing at NextNodeId; branches with a position type or an
 * expression sort ahead of plain ones.
 */
package com.tormerex.cloud.bean.approval;

import android.text.TextUtils;

import java.io.Serializable;

public class NodeBranch implements Serializable, Comparable<NodeBranch> {

    public String Id;
    public String NextNodeId;

    public String ExpressionPositionType; // 审批人为岗位，有值 1 集团总部岗位 2 组织岗位 3 上级组织岗位 4 上级组织指定岗位，以逗号分割
    public String ExpressionParams;
    public String Expression;

    /**
     * Uses the same scoring as ApprovalNode: 1 when ExpressionPositionType or Expression is
     * non-empty, and the result is the other's score minus this one's.
     */
    @Override
    public int compareTo(NodeBranch another) {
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
