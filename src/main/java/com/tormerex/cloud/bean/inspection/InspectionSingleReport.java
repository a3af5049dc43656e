/*
 * Single-store inspection report whose createComment flattens item rows into display rows grouped
 * by check point. Items are grouped by PointId in first-seen order, and each group shares one
 * PointInfo that numbers the point and counts its items. Every comment becomes a row, and an item
 * without comments becomes one placeholder row.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionSingleReport implements Serializable {

	public String InspectionName;
	public String ItemCount;
	public int OkItem;
	public int UnOkItem;
	public String Content;

	public String TenantName;
	public String See_also;

	public List<InspectionSummary> Summary;
	public List<InspectionReportItem> Rows;

	/**
	 * Returns an empty list when Rows is null or empty.
	 */
	public List<InspectionReportComment> createComment(){
		List<InspectionReportComment> result = new ArrayList<>();
		if(Rows != null && Rows.size() > 0){
			// HashMap keeps no order, so this list records the order in which each PointId first
			// appears.
			List<String> pointIdOrders = new ArrayList<>();
			Map<String, List<InspectionReportComment>> pointCommentMap = new HashMap<>();
			for (InspectionReportItem itemRow : Rows) {
				List<InspectionReportComment> pointComments;
				InspectionReportComment.PointInfo pointInfo;

				if(pointCommentMap.containsKey(itemRow.PointId)){
					pointComments = pointCommentMap.get(itemRow.PointId);
					// Safe because every item adds at least one row. Reusing the first row's
					// PointInfo means all rows of a point share one object, so later ItemCount
					// increments show on every row.
					pointInfo = pointComments.get(0).PointInfo;
				}else{
					pointComments = new ArrayList<>();
					pointInfo = new InspectionReportComment.PointInfo();
					pointInfo.PointId = itemRow.PointId;
					pointInfo.PointName = itemRow.PiontName;
					// Points are numbered from 1 in first-seen order; for example, the third new
					// PointId gets PointIndex 3.
					pointInfo.PointIndex = 1 + pointCommentMap.size();

					pointCommentMap.put(itemRow.PointId, pointComments);
					pointIdOrders.add(itemRow.PointId);
				}
				// Incremented before the rows are built, so ItemIndex becomes the item's 1-based
				// position within its point.
				pointInfo.ItemCount = 1 + pointInfo.ItemCount;

				if(itemRow.Comments != null && itemRow.Comments.size() > 0){
					boolean isFirst = true;
					for (InspectionComment comment : itemRow.Comments) {
						InspectionReportComment reportComment = new InspectionReportComment(comment);
						// Only an item's first comment shows the item header; an item with three
						// comments yields rows with showItem true, false, false.
						reportComment.showItem = isFirst;
						reportComment.PointInfo = pointInfo;
						reportComment.ItemIndex = pointInfo.ItemCount;
						reportComment.ItemName = itemRow.ItemName;
						reportComment.ItemTime = itemRow.CreateTime;
						reportComment.Checkor = itemRow.Checkor;
						reportComment.IsOk = itemRow.IsOk;
						reportComment.showComment = true;

						pointComments.add(reportComment);
						isFirst = false;
					}
				}else{
					// Placeholder row with no comment fields, so the item still appears with its
					// header but no comment body.
					InspectionReportComment reportComment = new InspectionReportComment();
					reportComment.showItem = true;
					reportComment.PointInfo = pointInfo;
					reportComment.ItemIndex = pointInfo.ItemCount;
					reportComment.ItemName = itemRow.ItemName;
					reportComment.ItemTime = itemRow.CreateTime;
					reportComment.Checkor = itemRow.Checkor;
					reportComment.IsOk = itemRow.IsOk;
					reportComment.showComment = false;

					pointComments.add(reportComment);
				}
			}

			// Items of one point stay together even if Rows interleaves points: rows A1, B1, A2
			// come out as A1, A2, B1.
			for (String pointId : pointIdOrders) {
				result.addAll(pointCommentMap.get(pointId));
			}
		}
		return result;
	}
}
