/*
 * Serializable training notice with its organiser, times, sign-in and receipt counts, and the
 * comments, pictures and attached files shown with it; pictures and comments use the nested Pic
 * and Comment types.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class Train extends TimeObject implements Serializable {
    public String id; // id
    public String tenantId; // 组织Id
    public String tenantName; // 组织名
    public String title;  // 标题
    public String creator;  // 创建人
    public String creatorId;  // 创建人Id
    public String creatorHeadIco;  // 创建人头像
    public String createTime;   // 创建时间(yyyy/MM/dd HH:mm:ss)
    public String beginTime;   // 开始时间
    public String endTime;   // 结束时间
    public String note;  // 内容
    public String signEndTime; // 签到截止时间
    public int state;      // 状态（签到状态： 1,课件管理，2，发起培训，3签到，4回执）
    public int currentSign;  // 本人签到状态：0未签到 1已签到
    public int currentRegister;  // 本人回执状态：0未回执 1已回执
    public int signed;  // 已签到数
    public int registered;  // 已回执数
    /**
     * Inside Train the nested Comment hides any other Comment type, so this list holds
     * Train.Comment entries.
     */
    public List<Comment> comments;  // 评论列表
    /**
     * Elements are the nested Train.Pic, each holding a full URL and a MinUrl.
     */
    public List<Pic> pics; // 图片
    public List<CloudFile> files; // 附件

    public List<String> dRange; // 可见范围门店 Id集合

    public Train() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Serializable picture reference with two address strings.
     */
    public static class Pic implements Serializable {
        public String Url;
        public String MinUrl;

        public Pic() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    /**
     * Serializable comment on a training, tied back to it through tNoticeId and carrying the
     * commenter's organisation and position.
     */
    public static class Comment implements Serializable {
        public String id; // id
        public String tNoticeId; // 通知Id
        public String creatorId; // 创建人Id
        public String creator; // 创建人
        public String creatorHeadIco;  // 创建人头像
        public String tenantName; // 创建人组织
        public String positionName; // 创建人职位
        public String createTime; // 创建时间
        public String note;  // 评论

        public Comment() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

}
