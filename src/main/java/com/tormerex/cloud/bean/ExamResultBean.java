/*
 * A Serializable result of one examination. It holds right, wrong and unanswered counts, the
 * correct rate, pass line and score, plus per-question answer results, error questions and images.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class ExamResultBean implements Serializable {
    public String ExaminationId;
    public int RightNum;
    public int ErrorNum;
    public int NoAnswerNum;
    public int CorrectRate;
    /**
     * PassLine and Score are floats, unlike the int counts around them.
     */
    public float PassLine;
    public int IsPass;
    public float Score;
    public List<AnswerResult> AnswerResultList;
    public List<ExaminationQuestion> QuestionErrors;
    public int ExactLength;
    public int SuggestionExactLength;
    public int IsShowAns;
    public List<Image> ImageList;

    public ExamResultBean() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Answer outcome for one paper question; AnswerState is an int, while IsAnswer is kept as a
     * string.
     */
    public static class AnswerResult implements Serializable {
        public String PapersQuestionId;
        public int AnswerState;
        public String IsAnswer;
        public String AnswerContent;

        public AnswerResult() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
