/*
 * Models one exam question with its stem, answer, options, images and per-user answer state, for
 * use in question display, wrong-answer analysis and completed or pending exam analysis. The
 * nested QuestionOption describes each choice. Two helpers read this data: dealAnswerContent picks
 * which answer text to show, and isHasImageInOption tells whether any option in a list carries
 * images.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExaminationQuestion implements Serializable {
    public int PapersQuestionType;//试题类型
    public int PapersQuestionErrorType;//试题错题类型
    public String PapersId;//创建试卷答案分析
    public String ExecutorId;//创建试卷答案分析
    public String CreateTime;//题修改时间
    public String PapersQuestionId;//题目id
    public String Stem;//题干
    public String Answer;//答案
    public String AnswerContent;//答案内容
    public String ErrorAnswerContent;
    public String subjectAnswer;//主观题答案
    public List<QuestionOption> PapersQuestionOptionList;//选择题答案列表
    /**
     * Starts as an empty set, so callers can add or remove selected values without a null check.
     * Because it is a set, adding the same option twice keeps only one entry.
     */
    public Set<String> multiSelect = new HashSet<>();//多选答案记录
    public String readName;//是否已读
    public int FullScore;  //多点题满分
    public String Id;//题目ID
    public int Score;

    /*----------创建答案分析-----------*/
    public int IsRightAndWrong;  //是否通过
    public boolean isRight;//此题是否正确 1/true正确
    public List<Image> ImageList;
    public List<ExaminationQuestion> QuestionErrors;//错题的试题小项
    public List<CommentUser> questionCommentList;
    public boolean isShowAnswerHint;//是否显示答案提示
    public boolean isSubmitAnswer;//是否已提交答案（默认未提交）

    /*----------已完成考试分析-----------*/
    public String SerialNumber;//SerialNumber;  剩余时间
    public String selectAnswer;//错题的选中答案
    /*----------未完成考试分析-----------*/
    public int TotalCount;  //题目总数

    public ExaminationQuestion() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * @Title: dealAnswerContent
     * @Description: 处理answerContent为空时，显示errorAnswerContent
     */
    public String dealAnswerContent() {
        // Falls back in order: AnswerContent if non-empty, else ErrorAnswerContent if non-empty,
        // else an empty string, so the result is never null. TextUtils.isEmpty treats null and ""
        // alike; for example, AnswerContent null and ErrorAnswerContent "B" gives "B".
        if (!TextUtils.isEmpty(AnswerContent)) {
            return AnswerContent;
        } else {
            if (!TextUtils.isEmpty(ErrorAnswerContent)) {
                return ErrorAnswerContent;
            } else {
                return "";
            }
        }
    }

    /**
    * @Title: isHasImageInOption
     * @Description: 选项中是否有图片
    */
    public static boolean isHasImageInOption(List<ExaminationQuestion.QuestionOption> options) {
        // Returns true at the first option whose ImageList is non-null and non-empty. A null or
        // empty options list, or options with no images, give false.
        if (options != null && options.size() > 0) {
            for (int j = 0; j < options.size(); j++) {
                if (options.get(j).ImageList != null && options.get(j).ImageList.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class QuestionOption implements Serializable {
        public String Id;//题选项ID
        public String PapersQuestionId;//题目ID
        public String OptionContent;//选项内容
        public String Name;//名称
        public boolean Select;//是正确答案（1/true）
        public String selectAnswer;//是否被选中（1/true）
        public boolean isRight;//是否正确（1/true）
        public List<Image> ImageList;//选项图片列表

        public QuestionOption() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
