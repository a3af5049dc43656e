/*
 * A Serializable exam listing record. It combines exam details, main examiners and executors as
 * ExamUser lists, score and time settings, per-exam counts, and the current user's answer state
 * and score. PassLine is a float while FullScore is an int.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ExamManListBean implements Serializable{
	public String Id;
	public String PapersId;
	public String ExamName;
	public String CreatorId;
	public String CreateTime;
	public String StartTime;
	public String EndTime;
	public int Status;
 	public List<ExamUser> MainExaminer;
	public List<ExamUser> ExecutorIds;
	public String ExecutorMainExaminer;//是否主考官参加考试
	public String ExecutorDescription;//是否主考官参加考试描述
	public int FullScore;
	public int ExamNum;//参加考试人数
	public String PassRate;//通过率
	public int ExactLength;
	public int IsShowAns;
	public int WaitScoreNum;//待判卷
	public int IsTrue;
	public int NoExamNum;//未考试
	public int IsAnswer;//当前登陆人是否完成考试
 	public int CurrentScore;//当前用户得分
	public float PassLine;

	public ExamManListBean() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
