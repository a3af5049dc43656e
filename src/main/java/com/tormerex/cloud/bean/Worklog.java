/*
 * Represents a work log, weekly report or monthly report with its text sections, server pictures,
 * local picture selections, attached files, recipients, copies and replies. SendStatus drives the
 * helpers: getStatusString labels it, and canEdit and isLocal decide editing and local-draft
 * handling. isLocalEmpty and toSimpleString both inspect the same three text sections, six picture
 * lists and Files; the first uses them as a test and the second as a compact log line.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.tormerex.cloud.bean.worklog.WorklogTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Worklog implements Serializable {
    public ArrayList<WorklogUser> CopyMyLogUserList;
    public String TenantId;
    public List<CloudFile> Files;
    public String HeadPortraitAddr;

    public String WorkContent;
    public String SummarizeContent;
    public String PlanContent;


    public List<Image> WorkContentPictureList;
    public List<Image> SummarizeContentPictureList;
    public List<Image> PlanContentPictureList;

    public String CreateTime;
    public String Id;
    /**
     * 1为日志,2为周报,3为月报
     */
    public int Type;
    public String TenantName;
    /**
     * 状态,0为本人日志,1为接收日志,2为发表日志
     */
    public int Status;
    /**
     * 项目
     */
    public List<WorklogTask> Tasks;
    public boolean isCancel;//是否被取消
    public int IsReply;//是否回复;可选值 0 没有回复  1 有回复
    /**
     * 发送状态 0 发送成功 1 草稿 2 发送中 3 发送失败
     */
    public int SendStatus;

    public String CreatorName;
    public String CreatorId;
    public int IsPress;
    public int IsRead;
    public String PositionName;
    public int Utype;

    public String DateTimeNow;
    public int IsRetroactive;
    public List<WorklogReply> MyLogReplyList;

    public ArrayList<WorklogUser> ReceiveMyLogUserList;


    /**
     * The local lists hold users and picture selections chosen on the device, kept beside the
     * server-side lists such as ReceiveMyLogUserList and WorkContentPictureList.
     */
    public List<SUser> CopyMyLogUserLocalList;
    public List<SUser> ReceiveMyLogUserLocalList;

    public List<SelectImage> WorkContentPictureLocalList;
    public List<SelectImage> SummarizeContentPictureLocalList;
    public List<SelectImage> PlanContentPictureLocalList;

    /**
     * Returns a label for statuses 1 to 3; 0 (sent) and any unknown value give an empty string.
     */
    public static String getStatusString(int sendStatus) {
        String status = "";
        switch (sendStatus) {
            case 1:
                status = "草稿";
                break;
            case 2:
                status = "发送中";
                break;
            case 3:
                status = "发送失败";
                break;
        }
        return status;
    }

    /**
     * Editable unless sent (0) or currently sending (2); drafts (1) and failures (3) can be
     * edited, as can any value outside 0 to 3.
     */
    public boolean canEdit() {
        return SendStatus != 0 && SendStatus != 2;
    }

    /**
     * True only for draft, sending and failed states, that is, anything not yet sent successfully.
     * Unlike canEdit, it includes 2 and excludes unknown values.
     */
    public boolean isLocal() {
        // 只包括，未成功本地草稿
        if (SendStatus == 1 || SendStatus == 2 || SendStatus == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when all three text sections are empty and every picture list and Files is null or
     * empty; DateTimeNow, Tasks and the recipient lists are not checked.
     */
    public boolean isLocalEmpty() {
        return TextUtils.isEmpty(WorkContent) && TextUtils.isEmpty(SummarizeContent)
                && TextUtils.isEmpty(PlanContent)
                && (WorkContentPictureLocalList == null || WorkContentPictureLocalList.size() == 0)
                && (SummarizeContentPictureLocalList == null || SummarizeContentPictureLocalList.size() == 0)
                && (PlanContentPictureLocalList == null || PlanContentPictureLocalList.size() == 0)
                && (WorkContentPictureList == null || WorkContentPictureList.size() == 0)
                && (SummarizeContentPictureList == null || SummarizeContentPictureList.size() == 0)
                && (PlanContentPictureList == null || PlanContentPictureList.size() == 0)
                && (Files == null || Files.size() == 0);
    }


    /**
     * Builds a one-line summary naming only the non-empty parts, with no separators between them;
     * lists appear as their sizes. For example, WorkContent "abc" plus two Files gives
     * Worklog:WorkContent=abcFiles=2.
     */
    public String toSimpleString() {
        StringBuffer sb = new StringBuffer("Worklog:");
        if (!TextUtils.isEmpty(DateTimeNow)) {
            sb.append("DateTimeNow=" + DateTimeNow);
        }

        if (!TextUtils.isEmpty(WorkContent)) {
            sb.append("WorkContent=" + WorkContent);
        }
        if (!TextUtils.isEmpty(SummarizeContent)) {
            sb.append("SummarizeContent=" + SummarizeContent);
        }
        if (!TextUtils.isEmpty(PlanContent)) {
            sb.append("PlanContent=" + PlanContent);
        }

        if (WorkContentPictureLocalList != null && WorkContentPictureLocalList.size() > 0) {
            sb.append("WorkContentPictureLocalList=" + WorkContentPictureLocalList.size());
        }
        if (SummarizeContentPictureLocalList != null && SummarizeContentPictureLocalList.size() > 0) {
            sb.append("SummarizeContentPictureLocalList=" + SummarizeContentPictureLocalList.size());
        }
        if (PlanContentPictureLocalList != null && PlanContentPictureLocalList.size() > 0) {
            sb.append("PlanContentPictureLocalList=" + PlanContentPictureLocalList.size());
        }

        if (WorkContentPictureList != null && WorkContentPictureList.size() > 0) {
            sb.append("WorkContentPictureList=" + WorkContentPictureList.size());
        }
        if (SummarizeContentPictureList != null && SummarizeContentPictureList.size() > 0) {
            sb.append("SummarizeContentPictureList=" + SummarizeContentPictureList.size());
        }
        if (PlanContentPictureList != null && PlanContentPictureList.size() > 0) {
            sb.append("PlanContentPictureList=" + PlanContentPictureList.size());
        }

        if (Files != null && Files.size() > 0) {
            sb.append("Files=" + Files.size());
        }

        // 只有前缀 "Worklog:" 时
        if (sb.length() == 8) {
            sb.append("empty");
        }
        return sb.toString();
    }
}
