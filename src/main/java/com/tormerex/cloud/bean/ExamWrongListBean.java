/*
 * Holds one wrong-answer entry for a paper question and converts it into an ExaminationQuestion,
 * so the entry can be handled like an exam question. The static converter copies the question
 * fields across. It maps the recorded wrong answer into AnswerContent and takes the paper id from
 * its caller.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 错题列表
 */
public class ExamWrongListBean {
    public String Id;
    public String PapersQuestionId;
    public String ExecutorId;
    public String Stem;
    public String CreateTime;
    public String Answer;
    public String ErrorAnswerContent;
    public int PapersQuestionType;
    public int PapersQuestionErrorType;
    public int TotalCount;
    public List<ExaminationQuestion.QuestionOption> PapersQuestionOptionList;
    public List<Image> ImageList;

    public ExamWrongListBean() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * 转换为错题对应的考试题目
     */
    public static ExaminationQuestion getExamQuestion(ExamWrongListBean examWrongListBean, String Id) {
        // The caller must pass a non-null entry. ExecutorId, PapersQuestionErrorType, TotalCount
        // and the entry's own Id are not carried over.
        ExaminationQuestion examinationQuestion = new ExaminationQuestion();
        examinationQuestion.Id = examWrongListBean.PapersQuestionId;
        // The paper id comes from the Id argument, not from the entry's own Id.
        examinationQuestion.PapersId = Id;

        examinationQuestion.Answer = examWrongListBean.Answer;
        examinationQuestion.PapersQuestionType = examWrongListBean.PapersQuestionType;
        examinationQuestion.Stem = examWrongListBean.Stem;
        examinationQuestion.CreateTime = examWrongListBean.CreateTime;
        // The option and image lists are assigned by reference, so a change made through either
        // object shows in both.
        examinationQuestion.PapersQuestionOptionList = examWrongListBean.PapersQuestionOptionList;
        examinationQuestion.ImageList = examWrongListBean.ImageList;
        // The entry's wrong answer becomes the question's AnswerContent.
        examinationQuestion.AnswerContent = examWrongListBean.ErrorAnswerContent;
        examinationQuestion.Id = examWrongListBean.PapersQuestionId;

        return examinationQuestion;
    }
}
