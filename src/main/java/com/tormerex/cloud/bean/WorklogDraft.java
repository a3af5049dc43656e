/*
 * Work-log draft row persisted through xUtils DB annotations. It stores the owning user, a date
 * key, a timestamp and the log serialized as JSON. The Worklog constructor derives all of these,
 * and worklog() parses the JSON back into a cached field that the database skips.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.util.DateUtils;
import com.tormerex.cloud.util.JsonUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 说明：工作日志草稿
 */
public class WorklogDraft {

    @Id
    public long id;

    @Column
    public String userId;

    @Column
    public String date;
    @Column
    public long dateTime;
    public enum DraftType{
        DAY,WEEK,MONTH;

        DraftType() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
    @Column
    public String worklogString;
    @Transient
    public Worklog worklog;

    public Worklog worklog(){
        // Parses worklogString only on the first call and then returns the cached object, so later
        // changes to worklogString are not seen here.
        if(worklog == null) worklog = JsonUtil.fromJson(worklogString,Worklog.class);
        return worklog;
    }

    public WorklogDraft(){
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public WorklogDraft(Worklog worklog){
        // A day draft with a timestamp is keyed by its day, so "2016-06-05 09:30:00" becomes
        // "2016-06-05" with dateTime parsed from it; undated day drafts, weeks and months get the
        // enum name and Long.MAX_VALUE.
        if(worklog.Type == 0){ //日
            if(TextUtils.isEmpty(worklog.DateTimeNow)){
                date = DraftType.DAY.name();
                dateTime = Long.MAX_VALUE;
            }else{
                date = DateUtils.convertFormat(worklog.DateTimeNow, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                dateTime = DateUtils.toMillis(date, "yyyy-MM-dd");
            }
        }else if(worklog.Type == 1){//周
            date = DraftType.WEEK.name();
            dateTime = Long.MAX_VALUE;
        }else if(worklog.Type == 2){//月
            date = DraftType.MONTH.name();
            dateTime = Long.MAX_VALUE;
        }
        worklogString = JsonUtil.toJson(worklog);
        userId = AppContext.getInstance().getCurrentUser().Id;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

}
