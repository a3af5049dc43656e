/*
 * Pairs a questionnaire question id with its answer text, and is Serializable so it can be passed
 * whole.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

/**
 * 问卷问题答案对象
 */
public class QuentionAnswer implements Serializable {
    public String PapersQuestionId;
    public String AnswerContent;

    public QuentionAnswer() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Stores the given id and answer as they are, with no null checks.
     */
    public QuentionAnswer(String pqId, String acObject) {
        PapersQuestionId = pqId;
        AnswerContent = acObject;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
