/*
 * Holds one comment: author id, name, company, position and avatar, plus content and time. Its
 * replies are further VideoComment objects in Replys, so a thread can nest to any depth.
 */
package com.tormerex.cloud.bean.foundation;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：视频评论对象
 */

public class VideoComment implements Serializable {

    /**评论ID**/
    public String Id;
    /**评论用户ID**/
    public String UserId;
    /**评论用户姓名**/
    public String UserName;

    public String ReplysTenantName; 	// 用户公司

    public String ReplysPositionname; 	// 用户职位

    /**评论内容**/
    public String Content;
    /**评论时间**/
    public String CreateTime;
    public String ReplysUserUrl;		// 用户头像
    /**回复**/
    public List<VideoComment> Replys;

}
