/*
 * Represents a selectable medal with a Status, an Id, an honor name and image, its owning post,
 * and a list of sub-task medals, each with its own Id, name and image. The medal and each sub-task
 * medal both carry a public localSelectState that no getter or setter touches. That selection
 * state sits beside the other fields and can only be read or changed directly.
 */
package com.tormerex.cloud.module.medalTask.bean;

import java.util.ArrayList;

public class SelectMedalBean {


    private int Status;
    private int Id;
    private String HonorName;
    private String HonorImgUrl;
    private String PostId;
    private String PostName;
    /**
     * Declared as ArrayList rather than List, so a setter call needs an ArrayList instance; null
     * until set.
     */
    private ArrayList<SubtasksMedalBean> SubtasksMedal;
    /**
     * Starts at 0 for each new instance; nothing here changes it or ties it to Status.
     */
    public int localSelectState = 0;

    public int getStatus() {
        return Status;
    }

    public int getId() {
        return Id;
    }

    public String getHonorName() {
        return HonorName;
    }

    public String getHonorImgUrl() {
        return HonorImgUrl;
    }

    public String getPostId() {
        return PostId;
    }

    public String getPostName() {
        return PostName;
    }

    public ArrayList<SubtasksMedalBean> getSubtasksMedal() {
        return SubtasksMedal;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public void setHonorName(String HonorName) {
        this.HonorName = HonorName;
    }

    public void setHonorImgUrl(String HonorImgUrl) {
        this.HonorImgUrl = HonorImgUrl;
    }

    public void setPostId(String PostId) {
        this.PostId = PostId;
    }

    public void setPostName(String PostName) {
        this.PostName = PostName;
    }

    public void setSubtasksMedal(ArrayList<SubtasksMedalBean> SubtasksMedal) {
        this.SubtasksMedal = SubtasksMedal;
    }

    public static class SubtasksMedalBean {

        private int Id;
        private String HonorName;
        private String HonorImgUrl;
        /**
         * Tracked per sub-task and independent of the parent medal's localSelectState, so updating
         * one does not update the other.
         */
        public int localSelectState = 0;

        public int getId() {
            return Id;
        }

        public String getHonorName() {
            return HonorName;
        }

        public String getHonorImgUrl() {
            return HonorImgUrl;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public void setHonorName(String HonorName) {
            this.HonorName = HonorName;
        }

        public void setHonorImgUrl(String HonorImgUrl) {
            this.HonorImgUrl = HonorImgUrl;
        }
    }
}
