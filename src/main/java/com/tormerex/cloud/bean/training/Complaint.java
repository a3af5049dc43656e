package com.tormerex.cloud.bean.training;

/** 申诉列表信息 */
public class Complaint {
	/**消息是否已读，true：已读，false:未读*/
	public boolean IsRead;
	/**申诉记录的id*/
	public String MailId;
	/**申诉发送的时间*/
	public String SendTime;
	/**任务的标题*/
	public String TaskName;
	/**任务的内容*/
	public String Content;
	/**培训项目*/
	public String TrainingName;
}
