package com.tormerex.cloud.bean.training;

import java.io.Serializable;
import java.util.ArrayList;

/** 导师端和徒弟端的任务列表信息 */
public class Task implements Serializable {
	/**任务name*/
	public String Name;
	/**任务id*/
	public String Id;
	/**开始时间 */
	public String StartTime;
	/**结束时间*/
	public String EndTime;
	/**培训项目*/
	public String TrainingName;
	/**分组id，用于分组查询*/
	public String GroupId;
	/**通过任务的个数*/
	public int PassCount;
	/**未通过任务的个数*/
	public int UnPassCount;
	/**异常任务的个数*/
	public int AbnormalCount;
	/**是否完成了，1:完成了*/
	public int Finished;
	/**任务的阶段信息*/
	public ArrayList<Stage> Stages;
}
