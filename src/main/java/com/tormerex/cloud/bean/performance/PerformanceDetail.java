/*
 * One work item with its full score and the scores given to it. Each CheckUser entry records who
 * scored, when, the score given, and an int flag for whether it can be appealed.
 */
package com.tormerex.cloud.bean.performance;

import java.util.List;

public class PerformanceDetail {
    public String Id;  //工作成果id;
    public String Content;//工作项
    public String Note;
    public String FullScore; //满分
    public List<CheckUser> CheckScores;



    public static class CheckUser{
        public String WorkResultsId;
        public String Score;     //打得分数
        public String CheckTime; //打分时间
        public String UserName;
        public String UserId;
        public String UserPositionName; //员工职位
        public int IsAppeal;   //是否可以申诉
    }
}
