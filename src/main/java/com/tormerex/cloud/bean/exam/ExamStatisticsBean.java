/*
 * Sorts an exam's takers into those not started, those in progress and those who submitted;
 * submitted takers are split again into scored and awaiting scoring.
 */
package com.tormerex.cloud.bean.exam;

import java.io.Serializable;
import java.util.List;

public class ExamStatisticsBean implements Serializable {

	public int IsAnswer;
	/** 未参加考试人员 */
	public List<ExamUser> NotExamUser;
	/** 进行中 */
	public List<ExamUser> Handing;
	/** 已交卷 */
	public OverExamUserBean OverExamUser;
	/** 已参加的所有考试人员 */
	public List<ExamUser> InExamUser;


	public static class OverExamUserBean implements Serializable {
		/** 已评分 */
		public List<ExamUser> Over;
		/** 待评分 */
		public List<ExamUser> Wait;
	}

}
