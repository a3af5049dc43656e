/*
 * Adds task score and medal figures to OrderUser, all as strings.
 */
package com.tormerex.cloud.bean.training;

public class OrderApprentice extends OrderUser {
    /** 任务得分 */
    public String TaskScore;
    /** 徽章数 */
    public String MedalCount;
    /** 徽章积分 */
    public String MedalScore;
}
