/*
 * Request item that picks how many questions of one type to draw from one question-bank category.
 */
package com.tormerex.cloud.bean.exam;

public class ExamChoose4Library {
    public String ClassId;//题库分类的ID
    public int QuestionType;
    public int QuestionCount;

    public ExamChoose4Library(String ClassId, int type, int QuestionCount){
        this.ClassId = ClassId;
        this.QuestionType = type;
        this.QuestionCount = QuestionCount;
    }

    @Override
    public String toString() {
        // The text labels QuestionType and QuestionCount as PapersQuestionType and
        // PapersQuestionCount rather than by their field names.
        return "ExamChoose4Library{" +
                "ClassId='" + ClassId + '\'' +
                ", PapersQuestionType=" + QuestionType +
                ", PapersQuestionCount=" + QuestionCount +
                '}';
    }
}
