/*
 * Training report for one user: master id, pass flag, int score and pass score, per-stage rows in
 * ReportStage, earned medals and an evaluation summary.
 */
package com.tormerex.cloud.bean.training;

import com.tormerex.cloud.bean.honor.HonorBase;

import java.util.List;

public class Report {
    /**
     * Nested stage row whose Medal and Score are strings, unlike the int Score on Report itself.
     */
    public static class ReportStage {
        public String Id;
        public String Name;
        public String Medal;
        public String Score;
    }
    
    public String Signature;
    public String UserId;
    public String UserName;
    public String MasterId;
    public String TrainingName;
    public String EndTime;
    public int IsPass;
    public int Score;
    public int PassScore;
    public List<ReportStage> Stages;
    public List<HonorBase> Medals;
    /** 评语 */
    public EvaluationInfo Evaluation;
}
