/*
 * Holds one comment on an inspection result, with text plus optional picture and sound lists.
 * InspectionReportItem keeps lists of these, and InspectionReportComment copies their fields into
 * display rows.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 具体某一项评论,为内容和图片或者语音
 */
public class InspectionComment implements Serializable {
    public String Id;
    public String ResultId;// 检查结果Id
    public String UserId;
    public String UserHead;// 头像
    public String CreateTime;
    public String Name;// 用户姓名
    public String Content;
    public ArrayList<Picture> Imgs;
    public ArrayList<Sound> Sounds;

    public InspectionComment() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
