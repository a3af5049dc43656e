/*
 * Gathers the data for the main approval screen: the template categories, the templates, the
 * unread and processed counts, and a note URL.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ApprovalMainBean implements Serializable {
	public List<ApprovalClassBean> TemplateClass;
	public List<ApprovalTemplateIntro> Templates;
	/**
	 * Counts that sit next to the two unread counts below; all are plain ints.
	 */
	public int UnApprovalCount;
	public int ApprovaledCount;
	public String NoteUrl;
	public int CopyApprovalCount; // 抄送我的审批未读数量
	public int MyApprovalCount; // 我发起的审批未读数量

	public ApprovalMainBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
