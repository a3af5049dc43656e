/*
 * Serializable letter with its creator, content, time, attached pictures, read flag and a list of
 * replies, each reply identified by the id of the user who wrote it.
 */
package com.tormerex.cloud.bean.mailbox;

import com.tormerex.cloud.bean.Picture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Mailbox implements Serializable {
    public String Id;//信Id
    public String CreateTime;//时间
    public String Content;//内容
    public String CreatorId;//创建人Id
    public String CreatorName;//创建人名称
    public String CreatorIcon;//创建人头像
    public List<Reply> Replys;//回复列表
    public ArrayList<Picture> Files;
    public boolean isRead;

    public static class Reply implements Serializable {
        public String CreateTime;//时间
        public String Content;//内容
        public String ReplyUserId;//回复人Id
        public String ReplyerName;//回复人名称
        public String HeadIcon;
        /**
         * Private so outside code must give at least a replier id when creating a Reply.
         */
        private Reply() {}
        public Reply(String ReplyUserId) {
            this.ReplyUserId = ReplyUserId;
        }
        public Reply(String ReplyUserId, String HeadIcon, String ReplyerName, String CreateTime, String Content) {
            this.HeadIcon = HeadIcon;
            this.ReplyerName = ReplyerName;
            this.CreateTime = CreateTime;
            this.Content = Content;
            this.ReplyUserId = ReplyUserId;
        }

        /**
         * Replies compare by ReplyUserId alone, so Reply("u1") equals a fully filled reply from
         * "u1" whatever its text or time, and List contains or indexOf finds any reply by that
         * user; two replies with null ids compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Reply reply = (Reply) o;
            if (ReplyUserId != null) return ReplyUserId.equals(reply.ReplyUserId);
            return reply.ReplyUserId == null;
        }
    }
}
