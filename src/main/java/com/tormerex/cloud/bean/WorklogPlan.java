/*
 * Stores a work-log plan of day, week or month type as a database row. Its picture lists are kept
 * both as transient objects and as JSON strings in columns. The Worklog constructor copies the
 * content and pictures, serializes both lists, and builds a date key through getDate before
 * deriving dateTime from it. The list accessors rebuild the transient lists from JSON when they
 * are null, as after a database load, and toSimpleString relies on them to report sizes.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.JsonUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：工作日志计划
 */
public class WorklogPlan implements Serializable{


    @Id
    public long Id;
    @Column
    public String userId;
    @Column
    public String date;
    @Column
    public long dateTime;
    @Column
    public int type;
    @Column
    public String planContent;
    @Column
    public String planContentPictureListString;
    @Transient
    public List<Image> planContentPictureList;
    @Column
    public String planContentPictureLocalListString;
    @Transient
    public List<SelectImage> planContentPictureLocalList;



    public WorklogPlan(){
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public WorklogPlan(Worklog worklog){
        this.type = worklog.Type;
        this.planContent = worklog.PlanContent;
        this.planContentPictureList = worklog.PlanContentPictureList;
        this.planContentPictureLocalList = worklog.PlanContentPictureLocalList;
        this.planContentPictureListString = JsonUtil.toJson(worklog.PlanContentPictureList);
        this.planContentPictureLocalListString = JsonUtil.toJson(worklog.PlanContentPictureLocalList);
        // Reads the type field assigned above, so that assignment must come before this line.
        this.date = getDate(worklog.DateTimeNow, type);
        // dateTime is parsed from date with "yyyy-MM" for monthly keys and "yyyy-MM-dd" otherwise,
        // so it depends on the key that getDate built for this type.
        this.dateTime = DateUtils.toMillis(date, type == 2 ? "yyyy-MM" : "yyyy-MM-dd");
        this.userId = AppContext.getInstance().getCurrentUser().Id;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }


    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into the key for the plan type: 0 gives the day, 1
     * gives the week's first and last days joined by '+', and 2 gives "yyyy-MM"; any other type
     * returns null.
     */
    public static String getDate(String date, int type) {
        String d= null;
        if(type==0){
            d = DateUtils.convertFormat(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        } else if(type==1){
            long[] weekRange = DateUtils.getWeekRange(DateUtils.toMillis(date, "yyyy-MM-dd HH:mm:ss"));
            long startTime = weekRange[0];
            long endTime = weekRange[1];
            // A week from 2016-06-05 to 2016-06-11 yields "2016-06-05+2016-06-11"; which day
            // starts the week is decided by DateUtils.getWeekRange.
            d = DateUtils.toDateString(startTime, "yyyy-MM-dd") + "+" + DateUtils.toDateString(endTime, "yyyy-MM-dd");
        } else if(type==2){
            d = DateUtils.convertFormat(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM");
        }
        return d;
    }

    public List<Image> planContentPictureList() {
        if(planContentPictureList == null){
            planContentPictureList = JsonUtil.fromJsonList(planContentPictureListString,Image.class);
            // Falls back to an empty list when parsing yields null, so callers such as
            // toSimpleString can call size() without a null check.
            if(planContentPictureList == null) planContentPictureList = new ArrayList<>();
        }
        return planContentPictureList;
    }
    public List<SelectImage> planContentPictureLocalList() {
        if(planContentPictureLocalList == null) {
            planContentPictureLocalList = JsonUtil.fromJsonList(planContentPictureLocalListString,SelectImage.class);
            if(planContentPictureLocalList == null) planContentPictureLocalList = new ArrayList<>();
        }
        return planContentPictureLocalList;
    }

    public String toSimpleString() {
        return new StringBuffer("WorklogPlan:")
                .append("type=" +type)
                .append("date=" +date)
                .append("planContent=" +planContent)
                .append("planContentPictureList=" +planContentPictureList().size())
                .append("planContentPictureLocalList=" +planContentPictureLocalList().size())
                .toString();
    }

}
