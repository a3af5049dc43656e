/*
 * Turns a report into display rows. Each row is an InspectionComment extended with its item's
 * name, time, checker and status. Rows of the same inspection point share one PointInfo, and flags
 * say whether to draw the item header and the comment body. InspectionSingleReport.createComment
 * builds these rows.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

/** 评论信息 */
public class InspectionReportComment extends InspectionComment {

	public boolean showItem;// 判断是否显示Item
	public int IsOk;//检查项是否正常
	public PointInfo PointInfo;
	public int ItemIndex;
	public boolean showComment;
	public String TenantId;
	public String TenantName;
	public float TenantSee_also;

	public String ItemName;//检查项名称
	public String ItemTime;//检查时间
	public String Checkor;

	public InspectionReportComment() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Copies the inherited fields one by one. UserId is not copied, and Imgs and Sounds point to
	 * the same list objects as the source comment.
	 */
	public InspectionReportComment(InspectionComment comment) {
		this.Id = comment.Id;
		this.ResultId = comment.ResultId;
		this.UserHead = comment.UserHead;
		this.Content = comment.Content;
		this.CreateTime = comment.CreateTime;
		this.Name = comment.Name;
		this.Imgs = comment.Imgs;
		this.Sounds = comment.Sounds;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * One instance is shared by every row of the same point, so once building ends, ItemCount read
	 * through any row is that point's total item count.
	 */
	public static class PointInfo implements Serializable {
		public String PointId;
		public String PointName;
		public int PointIndex;
		public int ItemCount;

		public PointInfo() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}
}
