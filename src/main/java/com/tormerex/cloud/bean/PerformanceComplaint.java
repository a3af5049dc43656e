/*
 * Serializable record of a performance appeal or reconsideration, holding the scores before and
 * after handling, the checker, reason, status, work content and attached pictures.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class PerformanceComplaint implements Serializable {
    public String AimedUserId;
    public String NewScore;// 调整后得分
    public String CheckorName;// 考核人姓名
    public String Score;// 派发时考核得分
    public String FullScore;// 考核满分
    public String Reason;// 申述缘由
    public int Type;// 绩效申诉表（Performance）或绩效复议表（PerformanceReconsider）类型（1:事务指标；2:核心指标；3:工作态度）
    public int Statu;// 审核状态（未申述：0，待处理：1，同意：2，不同意：3）
    public String CreateTime;// 申诉时间
    public String Id;// 绩效申诉复议ID
    public List<Picture> Files;// 申诉显示文件列表
    public String WorkContent;// 工作内容
    public String HandleRemark;// 处理人备注
    public String HeadUrl;

    /**
     * Builds a one-line debug form listing every field. Text fields are wrapped in single quotes,
     * so a null shows as 'null'; the two int codes are not quoted, e.g. Type=1, Statu=2. Files is
     * rendered by the list's own toString.
     */
    @Override
    public String toString() {
        return "PerformanceComplaint{" +
                "AimedUserId='" + AimedUserId + '\'' +
                ", NewScore='" + NewScore + '\'' +
                ", CheckorName='" + CheckorName + '\'' +
                ", Score='" + Score + '\'' +
                ", FullScore='" + FullScore + '\'' +
                ", Reason='" + Reason + '\'' +
                ", Type=" + Type +
                ", Statu=" + Statu +
                ", CreateTime='" + CreateTime + '\'' +
                ", Id='" + Id + '\'' +
                ", Files=" + Files +
                ", WorkContent='" + WorkContent + '\'' +
                ", HandleRemark='" + HandleRemark + '\'' +
                ", HeadUrl='" + HeadUrl + '\'' +
                '}';
    }
}
