package com.tormerex.cloud.bean.training;

public class ManagerStatistics {
	public String NodeId;//节点id
	public String NodeName;//节点名称
	public int ItemCount;//培训项目
	public int UnusedCount;//未启用总数
	public int AdviceCount; //评语总数
	/**
	 * The focus totals below are strings, while the counts above are ints.
	 */
	public String ApprenticeFocus; //徒弟关注人数
	public String AdviceFocus; //关注评语个数
	public String AbnormalFocus; //关注被异常的人
	public String MasterFocus;//关注的导师
	public String ItemFocus; // 关注的项目
}
