/*
 * Serializable holder for one question in a marked exam paper: its stem, type, full score and
 * awarded score, answer, options with their images, images and comments.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class MarkPaper implements Serializable {
    public String Id;
    public String PapersId;
    public String IsTakeScore;
    public String ExaminationExecuteQuestionsId;
    public int SerialNumber;
    public String Stem;
    public int PapersQuestionType;
    public int Score;
    /**
     * Unlike the int Score, the awarded score is held as a string.
     */
    public String myScore;
    public String CreateTime;
    public String readName;
    public String Answer;
    public List<QuestionOption> PapersQuestionOptionList;
    public List<Image> ImageList;
    public List<CommentUser> questionCommentList;


    public static class QuestionOption implements Serializable {
        public String Id;
        public String PapersQuestionId;
        public String Name;
        public String OptionContent;
        public List<Image> ImageList;
    }
}
