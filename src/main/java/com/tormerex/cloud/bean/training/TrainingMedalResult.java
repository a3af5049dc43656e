/*
 * Medal summary reply: an int total score and count alongside the list of medals. Nothing here
 * recomputes the totals from MedalsList, so Count is not checked against its size.
 */
package com.tormerex.cloud.bean.training;

import java.util.ArrayList;

public class TrainingMedalResult {
	/**
	 * 总得分
	 */
	public int Score;

	/**
	 * 徽章总数
	 */
	public int Count;

	/**
	 * 徽章列表
	 */
	public ArrayList<TrainingMedal> MedalsList;

	/**
	 * Every field of a medal is a string, including MedalScore, unlike the int totals above.
	 */
	public static class TrainingMedal {
		/** 获得日期 */
		public String AwardTime;

		/** 颁发人 */
		public String Awarder;

		/** 通知内容 */
		public String EffectType;

		/** 徽标名字 */
		public String MedalName;

		/** 徽标图片 */
		public String MedalPic;

		/** 徽标积分 */
		public String MedalScore;

		/** 所属项目 */
		public String TrainingName;

		/** 所属任务 */
		public String TaskName;

	}
}
