package com.tormerex.cloud.bean.training;

/** 徒弟培训任务工作台显示的配置信息 */
public class ApprenticeConfig {
	/** 当前任务的名称*/
	public String CurrentTask;
	/** 师傅评语*/
	public String Advice;
	/**异常申诉   0:启用，-1:不启用*/
	public String Appeal;
	/**徽章信息   0:启用，-1:不启用*/
	public String Medal;
	
}
