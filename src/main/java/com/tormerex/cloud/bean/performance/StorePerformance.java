/*
 * One row of a store's staff assessment list; Score is display text while SortScore is the float
 * used for ordering.
 */
package com.tormerex.cloud.bean.performance;

/**
 * 门店绩效考核管理员考核列表数据结构
 */

public class StorePerformance{
    public String UserId;
    public String Name;
    public String PosName;
    public String Score;
    public String UserHeadIcon;   //头像地址
    public float SortScore;   //排序用的分数
    public int Type;
    public int IsMedal;
}
