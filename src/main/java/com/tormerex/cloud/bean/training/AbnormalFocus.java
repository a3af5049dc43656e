/*
 * Six display strings per entry; Rate is kept as text, not a number.
 */
package com.tormerex.cloud.bean.training;

/** 经理查看关注的人异常任务 */
public class AbnormalFocus {
	public String TaskName;
	public String TrainingName;
	public String Brand;
	public String UserName;
	public String PositionName;
	public String Rate;
}
