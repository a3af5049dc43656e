/*
 * Holds the honor leaderboard: whether the board is enabled, the ranked entries, the latest honors
 * and the current user's own entry. The user's entry reuses HonorRankItem, whose score, available
 * score and ranking are kept as strings.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * @Description 荣誉排行
 *
 */

public class HonorRank {
	/**
	 * Stays 0, meaning not enabled, unless a value is set.
	 */
	public int IsEnable = 0;  //是否开启荣誉榜  0未开启 1已开启
	public List<HonorRankItem> Models;  //荣誉排行榜
	public List<TopHonor> TopHonors;// 最新荣誉
	public HonorRankItem MyData;  //我的排行数据

	public HonorRank() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}


	public static class HonorRankItem {
		public String Id; // 用户Id
		public String HeadImg;// 头像
		public String Name; // 用户名
		public String PositionName; //  岗位名称
		public String OrgName; // 单位名称
		public String Score;  //分数
		public String AvailableScore;   // 可用分数
		public String StartTime; //开启排行时间
		public String Ranking; // 排行

		public HonorRankItem() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
	}

	public static class TopHonor {
		public String HonorName; // 荣誉名称
		public String CreatorName; // 赋予人姓名
		public String HonorUserName;   // 荣誉拥有者姓名

		public TopHonor() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
		}
}
