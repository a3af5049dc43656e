package com.tormerex.cloud.bean.training;

/** 导师带教任务工作台显示的配置信息 */
public class MasterConfig {
	/** 当前任务的名称*/
	public String CurrentTask;
	/** 历史任务的名称*/
	public String HistoryTask;
	/** 师傅评语*/
	public String Advice;
	/**徽章信息   0:启用，-1:不启用*/
	public String Medal;
	/**徽章积分   0:启用，-1:不启用*/
	public String MedalScore;
	
}
