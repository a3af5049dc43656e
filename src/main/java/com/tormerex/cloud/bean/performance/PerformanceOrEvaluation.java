/*
 * Combines one day's score and history items with colleague evaluation entries in one object.
 */
package com.tormerex.cloud.bean.performance;

import java.util.List;

/**
 * 绩效和价值观考核总对象
 */

public class PerformanceOrEvaluation{

  public static class PerformanceItem{
      public String workId;
      public String Content;    //工作项
      public String Score;
      public int Type;
      public int Status;
    }

    /**
     * This nested type is not the top-level EvaluationItem of the same package; inside this class
     * the name refers to the nested one, which is what PerformanceList holds.
     */
    public static class EvaluationItem{
        public String Id;
        public String Name;
        public String MonthScore;
        public int MonthType;
        public String DateScore;
        public int DateType;
        public String HeadUrl;
        public String OrgName;
        public String WorkContent;
    }

    public String Id;
    public String SelDay; //时间
    public String Score;  //得分
    public List<PerformanceItem> HistoryList; //历史记录列表
    public List<EvaluationItem> PerformanceList; //同事评价列表
}
