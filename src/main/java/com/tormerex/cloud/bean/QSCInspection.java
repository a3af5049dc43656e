package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Q综合检查实体
 */
public class QSCInspection implements Serializable {
    /**
     * 巡检类型
     */
    public int Type;

    /**
     * 巡检后系统提示语类型：0：巡检状态；1：巡检分数
     */
    public int ScoreType = 1;

    /**
     * 合格分数
     */
    public int PassScore;

    /**
     * 总分
     */
    public int Score;

    /**
     * 模板id
     */
    public String Id;

    /**
     * 模板名称
     */
    public String Name;

    /**
     * 完成数量
     */
    public int BeginCount;

    /**
     * 累计数量
     */
    public int ItemCount;

    /**
     * 累计关键项数量
     */
    public int PointsCount;

    /**
     * 结果合格数量
     */
    public int ResultOkItem;

    /**
     * 结果扣分数量
     */
    public int ResultPointItem;

    /**
     * 结果不合格数量
     */
    public int ResultUnOkItem;

    /**
     * 检查区域名称
     */
    public String TenantName;

    /**
     * 创建时间
     */
    public String Date;

    /**
     * 巡检频率
     */
    public int Frequency;

    /**
     * 分配类型：1：自由分配;2：计划分配
     */
    public int PlanType;

    /**
     * 巡检门店
     */
    public List<QSCInspectionStore> InspectionStores;

    /**
     * 巡检类型标识符
     */
    public String TenantId;

    /**
     * 巡检状态 （1：待完成 2：已完成）
     */
    public int Status;

    /**
     * 巡检项目列表
     */
    public List<QSCInspectionPoint> Points;


    /**
     * 用于监听rv里的 map的key
     */
    public ArrayList<String> UserStatus;


    /**
     * 用于 卡片的边框
     * 1是 自由分配
     */
    public int FreedomOrPlan;


}
