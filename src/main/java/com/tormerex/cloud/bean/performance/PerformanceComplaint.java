package com.tormerex.cloud.bean.performance;

import com.tormerex.cloud.bean.Picture;

import java.io.Serializable;
import java.util.List;

/**
 * Same fields as MyAppeal plus Type and HeadUrl, but Files uses com.tormerex.cloud.bean.Picture rather
 * than MyAppeal.Picture, so photo lists cannot be passed between the two classes.
 */
public class PerformanceComplaint implements Serializable {

    public String AimedUserId; // 被申诉人ID
    public String NewScore;  //申诉后的分数
    public String CheckorName;  //申诉人姓名
    public String Score;  //被申诉的分数
    public String FullScore;  //被申诉的满分
    public String Reason;      //原因
    public int Type; //被申诉的对象类型
    public int Statu;    //状态
    public String CreateTime;     //时间

    public String Id;  //申诉对象id
    public List<Picture> Files; // 照片
    public String WorkContent;  //工作成果内容或者价值观行为内容
    public String HandleRemark; //处理结果
    public String HeadUrl; //申诉人头像地址



    /**
     * Files prints through the list's own toString, so its output depends on how Picture formats
     * itself.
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
