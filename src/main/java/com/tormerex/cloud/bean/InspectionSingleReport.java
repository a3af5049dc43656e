/*
 * Holds the report for one tenant, or for several tenants when the user is not at the root tenant,
 * with counts, rows, summaries, a score and a conclusion. createComment turns Rows into one flat
 * list of InspectionReportComment. The list is grouped by inspection point in the order the points
 * first appear, and points and items are numbered along the way.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 单个租户或者为非根租户的多租户巡检报告
 */
public class InspectionSingleReport implements Serializable {

	/** 巡检总数 */
	public String ItemCount;
	/** 正常的项 */
	public int OkItem;
	/** 有问题的项 */
	public int UnOkItem;
	/** 每一行的信息 */
	public List<InspectionReportItem> Rows;
	/** 问题汇总 */
	public List<InspectionSummary> Summary;
	/** 门店运营状况评分 */
	public String See_also;
	/** 结论内容 */
	public String Content;

	public InspectionSingleReport() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Returns an empty list when Rows is null or empty, so the result is never null.
	 */
	public List<InspectionReportComment> createComment() {
		List<InspectionReportComment> list = new ArrayList<InspectionReportComment>();
		if (Rows != null && Rows.size() > 0) {
			// keys records the order in which each PointId is first seen, because HashMap
			// iteration order is arbitrary. A null PointId is also a valid key, so such items form
			// one group.
			List<String> keys = new ArrayList<String>();
			Map<String, List<InspectionReportComment>> map = new HashMap<String, List<InspectionReportComment>>();
			for (InspectionReportItem item : Rows) {
				List<InspectionReportComment> infos;
				InspectionReportComment.PointInfo info;
				// A known point reuses the PointInfo of its first row. Every point's list gets at
				// least one row in the same pass, so get(0) always finds one.
				if (map.containsKey(item.PointId)) {
					infos = map.get(item.PointId);
					info = infos.get(0).PointInfo;
				} else {
					infos = new ArrayList<InspectionReportComment>();
					info = new InspectionReportComment.PointInfo();
					info.PointId = item.PointId;
					info.PointName = item.PiontName;
					// Point numbers start at 1 in order of first appearance: rows with PointIds A,
					// B, A give A index 1 and B index 2.
					info.PointIndex = map.size() + 1;
					map.put(item.PointId, infos);
					keys.add(item.PointId);
				}
				// ItemCount counts items, not comments, and its value after this step becomes the
				// item's ItemIndex. For A, B, A, the second A item gets ItemIndex 2.
				info.ItemCount++;
				if (item.Comments != null && item.Comments.size() > 0) {
					// Only the first comment of an item shows the item header; later comments of
					// the same item set showItem to false.
					boolean showItem = true;
					for (InspectionComment comm : item.Comments) {
						InspectionReportComment comment = new InspectionReportComment(comm);
						comment.showItem = showItem;
						comment.PointInfo = info;
						comment.ItemIndex = info.ItemCount;
						comment.ItemName = item.ItemName;
						comment.ItemTime = item.CreateTime;
						comment.Checkor = item.Checkor;
						comment.IsOk = item.IsOk;
						comment.showComment = true;
						infos.add(comment);
						showItem = false;
					}
				} else {
					// An item without comments still gets one row so it appears in the report.
					// That row has showComment false and no comment fields set.
					InspectionReportComment comment = new InspectionReportComment();
					comment.showItem = true;
					comment.PointInfo = info;
					comment.ItemIndex = info.ItemCount;
					comment.ItemName = item.ItemName;
					comment.ItemTime = item.CreateTime;
					comment.Checkor = item.Checkor;
					comment.IsOk = item.IsOk;
					comment.showComment = false;
					infos.add(comment);
				}
			}
			// Joins the groups in first-seen order, so rows of one point stay together even when
			// the source mixes points.
			for (String key : keys) {
				list.addAll(map.get(key));
			}
		}
		return list;
	}
}
