/*
 * Extends OrderUser with mentor ranking figures; the counts are ints, while PassRate stays a
 * string.
 */
package com.tormerex.cloud.bean.training;

public class OrderMaster extends OrderUser {
    /** 徒弟数量 */
    public int ApprenticeCount;
    /** 指导的任务数 */
    public int TaskCount;
    /** 通过率 */
    public String PassRate;
    /** 徽章数 */
    public int MedalCount;
    /** 徽章积分 */
    public int MedalScore;
}
