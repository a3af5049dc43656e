/*
 * Serializable record of a submitted text and its reply, with the user, tenant and company ids,
 * who replied and when, and the Regulation entries attached to it.
 */
package com.tormerex.cloud.bean.regulation;

import com.tormerex.cloud.bean.Regulation;

import java.io.Serializable;
import java.util.List;

public class RegulationDemand implements Serializable {

	public String Id;// 编号
	public String UserId;// 用户编号
	public String TenantId;//租户编号
	public String CompanyId;//公司编号
	public String CreateTime;// 提交时间
	public String Content;// 文本内容
	public String ReplyContent;// 回复内容
	public String ReplyTime;// 回复时间
	public String ReplyUserId;// 回复人编号
	public String ReplyUserName;// 回复人名字
	public List<Regulation> RegulationList;

}
