package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.List;

public class CheckWork implements Serializable {

    private List<WorkUser> WorkUsers;//审核人id、名字
    private int WorkType; //待办内容的类型
    private String Content; //审核内容
    private String Note;//说明
    private String StartTime; //待办时间
    private String Id;//id
    private String FullScore; //总分

    public CheckWork() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public CheckWork(TodoWork todoWork) {
        this.WorkUsers = todoWork.WorkUsers;
        this.WorkType = todoWork.WorkType;
        this.Content = todoWork.Content;
        this.Note = todoWork.Note;
        this.StartTime = todoWork.StartTime;
        this.Id = todoWork.BusinessId;
        this.FullScore = todoWork.FullScore;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
    
    public List<WorkUser> getWorkUsers() {
        return WorkUsers;
    }

    public void setWorkUsers(List<WorkUser> workUsers) {
        WorkUsers = workUsers;
    }

    public int getWorkType() {
        return WorkType;
    }

    public void setWorkType(int workType) {
        WorkType = workType;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getFullScore() {
        return FullScore;
    }

    public void setFullScore(String fullScore) {
        FullScore = fullScore;
    }

    /**
     * Includes WorkUsers through the list's own toString, so each WorkUser prints in its own way.
     */
    @Override
    public String toString() {
        return "CheckWork{" +
                "WorkUsers=" + WorkUsers +
                ", WorkType=" + WorkType +
                ", Content='" + Content + '\'' +
                ", Note='" + Note + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", Id='" + Id + '\'' +
                ", FullScore='" + FullScore + '\'' +
                '}';
    }
}
