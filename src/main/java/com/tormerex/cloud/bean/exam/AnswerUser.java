/*
 * Serializable record of one user's answer and score for a question, together with the comments
 * others left on that answer.
 */
package com.tormerex.cloud.bean.exam;

import java.io.Serializable;
import java.util.List;

public class AnswerUser implements Serializable {
    public String UserId;
    public String UserName;
    public String UserIco;
    public String Answer;
    public String Score;
    public List<QuestionCommnet> QuestionCommentList;

    /**
     * Comment entry that is also Serializable, so QuestionCommentList can be serialized along with
     * the outer object.
     */
    public static class QuestionCommnet implements Serializable {
        public String UserId;
        public String UserName;
        public String UserIco;
        public String CommentId;
        public String Content;
        public String CreateTime;
    }

}
