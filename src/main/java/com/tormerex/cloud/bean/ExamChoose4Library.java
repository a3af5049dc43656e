/*
 * A question selection by class id, question type and count, all set through the only constructor.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public class ExamChoose4Library {
    public String ClassId;
    public int QuestionType;
    public int QuestionCount;

    public ExamChoose4Library(String classId, int questionType, int questionCount) {
        ClassId = classId;
        QuestionType = questionType;
        QuestionCount = questionCount;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public String toString() {
        // The labels in the output differ from the field names: ClassId a, type 1 and count 5 give
        // ExamChoose4Library{ClassId='a', PapersQuestionType=1, PapersQuestionCount=5}.
        return "ExamChoose4Library{" +
                "ClassId='" + ClassId + '\'' +
                ", PapersQuestionType=" + QuestionType +
                ", PapersQuestionCount=" + QuestionCount +
                '}';
    }
}
