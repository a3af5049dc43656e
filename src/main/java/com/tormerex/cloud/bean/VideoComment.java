/*
 * Serializable video comment with the author's id, name, avatar, organisation and position, the
 * text, and replies of the same type.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class VideoComment implements Serializable{

    //评论
    public String Id;
    //组织职位
    public String ReplysPositionname;
    //组织名
    public String ReplysTenantName;
    //用户头像
    public String ReplysUserUrl;
    //时间
    public String CreateTime;
    //用户id
    public String UserId;
    //用户名
    public String UserName;
    public String Content;

    /**
     * Each reply is itself a VideoComment, so replies can hold further Replys and form a tree.
     */
    public List<VideoComment> Replys;

    public VideoComment() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

}
