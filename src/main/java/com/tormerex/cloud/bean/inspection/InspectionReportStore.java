/*
 * Per-store report section with checkers, comments and items, ordered by TenantSee_also.
 */
package com.tormerex.cloud.bean.inspection;

import com.tormerex.cloud.bean.BaseUser;

import java.io.Serializable;
import java.util.List;

public class InspectionReportStore implements Serializable, Comparable<InspectionReportStore> {

	public String TenantId;
	public String TenantName;
	public float TenantSee_also;

	public String Duty;
	/**检查人*/
	public List<BaseUser> Checkor;
	public List<InspectionReportComment> Comments;
	public List<InspectionReportItem> Items;

	@Override
	public int compareTo(InspectionReportStore o) {
		if (TenantSee_also < o.TenantSee_also) {
			return 1;
		} else if (TenantSee_also > o.TenantSee_also) {
			return -1;
		}
		return 0;
	}
}
