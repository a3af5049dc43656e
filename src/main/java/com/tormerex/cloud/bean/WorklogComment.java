/*
 * Adds a comment text field to a Worklog and a toString that prints nearly all inherited fields.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class WorklogComment extends Worklog implements Serializable{
    /**
     * Prints the comment text followed by the inherited fields; Tasks is the only Worklog field
     * not included. Lists are printed through their own toString. Strings are wrapped in single
     * quotes, so a null string prints as 'null' while an empty one prints as ''.
     */
    @Override
    public String toString() {
        return "WorklogComment{" +
                "worklogCommentContent='" + worklogCommentContent + '\'' +
                ", Id='" + Id + '\'' +
                ", TenantId='" + TenantId + '\'' +
                ", CreatorId='" + CreatorId + '\'' +
                ", CreatorName='" + CreatorName + '\'' +
                ", PositionName='" + PositionName + '\'' +
                ", Type=" + Type +
                ", WorkContent='" + WorkContent + '\'' +
                ", SummarizeContent='" + SummarizeContent + '\'' +
                ", PlanContent='" + PlanContent + '\'' +
                ", DateTimeNow='" + DateTimeNow + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", WorkContentPictureList=" + WorkContentPictureList +
                ", SummarizeContentPictureList=" + SummarizeContentPictureList +
                ", PlanContentPictureList=" + PlanContentPictureList +
                ", MyLogReplyList=" + MyLogReplyList +
                ", ReceiveMyLogUserList=" + ReceiveMyLogUserList +
                ", CopyMyLogUserList=" + CopyMyLogUserList +
                ", Files=" + Files +
                ", IsRead=" + IsRead +
                ", Status=" + Status +
                ", IsReply=" + IsReply +
                ", WorkContentPictureLocalList=" + WorkContentPictureLocalList +
                ", SummarizeContentPictureLocalList=" + SummarizeContentPictureLocalList +
                ", PlanContentPictureLocalList=" + PlanContentPictureLocalList +
                ", ReceiveMyLogUserLocalList=" + ReceiveMyLogUserLocalList +
                ", CopyMyLogUserLocalList=" + CopyMyLogUserLocalList +
                ", IsRetroactive=" + IsRetroactive +
                ", Utype=" + Utype +
                ", IsPress=" + IsPress +
                ", HeadPortraitAddr='" + HeadPortraitAddr + '\'' +
                ", TenantName='" + TenantName + '\'' +
                ", SendStatus=" + SendStatus +
                ", isCancel=" + isCancel +
                '}';
    }

    /**
     * Holds the comment text. It is not part of Worklog, so code handling a plain Worklog never
     * sees it. It is serialized along with the inherited fields because Worklog is Serializable.
     */
    public String worklogCommentContent;

}
