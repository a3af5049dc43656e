/*
 * Records one entry of an approval's reply history and exposes it, with its ReplyItem people, as a
 * tree node. Replies sort by Order ascending. Time-off and parallel replies (types 2 and 3) show
 * their items as children, while the rest are leaves.
 */
package com.tormerex.cloud.bean.approval;

import android.text.TextUtils;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.view.tree.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 0 输入 1 流转 2 调休 3 并行 4 串行
// 8 已抄送

// 流转： ReplyType = 1, Items 有一条数据 Type = 8 已抄送


public class ApprovalReply implements TreeNode, Serializable, Comparable<ApprovalReply> {
    public String NodeOrRoleName;
    public String NodeOrRoleId;
    public int ReplyType;
    public int Statu;  // 0 已审批 1 不通过 2 审批中 3 待审批 4退回 5 重新提交  6 任命新的审批人  7 作废
    public String Time;
    public int Operate;
    public int Back;
    public int Order;
    public int AdditionsApprover;
    public ArrayList<ReplyItem> Items;

    @Override
    public int compareTo(ApprovalReply another) {
        if (this.Order > another.Order)
            return 1;
        if (this.Order < another.Order)
            return -1;
        return 0;
    }

    /**
     * A flow reply whose first item has Type 8 is reported as node type 100, the copied case;
     * every other reply reports its ReplyType unchanged.
     */
    @Override
    public int getNodeType() {
        if (ReplyType == 1 && Items != null && Items.size() > 0 && Items.get(0).Type == 8) {// 抄送
            return 100;
        }
        return ReplyType;
    }

    /**
     * Null Items yields 0 children even for types 2 and 3.
     */
    @Override
    public int getChildNodeCount() {
        return ((ReplyType == 2 || ReplyType == 3) && Items != null) ? Items.size() : 0;// 并发 调休有子集
    }

    /**
     * Reads Items directly, so callers must pass an index below getChildNodeCount.
     */
    @Override
    public TreeNode getChildNode(int index) {
        return Items.get(index);
    }

    /**
     * Falls back to Object.hashCode when NodeOrRoleId is null or empty.
     */
    @Override
    public int getNodeId() {
        return TextUtils.isEmpty(NodeOrRoleId) ? hashCode() : NodeOrRoleId.hashCode();
    }

    @Override
    public Object getNodeData() {
        return this;
    }

    /**
     * A single person's entry within a reply: always a leaf of type 200, identified by the hash of
     * UserId, which must not be null.
     */
    public static class ReplyItem implements TreeNode, Serializable {
        public String PositionName;
        public String Content;// 输入框内容
        public String UserId;
        public String OrgName;
        public String UserIcon;
        public String UserName;
        public String ReplyTime;
        public int Type;// 0 输入 8 已抄送
        public String UserMobile;
        public List<Picture> Images;
        public List<CloudFile> Files;

        @Override
        public int getNodeType() {
            return 200;
        }

        @Override
        public int getChildNodeCount() {
            return 0;
        }

        @Override
        public TreeNode getChildNode(int index) {
            return null;
        }

        @Override
        public int getNodeId() {
            return UserId.hashCode();
        }

        @Override
        public Object getNodeData() {
            return this;
        }
    }
}
