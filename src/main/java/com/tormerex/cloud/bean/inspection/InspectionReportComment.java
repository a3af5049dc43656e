/*
 * Report row that holds either one comment on an inspection item or a placeholder for an item with
 * no comments. Each row is tagged with item and point data. InspectionSingleReport.createComment
 * builds these rows.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;

public class InspectionReportComment extends InspectionComment {

	public String TenantId;
	public String TenantName;
	public float TenantSee_also;
	/**检查人*/
	public String Checkor;
	/**1、合格   2、不合格*/
	public int IsOk;
	public int ItemIndex;
	public String ItemName;
	public String ItemTime;
	/**
	 * showItem marks the first row of an item; showComment is false only on placeholder rows.
	 */
	public boolean showItem;
	public boolean showComment;
	public PointInfo PointInfo;

	public InspectionReportComment() {
	}

	/**
	 * Copies the comment's own fields but leaves UserId and LocalContent null. The caller sets the
	 * report fields.
	 */
	public InspectionReportComment(InspectionComment comment) {
		Id = comment.Id;
		ResultId = comment.ResultId;
		UserHead = comment.UserHead;
		Content = comment.Content;
		CreateTime = comment.CreateTime;
		Name = comment.Name;
		Imgs = comment.Imgs;
		Sounds = comment.Sounds;
	}

	public static class PointInfo implements Serializable{
		public String PointId;
		public String PointName;

		public int PointIndex;
		public int ItemCount;
	}
}
