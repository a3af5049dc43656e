/*
 * One checked item in a report, naming its tenant, point, pass state, checker and comments.
 * createComment groups these items by PointId.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.List;

public class InspectionReportItem implements Serializable{

	public String Id;
	public String TenantId;
	public String ItemName;
	public String PointId;
	public String PiontName;

	/**1、合格   2、不合格*/
	public int IsOk;
	public String CreateTime;
	public String Checkor;

	public List<InspectionComment> Comments;
}
