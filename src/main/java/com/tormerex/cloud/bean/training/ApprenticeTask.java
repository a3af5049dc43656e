package com.tormerex.cloud.bean.training;

/** 徒弟端查询的任务列表 */
public class ApprenticeTask extends Task {
    /**任务完成展示的文字，完成时间/未完成*/
    public String CompleteTime;
    /**任务的总得分*/
    public String Score;
    /**徽章的个数   0为无*/
    public String MedalCount;
    /**徽章积分。。0为无*/
    public String MedalScore;
}
