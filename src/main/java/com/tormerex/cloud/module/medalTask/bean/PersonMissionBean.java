/*
 * Groups one day's mission data for a person: a Date string, CompletedCount and
 * PendingReviewCount, and the list of tasks. Each TasksBean carries a task's texts, counts, flags,
 * State and a CurrentPort and EndPort pair, with public fields alongside getters and setters. Both
 * classes implement Serializable, so the whole object, task list included, can go through Java
 * serialization. The counts are stored as received and are not recomputed from Tasks.
 */
package com.tormerex.cloud.module.medalTask.bean;

import java.io.Serializable;
import java.util.List;

public class PersonMissionBean implements Serializable {

    private int CompletedCount;
    private String Date;
    private int PendingReviewCount;
    /**
     * Java serialization writes this list and each TasksBean in it, which is why the nested class
     * is Serializable too; the List implementation itself must also be serializable, or writing
     * fails with NotSerializableException.
     */
    private List<TasksBean> Tasks;

    public int getCompletedCount() {
        return CompletedCount;
    }

    public String getDate() {
        return Date;
    }

    public int getPendingReviewCount() {
        return PendingReviewCount;
    }

    public List<TasksBean> getTasks() {
        return Tasks;
    }

    public void setCompletedCount(int CompletedCount) {
        this.CompletedCount = CompletedCount;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public void setPendingReviewCount(int PendingReviewCount) {
        this.PendingReviewCount = PendingReviewCount;
    }

    public void setTasks(List<TasksBean> Tasks) {
        this.Tasks = Tasks;
    }

    /**
     * Static nested, so it holds no reference to an enclosing PersonMissionBean and can be
     * serialized on its own. Its fields match MyMissionItemBean, but the types are unrelated, so
     * converting means copying field by field.
     */
    public static class TasksBean implements Serializable {

        /**
         * All fields are public, so writes can bypass the setters below, and none of the setters
         * validates anything either way.
         */
        public int Id;
        public String Name;
        public String Content;
        public String Standard;
        public int CompleteStars;
        public int CommentCount;
        public String HonorImg;
        public boolean IsMustCompleted;
        public boolean IsUploadImage;
        /**
         * Independent ints; nothing keeps CurrentPort at or below EndPort.
         */
        public int CurrentPort;
        public int EndPort;
        public int RejectCount;
        public int State;
        public boolean IsExistsImage;


        public int getId() {
            return Id;
        }

        public String getName() {
            return Name;
        }

        public String getContent() {
            return Content;
        }

        public String getStandard() {
            return Standard;
        }

        public int getCompleteStars() {
            return CompleteStars;
        }

        public int getCommentCount() {
            return CommentCount;
        }

        public String getHonorImg() {
            return HonorImg;
        }

        /**
         * The isIs prefix yields a JavaBeans property named isMustCompleted, and isIsUploadImage
         * and isIsExistsImage below work the same way.
         */
        public boolean isIsMustCompleted() {
            return IsMustCompleted;
        }

        public boolean isIsUploadImage() {
            return IsUploadImage;
        }

        public int getCurrentPort() {
            return CurrentPort;
        }

        public int getEndPort() {
            return EndPort;
        }

        public int getRejectCount() {
            return RejectCount;
        }

        public int getState() {
            return State;
        }

        public boolean isIsExistsImage() {
            return IsExistsImage;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public void setStandard(String Standard) {
            this.Standard = Standard;
        }

        public void setCompleteStars(int CompleteStars) {
            this.CompleteStars = CompleteStars;
        }

        public void setCommentCount(int CommentCount) {
            this.CommentCount = CommentCount;
        }

        public void setHonorImg(String HonorImg) {
            this.HonorImg = HonorImg;
        }

        public void setIsMustCompleted(boolean IsMustCompleted) {
            this.IsMustCompleted = IsMustCompleted;
        }

        public void setIsUploadImage(boolean IsUploadImage) {
            this.IsUploadImage = IsUploadImage;
        }

        public void setCurrentPort(int CurrentPort) {
            this.CurrentPort = CurrentPort;
        }

        public void setEndPort(int EndPort) {
            this.EndPort = EndPort;
        }

        public void setRejectCount(int RejectCount) {
            this.RejectCount = RejectCount;
        }

        public void setState(int State) {
            this.State = State;
        }

        public void setIsExistsImage(boolean IsExistsImage) {
            this.IsExistsImage = IsExistsImage;
        }

    }
}
