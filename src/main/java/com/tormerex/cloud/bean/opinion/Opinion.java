/*
 * Serializable opinion entry with its author, store, table, satisfaction, text, pictures, scored
 * items, the users who marked it and its comment list, plus codes for opinion and score type.
 */
package com.tormerex.cloud.bean.opinion;

import com.tormerex.cloud.bean.Image;

import java.io.Serializable;
import java.util.List;

public class Opinion implements Serializable {
    public String Id;

    public String UserName;
    public int Satisfaction;
    public String Date;
    public String Content;
    public String TableName;
    public String StoreName;
    public int OpinionType;//0好评 1中评 2差评
    public int ScoreType;//1崇阳  2通山
    public String Consumption;
    public String PhoneNumber;
    public List<Image> Pics;
    public List<Item> Items;

    public List<MarkUser> MarkUsers;
    public boolean IsMark;//是否已点赞

    public List<Comment> Comments;//评论列表

    /**
     * One scored line of an opinion, with name, description and score.
     */
    public static class Item implements Serializable {
        public String Name;
        public String Desc;
        public int Score;
    }

    /**
     * Id and name of one user listed in MarkUsers.
     */
    public static class MarkUser implements Serializable {
        public String Id;
        public String Name;
    }

    public static class Comment implements Serializable {
        public String Id;
        public String ReplyId;
        public String Content;
        public String Date;
        public String UserId;
        public String UserName;
        public String ReplyUserId;
        public String ReplyUserName;
    }
}
