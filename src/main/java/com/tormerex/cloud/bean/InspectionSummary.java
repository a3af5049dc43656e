/*
 * Holds one summary entry for a report: creator and user ids, avatar, name, time, text, and
 * picture and sound lists. Its shape matches InspectionComment, but with CreatorId in place of
 * ResultId.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 具体某一项评论,为内容和图片或者语音
 */
public class InspectionSummary implements Serializable {

    public String Id;
    public String CreatorId;
    public String UserId;
    public String UserHead;// 头像
    public String CreateTime;
    public String Name;// 用户姓名
    public String Content;
    public ArrayList<Picture> Imgs;
    public ArrayList<Sound> Sounds;

    public InspectionSummary() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
