/*
 * Serializable exam-plan record holding examiners, takers, timing, status counts and score
 * settings. It also carries role flags for the current user (isCreator, isExaminer, isExecutor)
 * and question counts; toString prints most of these fields for logging.
 */
package com.tormerex.cloud.bean.exam;

import java.io.Serializable;
import java.util.List;

public class ExamManListBean implements Serializable {
    public String Id;
    public String PapersId;
    /* 考试名称(计划的标题) */
    public String ExamName;
    /**
     * Holds ExamUser objects; the same holds for ExecutorIds, which stores ExamUser entries, not
     * id strings.
     */
    public List<ExamUser> MainExaminer;
    /* 考试人List */
    public List<ExamUser> ExecutorIds;
    /* 考试人数描述(考试人+参考人群) */
    public String ExecutorDescription;
    /* 参考人群主考官 */
    public String ExecutorMainExaminer;
    public String StartTime;
    public String EndTime;
    /* 如果值为true,则该考试没有考试人 */
    public boolean IsTakeExam;
    public String CreateTime;
    /**
     * PassLine is a float, unlike the int FullScore and CurrentScore, and PassRate is kept as a
     * string rather than a number.
     */
    public float PassLine;
    /* 创建人ID, 用于判断当前登陆的用户是否为创建人 */
    public String CreatorId;
    /* 考试计划状态: 0待开始,1考试中,2考试结束 */
    public int Status;
    /* 待考试人数: 未参加考试数量 */
    public int NoExamNum;
    /* 待评分 */
    public int WaitScoreNum;
    /* 合格率 */
    public String PassRate;
    public int CurrentScore;
    public int IsAnswer;
    /* 建议时长 */
    public int ExactLength;
    /* 考试人数 */
    public int ExamNum;
    /* 总分 */
    public int FullScore;
    public int IsShowAns;

    public int RelationType;
    public String RelationId;
    public int IsAnalysis;
    
    /** 自定义：判断当前用户是否是创建人 */
    public boolean isCreator;
    
    /** 判断当前用户是否是主考官(只有考试计划存在才可能有主考官) */
	public boolean isExaminer;
	
	/** 判断当前用户是否是考试人 */
	public boolean isExecutor;
	
	/** 单选题数量 */
	public int RadioCount;
	/** 多选题数量 */
	public int CheckboxCount;
	/** 总题数 */
	public int QuestionCount;
	/** 正在参加的考试人数 */
	public int TakingExamNum;

    /**
     * Leaves out IsTakeExam, RadioCount, CheckboxCount, QuestionCount and TakingExamNum. The two
     * ExamUser lists print each element with Object's default toString, because ExamUser declares
     * none.
     */
    @Override
    public String toString() {
        return "ExamManListBean{" +
                "Id='" + Id + '\'' +
                ", PapersId='" + PapersId + '\'' +
                ", ExamName='" + ExamName + '\'' +
                ", MainExaminer=" + MainExaminer +
                ", ExecutorIds=" + ExecutorIds +
                ", ExecutorDescription='" + ExecutorDescription + '\'' +
                ", ExecutorMainExaminer='" + ExecutorMainExaminer + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", PassLine=" + PassLine +
                ", CreatorId='" + CreatorId + '\'' +
                ", Status=" + Status +
                ", NoExamNum=" + NoExamNum +
                ", WaitScoreNum=" + WaitScoreNum +
                ", PassRate='" + PassRate + '\'' +
                ", CurrentScore=" + CurrentScore +
                ", IsAnswer=" + IsAnswer +
                ", ExactLength=" + ExactLength +
                ", ExamNum=" + ExamNum +
                ", FullScore=" + FullScore +
                ", IsShowAns=" + IsShowAns +
                ", RelationType=" + RelationType +
                ", RelationId='" + RelationId + '\'' +
                ", IsAnalysis=" + IsAnalysis +
                ", isCreator=" + isCreator +
                ", isExaminer=" + isExaminer +
                ", isExecutor=" + isExecutor +
                '}';
    }
}
