/*
 * One tenant's results for an exam paper: pass rate and suggested time as strings, users split
 * into failed, passed and absent lists, and counts, scores, relation and state as ints.
 */
package com.tormerex.cloud.bean.exam;

import java.util.List;

public class ExaminationAnalysesDetail {
    public String ExaminationId;
    public String PapersId;
    public String PapersName;
    public String TenantId;
    public String TenantName;
    public String PassRate;
    public String SuggestTimeLong;
    public List<CommentUser> UnPassUsers;//未通过考试会员
    public List<CommentUser> PassUsers;//        通过考试会员
    public List<CommentUser> UnExamUsers;//未参与考试会员
    public int ExamUserCount;
    public int PassScore;
    public int RelationType;//0:全员;1:部门;2:岗位;3:会员
    public String RelationId;
    public int UserCount;
    public int Score;
    public int State;

}
