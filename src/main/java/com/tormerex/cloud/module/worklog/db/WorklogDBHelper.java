/*
 * Keeps per-user work log drafts and plans in a local SQLite database through xUtils DbUtils, with
 * at most one row per user and date for each kind when written through addDraft and addPlan.
 * getInstance hands out one shared helper and rebuilds it whenever the logged-in user id differs
 * from the one it was built for, so reads and per-date deletes are filtered by that user. Building
 * a helper also purges plans and drafts whose dateTime is more than 90 days behind server time.
 * Each method catches DbException, prints it and reports failure through a false or null return
 * instead of throwing.
 */
package com.tormerex.cloud.module.worklog.db;

import android.content.Context;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.bean.worklog.WorklogDraft;
import com.tormerex.cloud.bean.worklog.WorklogPlan;
import com.tormerex.cloud.util.LogManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.concurrent.TimeUnit;

public class WorklogDBHelper {

    /**
     * Shared helper; replaced by getInstance when the login changes and cleared by release.
     */
    private static WorklogDBHelper instance;
    private DbUtils dbUtils;
    /**
     * User id that filters every read and per-date delete; holds "empty" when no login info
     * existed when the helper was built.
     */
    private String userId;

    private WorklogDBHelper(Context context, String userId) {
        dbUtils = DbUtils.create(context);
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(true);
        this.userId = userId;
        // The purge runs once per helper, so once per user switch or after release.
        clearExpired();
    }

    public static void release() {
        // Only drops the reference; the next getInstance builds a fresh helper and runs the purge
        // again.
        if (instance != null)
            instance = null;
    }

    /**
     * Synchronized so two threads can't each build a helper at once. Example: while user A is
     * logged in, every call reuses one helper; once the login id becomes B the equality check
     * fails and a helper for B replaces it.
     */
    public static synchronized WorklogDBHelper getInstance() {
        String curUserId;
        if (App.getInstance().getLoginInfo() != null) curUserId = App.getInstance().getLoginInfo().Id;
        else {
            curUserId = "empty";
            LogManager.debug("WorklogDBHelper getInstance curUserId = empty");
        }

        if (instance == null || !TextUtils.equals(instance.userId, curUserId)) {
            instance = new WorklogDBHelper(App.getInstance(), curUserId);
        }
        return instance;
    }

    // Drops plans and drafts older than 90 days
    private void clearExpired() {
        try {
            // Nothing is removed while server time is not valid. The cutoff is server time minus
            // 7,776,000,000 ms, which is 90 days.
            if (TimeManager.getInstance().isServerTimeValid()) { //服务器时间有效情况下
                long end = TimeManager.getInstance().getServerTime() - TimeUnit.DAYS.toMillis(90);
                // These deletes match only on dateTime, so expired rows of every user are removed,
                // not just the current user's.
                dbUtils.delete(WorklogPlan.class, WhereBuilder.b("dateTime", "<", end));
                dbUtils.delete(WorklogDraft.class, WhereBuilder.b("dateTime", "<", end));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without touching the database when the draft or its worklog is null.
     */
    public boolean addDraft(WorklogDraft draft) {
        boolean add = false;
        if (draft != null && draft.worklog() != null) {
            try {
                // Delete-then-save leaves one draft per user and date. The delete matches on this
                // helper's userId, while the saved row keeps whatever userId the draft carries. If
                // save throws after the delete succeeded, the old draft is already gone and false
                // is returned.
                dbUtils.delete(WorklogDraft.class, WhereBuilder.b("userId", "=", userId).and("date", "=", draft.date));
                dbUtils.save(draft);
                add = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
            LogManager.debug("WorklogDBHelper addDraft add = " + add + " " + draft.date + " " + (add ? draft.worklog().toSimpleString() : ""));
        }
        return add;
    }

    public boolean addPlan(WorklogPlan plan) {
        boolean add = false;
        if (plan != null) {
            try {
                dbUtils.delete(WorklogPlan.class, WhereBuilder.b("userId", "=", userId).and("date", "=", plan.date));
                dbUtils.save(plan);
                add = true;
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // Logged even when plan is null; toSimpleString is only called when add is true, which can
        // only happen for a non-null plan.
        LogManager.debug("WorklogDBHelper addPlan add = " + add + " " + (add ? plan.toSimpleString() : ""));
        return add;
    }

    public Worklog getDraft(String date) {
        Worklog worklog = null;
        try {
            // findFirst yields the first matching row or null; null is also returned after a
            // DbException.
            WorklogDraft worklogDraft = dbUtils.findFirst(Selector.from(WorklogDraft.class).where(WhereBuilder.b("userId", "=", userId).and("date", "=", date)));
            if (worklogDraft != null) {
                worklog = worklogDraft.worklog();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        LogManager.debug("WorklogDBHelper getDraft date = " + date + " " + (worklog == null ? "" : worklog.toSimpleString()));
        return worklog;
    }

    public boolean deleteDraft(String date) {
        boolean del = false;
        try {
            dbUtils.delete(WorklogDraft.class, WhereBuilder.b("userId", "=", userId).and("date", "=", date));
            // True means the delete ran without error, including when no row matched.
            del = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        LogManager.debug("WorklogDBHelper delDraft del = " + del + " " + date);
        return del;
    }

    public WorklogPlan getPlan(String date) {
        WorklogPlan plan = null;
        try {
            // Returns the stored entity itself, whereas getDraft unwraps the Worklog held inside
            // the draft.
            plan = dbUtils.findFirst(Selector.from(WorklogPlan.class).where(WhereBuilder.b("userId", "=", userId).and("date", "=", date)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        LogManager.debug("WorklogDBHelper getPlan date = " + date + " " + (plan == null ? "" : plan.toSimpleString()));
        return plan;
    }

    public boolean deletePlan(String date) {
        boolean del = false;
        try {
            dbUtils.delete(WorklogPlan.class, WhereBuilder.b("userId", "=", userId).and("date", "=", date));
            del = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        LogManager.debug("WorklogDBHelper delPlan del = " + del + " " + date);
        return del;
    }

}
