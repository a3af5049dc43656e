/*
 * Serializable record of one inspection: identity, counts, scoring totals and pass score, owning
 * tenant, its points and stores, plus mode and plan codes.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QSCInspection implements Serializable {
    public String Id;  
    public String Name;
    public String Date;
    public int Frequency; 
    public int Type;
    public int Status;
    public int ItemCount; 
    public int BeginCount; //开始最大数量
    public int Score;
    public int PassScore;
    public int ResultPointItem;
    public int PointsCount;
    public boolean IsFail;
    public String TenantId;
    public String TenantName; 
    public List<QSCInspectionPoint> Points; 
    public List<QSCInspectionStore> InspectionStores;
    public int FreedomOrPlan;//1:自由模式，2：计划模式，3：指定模式
    public ArrayList<String> UserStatus;
    public int PlanType;//1:上下午
    /**
     * Set to 1 at construction, so a newly built instance starts with points-based scoring.
     */
    public int ScoreType = 1;//评分方式，1积分制，2扣分制
    
}
