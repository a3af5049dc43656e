/*
 * Carries the full detail of one approval. It holds the applicant and their organisation and
 * position, the filled template items, and the current and next approvers. It also holds the
 * replies so far, the copied people, and the attached pictures and files. It is Serializable, so
 * it can travel in one piece.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ApprovalDetailBean implements Serializable {
	public String Id;
	/**
	 * Plain int state code; its meaning is not defined in this class.
	 */
	public int State;
	public String OrgName;
	public String PositionName;
	public String UserName;
	public String UserId;
	public String UserIcon;
	public boolean IsFix; // 是否是固定模板(否会显示审核列表)
	public String TemplateId;
	public boolean HasWorkFlow;
	public List<TemplateItem> Items;
	public String CurrentNodeId;
	public String NextUserId;
	public String NextUserName;
	/**
	 * Each entry is one ApprovalReply; that type sorts by its Order field.
	 */
	public List<ApprovalReply> Replys;
	public List<CopyPerson> CopyUsers;
	public List<Picture> Images;
	public List<CloudFile> Files;
	public String Name;
	public String CreateTime;
	public String NextNextUserName;

	public ApprovalDetailBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
