package com.tormerex.cloud.bean.training;

/** 未开始的培训信息 */
public class UnstartTraining {
	/** 历史中的培训个数 */
	public int HistoryCount;
	/** 所属岗位 */
	public String Position;
}
