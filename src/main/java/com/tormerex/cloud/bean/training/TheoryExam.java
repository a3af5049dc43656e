/*
 * One theory exam entry: Score, PassScore and PassRate arrive as strings while FullScore is an
 * int, so they must be parsed before any comparison.
 */
package com.tormerex.cloud.bean.training;

import java.io.Serializable;

public class TheoryExam implements Serializable {
    /** 试卷id */
    public String PapersId;
    /** 试卷名称 */
    public String PapersName;
    /** 得分 */
    public String Score;
    /** 合格线 */
    public String PassScore;
    /** 通过率 */
    public String PassRate;
    /** 提示语 */
    public String NoExams;
    /** 是否有考试记录 */
    public boolean HasExam;
    /** 是否是关键理论考试 */
    public int IsKey;
    /** 总分 */
    public int FullScore;
}
