/*
 * Serializable set of an exam plan's questions, each with its type, stem and a wrong-answer tally
 * stored as a string; Content is Serializable as well, so the whole ArrayList can be serialized.
 */
package com.tormerex.cloud.bean.exam;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamQuestionExaminer implements Serializable {

    public String ExaminationId;//考试计划ID
    public String PapersId;//试卷ID
    public ArrayList<Content> Questions;/*问题集合*/

    public static class Content implements Serializable {

        public String Id;/*问题ID*/
        public int PapersQuestionType;/*问题类型*/
        public String Stem;/*问题描述*/
        public String ErrorUserCount;/**错误人次*/
    }
}
