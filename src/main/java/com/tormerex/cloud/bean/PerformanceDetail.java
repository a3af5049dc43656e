package com.tormerex.cloud.bean;

import java.util.List;

/**
 * 绩效评价详情
 */
public class PerformanceDetail {

	/*主键*/public String Id;
	/*满分*/public String FullScore;
	/*备注(工作依据)*/public String Note;
	/*绩效说明*/public String Content;
	/*考核人*/public List<CheckUser> CheckScores;
	/**
	 * Scores here are text, not numbers; parse FullScore and each Score before any arithmetic.
	 */
	public static class CheckUser{
		/*员工考核得分表主键*/public String WorkResultsId;
		/*考核人名字*/public String UserName;
		/*考核人岗位名称*/public String UserPositionName;
		/*考核分*/public String Score;
		/*考核时间*/public String CheckTime;
		/*考核人ID*/public String UserId;
		/*是否可申诉*/public int IsAppeal;// 0不可申诉 1：可申诉  2:申诉中 3： 申诉成功 4：申诉失败
	}
}
