/*
 * Models a post tied to inspections and extends TimeObject. It carries the author's name, avatar
 * URL, tenant and position, text with picture and sound lists, mentioned users, a reply count and
 * the last comment time.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InspectionForum extends TimeObject implements Serializable {
    public String Id;
    public String UserId;//发布者id
    public int Type;//类型
    public String UserName;
    public String UserUrl;
    public String TenantName;
    public String PositionName;
    public String Content;
    public List<Picture> Imgs;
    public ArrayList<Sound> Sounds;
    /**
     * Params stays a raw string here and is not parsed by this class.
     */
    public String Params;
    public String CreateTime;// 创建时间
    public String LastTime;// 评论时间
    public int ReplyCount; // 回复数量
    public List<AtUser> AtUsers;
    /**
     * The focused-problem data also stays an unparsed JSON string.
     */
    public String ProblemsFocusedJson;

    public InspectionForum() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
