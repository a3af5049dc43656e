package com.tormerex.cloud.bean.training;

/** 师傅查询一个学习资料类型返回的任务*/
public class FileTask {
	/**任务的id*/
	public String Id;
	/**任务的名称*/
	public String Name;
	/**培训项目名称*/
	public String TrainingName;
	/**任务开始的时间*/
	public String StartTime;
	/**任务结束的时间*/
	public String EndTime;
}
