package com.tormerex.cloud.bean.training;

import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.honor.HonorBase;

import java.io.Serializable;
import java.util.List;

/**
 * One training stage, grouping its files, theory exams, practical subjects, medals, unread users
 * and evaluation; Task and TrainingResult each hold a list of these.
 */
public class Stage implements Serializable {
    public String Id;
    public String Name;
    /** 培训任务关联的 附件列表 */
    public List<TrainingFile> Files;
    /**理论考试考试*/
    public List<TheoryExam> TheoryExams;
    /**实际考核*/
    public List<PracticalExamSubject> PracticalExamSubjects;
    /** 导师评语 */
    public String LocalEvaluation;
    /**
     * Starts false on every new instance and is not set anywhere in this class.
     */
    public boolean Expand = false;
    /** 阶段内的徽章 */
    public List<HonorBase> Medals;
    /** 未读的用户列表 */
    public List<SUser> UnReadUsers;
    /** 阶段内的评语 */
    public EvaluationInfo Evaluation;
}
