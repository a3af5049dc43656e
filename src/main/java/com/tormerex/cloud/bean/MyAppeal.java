/*
 * Serializable holder for one appeal against a score: the original, full and new scores, work
 * content, reason, handler remark, status and attached picture URLs.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class MyAppeal implements Serializable{
    public int Statu;
    public String CheckorName;
    public String Id;
    public String Score;
    public String FullScore;
    public String NewScore;
    public String WorkContent;
    public String Reason;
    public String HandleRemark;
    public String CreateTime;
    public String AimedUserId;
    public List<Picture> Files;
    public static class Picture implements Serializable{
        public String PicUrl;
    }
    
}
