package com.tormerex.cloud.bean.training;

import com.tormerex.cloud.bean.SUser;

/** 师傅查询徒弟列表返回的徒弟信息 */
public class Apprentice extends SUser{
	/**徒弟的分数 */
	public String Score;
	/**徒弟分数的描述信息*/
	public String ScoreDesc;
	/**徒弟的异常描述*/
	public String AbnormalInfo;
	/**提供的异常信息 >0 有异常，=0没有异常 */
	public int Type;
	/**徒弟所在组织*/
	public String Organization;
	/**徒弟所在岗位*/
	public String Position;
	/**徒弟所在部门*/
	public String Department;
	/**审核人*/
	public String RevisorName;
}
