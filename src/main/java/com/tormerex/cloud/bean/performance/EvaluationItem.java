/*
 * One work result with its type, content, note, and its score and full score kept as text. It also
 * names the checking person and their position, and has a focus flag marking whether the item is
 * selected.
 */
package com.tormerex.cloud.bean.performance;

/**
 * 工作成果对象
 */

public class EvaluationItem {
    public String Id;
    public int WorkType;//工作成果类型
    public String Content;
    public String Note;
    public String Score;
    public String FullScore;
    public String CheckPerson;
    public String CheckPersonPositionName;


    //扩展字段
    //是否被选中了
    public boolean focus=false;

    /**
     * Each string field is quoted and a null field prints as 'null'; the focus flag is included.
     */
    @Override
    public String toString() {
        return "EvaluationItem{" +
                "Id='" + Id + '\'' +
                ", WorkType=" + WorkType +
                ", Content='" + Content + '\'' +
                ", Note='" + Note + '\'' +
                ", Score='" + Score + '\'' +
                ", FullScore='" + FullScore + '\'' +
                ", CheckPerson='" + CheckPerson + '\'' +
                ", CheckPersonPositionName='" + CheckPersonPositionName + '\'' +
                ", focus=" + focus +
                '}';
    }
}
