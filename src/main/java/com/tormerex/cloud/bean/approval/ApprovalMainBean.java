/*
 * Holds the approval overview data: template classes, templates, a note URL and the four counters
 * described by the inline comments.
 */
package com.tormerex.cloud.bean.approval;

import java.io.Serializable;
import java.util.List;

public class ApprovalMainBean implements Serializable {
    public List<ApprovalClassBean> TemplateClass;
    public String NoteUrl;
    public List<ApprovalTemplateIntro> Templates;
    public int ApprovaledCount;//我已处理的
    public int UnApprovalCount;//我待审批的
    public int CopyApprovalCount;//抄送我的
    public int MyApprovalCount;//我申请的总数量
}
