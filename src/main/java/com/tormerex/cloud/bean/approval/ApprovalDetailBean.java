/*
 * Carries the full detail of one approval: the applicant, their organization and position, the
 * form items, the reply history, copied users, images and files. Java serialization of it succeeds
 * only if every list element type is serializable too.
 */
package com.tormerex.cloud.bean.approval;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.personnel.EditableItem;

import java.io.Serializable;
import java.util.List;

public class ApprovalDetailBean implements Serializable {
    public String Name;
    public String Code;
    public String UserName;
    public String OrgName;
    public String PositionName;
    public String UserId;
    public String Id;
    public String UserIcon;
    public String CurrentNodeId;
    public String TemplateId;
    public boolean HasWorkFlow;
    public String CreateTime;
    public int AllowAddCC;
    public int State; // 0 审批中 1 已通过 2 驳回 3 撤回 4 未提交
    public List<EditableItem> Items;
    public List<ApprovalReply> Replys;
    public List<CopyPerson> CopyUsers;
    public List<Picture> Images;
    public List<CloudFile> Files;
    public boolean IsFix;
}
