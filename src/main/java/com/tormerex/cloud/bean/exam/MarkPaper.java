/*
 * Serializable question as shown for marking: answer, scoring keyword, score and serial number,
 * the marker's myScore as text, an IsTakeScore flag, comments and images.
 */
package com.tormerex.cloud.bean.exam;

import com.tormerex.cloud.bean.Image;

import java.io.Serializable;
import java.util.List;

public class MarkPaper implements Serializable {
    public String ExaminationExecuteQuestionsId;

    public String Id;
    public int PapersQuestionType;
    public int Score;
    public int SerialNumber;
    public String Stem;
    public String Keyword;//问答评分关键字
    public String CreateTime;
    public String Answer;
    public String IsTakeScore;//"0"无分,"1"有分
    public String myScore;
    public String PapersId;
    public String readName;
    public List<QuestionOption> PapersQuestionOptionList;
    public List<CommentUser> questionCommentList;
    public List<Image> ImageList;

    /**
     * Option entry shaped like ExaminationQuestion.QuestionOption but without its selection or
     * correctness fields.
     */
    public static class QuestionOption implements Serializable {
        public String Id;
        public String PapersQuestionId;
        public String Name;
        public String OptionContent;
        public List<Image> ImageList;
    }
}
