package com.tormerex.cloud.bean;

/**
 * 门店或模板统计实体
 */
public class QSCProFocTenantOrTemplate {
    /**
     * 门店或者模板名字
     */
    public String Name;

    /**
     * 总检查个数
     */
    public int InspectionCount;

    /**
     * 失分扣分 点
     */
    public int LoseScore;

    /**
     * 扣分率  (单位 %)
     */
    public int LoseRate;

    /**
     * 总分
     */
    public int Score;

    /**
     * id
     */
    public String Id;
}
