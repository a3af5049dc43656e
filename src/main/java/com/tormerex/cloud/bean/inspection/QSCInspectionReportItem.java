/*
 * Serializable report line for one inspected item: who checked it and when, the responsible user,
 * score, key-point and IsOk codes, and comments.
 */
package com.tormerex.cloud.bean.inspection;

import java.io.Serializable;
import java.util.List;

/**
 * 巡检报告 item
 */
public class QSCInspectionReportItem  implements Serializable{

    public String Checkor;
    public String CheckorId;
    public String CheckorTime;
    public String ItemDutyUser;
    public String ItemDutyUserId;
    public float Score;
    public int KeyPoint;
    public int IsOk;
    public String ItemName;
    public String CreateTime;
    public List<InspectionComment> Comments;
}
