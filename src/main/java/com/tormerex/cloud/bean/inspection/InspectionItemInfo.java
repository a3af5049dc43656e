package com.tormerex.cloud.bean.inspection;

import java.util.List;

public class InspectionItemInfo {

	public String Id;
	public String Name;
	/**1、合格   2、不合格*/
	public int IsOk;
	/**0 全对勾 1 全打分*/
	public int ScoreType;
	/**是否值得关注0否   1是*/
	public int KeyPoint;
	public String Checkor;
	/**检查人头像*/
	public String DutyUser;
	public String CreateTime;

	/**总分*/
	public float Score;
	/**判分*/
	public float MarkScore;

	public int Change;
	/**
	 * Comments reuse InspectionComment, as InspectionReportItem does.
	 */
	public List<InspectionComment> Comments;
}
