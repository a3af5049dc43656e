/*
 * Carries one unit's results for one exam and paper: head counts, score, state and pass rate, plus
 * three user lists that split people into passed, failed and not yet examined.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 类名  ExaminationAnalysesDetail
 *
 */
public class ExaminationAnalysesDetail {
    public int ExamUserCount;    // 总人数
    public String ExaminationId;  //考试id
    public String PapersId;  //试卷ID
    public String PapersName; //试卷名字
    /**
     * Kept as text; nothing here derives it from UserCount or ExamUserCount.
     */
    public String PassRate; //通过率
    public List<CommentUser> PassUsers;  //通过人员信息
    public int Score;  //得分
    public int State;  //状态
    public String SuggestTimeLong;
    public String TenantId;  //单位id
    public String TenantName;  //单位名字
    public List<CommentUser> UnExamUsers;  //未考试人员
    public List<CommentUser> UnPassUsers;  //未通过人员
    public int UserCount;  //参考人数

    public ExaminationAnalysesDetail() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
