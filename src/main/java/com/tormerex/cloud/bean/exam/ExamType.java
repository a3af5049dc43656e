/*
 * Question-bank category with its total question count and a per-type breakdown held in Exam4Map
 * entries, each with its type number and count.
 */
package com.tormerex.cloud.bean.exam;

import java.util.List;

public class ExamType {
    public String ClassId;/*分类ID*/
    public String ClassName;/*分类名称*/
    public int QuestionCount;/*问题总条数*/
    public List<Exam4Map> QuestionType;/*每个问题分类的条数*/

    public static class Exam4Map {
        public String TypeName;/*类型名称*/
        public int QuestionCount;/*问题条数*/
        public int TypeNum;/*类型编号*/
    }
}
