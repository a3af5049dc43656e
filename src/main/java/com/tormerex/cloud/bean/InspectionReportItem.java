/*
 * Describes one checked item in a report: its status, name, time, inspection point, checker and
 * the comments left on it. InspectionSingleReport.createComment groups these by PointId.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

/** 报告中单个检查项信息 */
public class InspectionReportItem implements Serializable {

	public int IsOk;
	public String Id;
	public String ItemName;
	public String CreateTime;
	public String PointId;
	/**
	 * This value becomes PointInfo.PointName when rows are built.
	 */
	public String PiontName;
	public String Checkor;
	public String TenantId;
	public List<InspectionComment> Comments;

	public InspectionReportItem() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

}
