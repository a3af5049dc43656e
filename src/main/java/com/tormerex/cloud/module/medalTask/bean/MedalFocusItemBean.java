/*
 * Describes one honor entry: its image URL and name, a numeric Id and a String MedalId, the post
 * it belongs to, an int Type and a list of associated users. It is a passive holder with getters
 * and setters only, and nothing validates or links the fields. The nested UserInfosBean carries
 * just a head, an Id and a name for each user.
 */
package com.tormerex.cloud.module.medalTask.bean;

import java.util.List;

public class MedalFocusItemBean {

    private String HonorImgUrl;
    private String HonorName;
    /**
     * An int here, while MedalId and the user Ids are Strings, so code matching entries must
     * compare each value with its own type.
     */
    private int Id;
    private String MedalId;
    private String PostId;
    private String PostName;
    private int Type;
    /**
     * Stored and returned by reference, and null until set.
     */
    private List<UserInfosBean> UserInfos;

    public String getHonorImgUrl() {
        return HonorImgUrl;
    }

    public String getHonorName() {
        return HonorName;
    }

    public int getId() {
        return Id;
    }

    public String getMedalId() {
        return MedalId;
    }

    public String getPostId() {
        return PostId;
    }

    public String getPostName() {
        return PostName;
    }

    public int getType() {
        return Type;
    }

    public List<UserInfosBean> getUserInfos() {
        return UserInfos;
    }

    public void setHonorImgUrl(String HonorImgUrl) {
        this.HonorImgUrl = HonorImgUrl;
    }

    public void setHonorName(String HonorName) {
        this.HonorName = HonorName;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public void setMedalId(String MedalId) {
        this.MedalId = MedalId;
    }

    public void setPostId(String PostId) {
        this.PostId = PostId;
    }

    public void setPostName(String PostName) {
        this.PostName = PostName;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public void setUserInfos(List<UserInfosBean> UserInfos) {
        this.UserInfos = UserInfos;
    }


    /**
     * Each element holds three Strings only; its Id is a String even though the outer Id is an
     * int.
     */
    public static class UserInfosBean {

        private String Head;
        private String Id;
        private String Name;

        public String getHead() {
            return Head;
        }

        public String getId() {
            return Id;
        }

        public String getName() {
            return Name;
        }

        public void setHead(String Head) {
            this.Head = Head;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

    }

}
