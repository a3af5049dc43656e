/*
 * A feed post and everything hanging off it: replies, praises, images, attached files, shared news
 * and model data, with nested classes for each part. Equality of posts, replies and ReplyData
 * rests only on their Id field, so list lookups treat two copies of the same post as one item.
 * Most nested classes have a protected constructor that reads fields from an android Parcel in a
 * fixed order, next to a public no-argument one.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 局时类 包括news对象，动态回复replys，点赞列表parises,图片images
 */
public class Instant extends TimeObject implements Serializable {
    public String Id;
    public String Title;
    public String UserId;
    public String Content;
    public String HasParised;
    public String ImgAddress;
    public int Type;
    /**
     * A flat list of ReplyData entries, a different type from the nested Replys tree below.
     */
    public ArrayList<Instant.ReplyData> replyDatas;

    public List<Reply> Replys;
    public List<Praise> Parises;
    public List<String> Images;
    public List<String> AtUserIds;

    /*模型数据*/
    public DataPlus DataModel;

    /*开局时间字段*/
    public String CreateTime;
    /*局时其他文件，非图片*/
    public List<CloudFile> files;
    /*局时图片*/
    public List<ExtraFile> pictures;
    /*局时新闻分享*/
    public News news;
    /*原创字段*/
    public OpinionData OpData;


    /**
     * 用来判断集合中是否有当前item
     */
    @Override
    public boolean equals(Object o) {

        // 如果是同一对象
        if (this == o) {
            return true;
            // 判断是否为空,如果为空,则不是同一对象
        } else if (null == o || getClass() != o.getClass()) {
            return false;
        } else {
            // Only Id is compared: two posts with the same Id but different content are equal, and
            // two posts whose Id is null are also equal.
            Instant instant = (Instant) o;
            boolean result;
            // 判断Id
            if (null != Id) {
                result = Id.equals(instant.Id);
            } else {
                result = null == instant.Id;
            }
            return result;
        }
    }


    /**
     * One picture of the post, with full and small URLs and a code.
     */
    public static class ExtraFile implements Serializable {
        public String PicUrl;
        public String minPicUrl;
        public int DicItemCode;

        /**
         * Reads two strings and then an int, so the Parcel must have been written in exactly this
         * order.
         */
        protected ExtraFile(Parcel in) {
            PicUrl = in.readString();
            minPicUrl = in.readString();
            DicItemCode = in.readInt();
        }

        public ExtraFile() {
        }
    }

    /**
     * One reply line from leftName to rightName, with ids for both sides and the parent.
     */
    public static class ReplyData implements Serializable {
        public String id;
        public String parentId;
        public String leftId;
        public String leftName;
        public String rightId;
        public String rightName;
        public String Content;

        protected ReplyData(Parcel in) {
            id = in.readString();
            parentId = in.readString();
            leftId = in.readString();
            leftName = in.readString();
            rightId = in.readString();
            rightName = in.readString();
            Content = in.readString();
        }

        public ReplyData() {
        }

        @Override
        public String toString() {
            // For example "Ann     回复    Bob    hi}", including the closing brace.
            return leftName + "     回复    " + rightName + "    " + Content + "}";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (null == o || getClass() != o.getClass()) {
                return false;
            }
            // Same rule as the outer class: only id counts, and two null ids are equal.
            ReplyData replyData = (ReplyData) o;
            boolean result;
            // 判断Id
            if (null != id) {
                result = id.equals(replyData.id);
            } else {
                result = null == replyData.id;
            }
            return result;
        }
    }

    public static class Reply implements Serializable {
        public String Id;
        public String CreateTime;
        public String Content;
        public String AimedUserId;
        public String UserName;
        public String ParentId;
        public List<Reply> Replys;

        /**
         * Reads six strings and then a nested list of Reply, so replies can hold replies to any
         * depth; Replys is never null after this constructor.
         */
        protected Reply(Parcel in) {
            Id = in.readString();
            CreateTime = in.readString();
            Content = in.readString();
            AimedUserId = in.readString();
            UserName = in.readString();
            ParentId = in.readString();
            Replys = new ArrayList<Reply>();
            in.readList(Replys, Reply.class.getClassLoader());
        }

        public Reply() {
        }

        /**
         * 用来判断集合中是否有当前item
         */
        @Override
        public boolean equals(Object o) {
            // 如果是同一对象
            if (this == o) {
                return true;
                // 判断是否为空,如果为空,则不是同一对象
            } else if (null == o || getClass() != o.getClass()) {
                return false;
            } else {
                // Only Id is compared, as in Instant.equals.
                Reply reply = (Reply) o;
                boolean result;
                // 判断Id
                if (null != Id) {
                    result = Id.equals(reply.Id);
                } else {
                    result = null == reply.Id;
                }
                return result;
            }
        }
    }

    public static class Praise implements Serializable {
        /**
         * Fields start as empty strings, but the Parcel constructor may replace them with null.
         */
        public String Id = "";
        public String UserName = "";
        public String AimedUserId = "";

        protected Praise(Parcel in) {
            Id = in.readString();
            UserName = in.readString();
            AimedUserId = in.readString();
        }

        public Praise() {
        }
    }

    /**
     * Model data attached to a post: id, title and profile text.
     */
    public static class DataPlus implements Serializable {
        public String Id;
        public String Title;
        public String Profile;

        protected DataPlus(Parcel in) {
            Id = in.readString();
            Title = in.readString();
            Profile = in.readString();
        }

        public DataPlus() {
        }
    }

    /**
     * Shared news item; read from a Parcel as four strings and then the ContentType int.
     */
    public static class News implements Serializable {
        public String Id;
        public String Imgsrc;
        public String Title;
        public String Url;
        public int ContentType;

        protected News(Parcel in) {
            Id = in.readString();
            Imgsrc = in.readString();
            Title = in.readString();
            Url = in.readString();
            ContentType = in.readInt();
        }

        public News() {
        }
    }

    /**
     * Original-post reference: an id and a title.
     */
    public static class OpinionData implements Serializable {
        public String BId;
        public String BTitle;
    }
}
