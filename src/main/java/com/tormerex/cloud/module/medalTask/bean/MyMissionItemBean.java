/*
 * Carries one mission item: its ids and texts, star, comment and reject counts, an image, flags
 * for must-complete, upload and existing image, a State, and CurrentPort and EndPort values.
 * Fields are public and also have getters and setters, so code can write them directly without
 * going through any setter. It has the same set of fields as PersonMissionBean.TasksBean, but the
 * two types are unrelated, so converting between them means copying each field.
 */
package com.tormerex.cloud.module.medalTask.bean;

import java.io.Serializable;

/**
 * With no serialVersionUID, Java serialization derives one from the class shape, so adding,
 * removing or retyping a field makes instances serialized earlier unreadable.
 */
public class MyMissionItemBean implements Serializable{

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
     * CurrentPort and EndPort are independent ints; nothing here keeps CurrentPort within EndPort.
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
     * The getter isIsMustCompleted and the setter setIsMustCompleted form a JavaBeans property
     * called isMustCompleted; IsUploadImage and IsExistsImage follow the same pattern.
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
