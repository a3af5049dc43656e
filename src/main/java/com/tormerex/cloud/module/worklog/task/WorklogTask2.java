/*
 * Sends a work log, rebuilt from a string map, whose pictures are grouped in three sections:
 * content, summary and plan. execute uploads the locally stored pictures in one batch. It then
 * merges the uploaded images with pictures already on the server into per-section JSON under
 * contentPictures, summaryPictures and planPictures, and posts the log. The result of the post
 * drives local bookkeeping. On success it adds a red-dot record and removes drafts. On server
 * errors it saves the worklog back as a draft with send status 3.
 */
package com.tormerex.cloud.module.worklog.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.bean.worklog.WorklogDraft;
import com.tormerex.cloud.bean.worklog.WorklogTaskType;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.module.worklog.db.WorklogDBHelper;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorklogTask2 extends BackgroundTask {

    /**
     * Accumulates the request fields; once any of the three picture keys is set, execute skips
     * uploading.
     */
    private RequestParams params;
    /**
     * Parsed from the map and used on the server-error path, where it is stored as a draft.
     */
    private Worklog worklog;
    /**
     * Each section list is empty rather than null when the map's JSON yields null, so later size
     * and loop calls need no null checks.
     */
    private List<SelectImage> contentPics;
    private List<SelectImage> summaryPics;
    private List<SelectImage> planPics;
    /**
     * logType chooses which draft saveDraft removes; logDatetime keys the day draft.
     */
    private String logType;
    private String logDatetime;

    public WorklogTask2(String cacheId, Map<String, String> cache) {
        super(WorklogTaskType.WORKLOG.name(), cacheId, cache);
        worklog = JsonUtils.toObject(cache.get("worklog"), Worklog.class);
        contentPics = JsonUtils.toArray(cache.get("contentPics"), SelectImage.class);
        if (contentPics == null) {
            contentPics = new ArrayList<SelectImage>();
        }
        summaryPics = JsonUtils.toArray(cache.get("summaryPics"), SelectImage.class);
        if (summaryPics == null) {
            summaryPics = new ArrayList<SelectImage>();
        }
        planPics = JsonUtils.toArray(cache.get("planPics"), SelectImage.class);
        if (planPics == null) {
            planPics = new ArrayList<SelectImage>();
        }
        checkImage(contentPics);
        checkImage(summaryPics);
        checkImage(planPics);
        logType = cache.get("logType");
        logDatetime = cache.get("logDatetime");
        params = new RequestParams(App.sessionParams);
        copy(cache, params, "logType");
        copy(cache, params, "content");
        copy(cache, params, "summary");
        copy(cache, params, "plan");
        copy(cache, params, "logDatetime");
        copy(cache, params, "replyUsers");
        copy(cache, params, "copyToUsers");
        copy(cache, params, "contentPictures");
        copy(cache, params, "summaryPictures");
        copy(cache, params, "planPictures");
        copy(cache, params, "uploadfileslist");
        copy(cache, params, "tasks");
    }

    /**
     * 上传图片
     */
    private void uploadPics(final List<SelectImage> paths) {
        // Uploads the local pictures of all three sections together in one call, as WEBP.
        ImageUploader.upload(UploadModule.Worklog, paths, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {

            @Override
            public void onProgress(int total, int done) {

            }

            @Override
            public void onResult(Map<String, Image> cache, List<Image> successList, List<String> failList, List<String> unexistList) {
                // Any failed or missing file fails the whole task, with both lists as JSON in the
                // message, and nothing is sent.
                if (failList.size() > 0 || unexistList.size() > 0) {
                    notifyFail("图片上传失败=" + JsonUtils.toJson(failList) + JsonUtils.toJson(unexistList));
                } else {
                    // Each section is rebuilt from its own list, so pictures keep their section
                    // although they were uploaded together.
                    putPictures(cache, contentPics, "contentPictures");
                    putPictures(cache, summaryPics, "summaryPictures");
                    putPictures(cache, planPics, "planPictures");
                    FileUtils.addTempFiles(cache.keySet());
                    sendWorklog();
                }
            }

        });
    }

    /**
     * Builds a section's picture JSON in list order. An entry found in cache by its local path
     * contributes the uploaded Image; otherwise only a SERVER picture contributes its
     * shortServerImage, and anything else is dropped. The key is written to params and putValue
     * only when at least one picture results. With a null cache only SERVER pictures count, e.g.
     * [local, SERVER] gives a one-element array.
     */
    private void putPictures(Map<String, Image> cache, List<SelectImage> paths, String key) {
        if (paths.size() > 0) {
            List<Image> pics = new ArrayList<Image>();
            for (SelectImage path : paths) {
                if (cache != null && cache.containsKey(path.path)) {
                    pics.add(cache.get(path.path));
                } else {
                    if (path.type == SelectImage.Type.SERVER) {
                        pics.add(path.shortServerImage());
                    }
                }
            }
            if (pics.size() > 0) {
                String picsJson = JsonUtils.toJson(pics);
                params.put(key, picsJson);
                putValue(key, picsJson);
                LogManager.debug("AddWorkLogTask put " + key + " " + picsJson);
            }
        }
    }

    private void sendWorklog() {
        // Posts params to the work-log endpoint with the task's timestamp and level "2"; handStart
        // and handFinish do nothing.
        HttpUtil.requestWithTypeAndLevel("mWorkLog/SendMyWorkLog", params, getTimeStamp(), "2", new HttpResultHandler(false, false) {

            @Override
            protected void handStart() {

            }

            @Override
            protected void handFinish() {

            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show("您的日志已发送");
                // The current best time serves as the red dot's ids and, formatted, as its time
                // text.
                long time = TimeManager.getInstance().getBestTime();
                // The red dot's text is the plan, or the content when the plan is empty.
                String plan = getValue("plan");
                if (TextUtils.isEmpty(plan)) {
                    plan = getValue("content");
                }
                RedDot dot = new RedDot("" + time, result, "P100170000", 1, plan, "" + time, 1, DateUtil.formatTime(time, "yyyy-MM-dd HH:mm:ss"),
                        true, false, true, App.getInstance().getLoginInfo().Id);
                RedDotDBHelper.getInstance().addRedDot(dot);
                saveDraft();
                notifyEnd();
            }

            @Override
            public void onError(ErrorInfo error, String result) {
                super.onError(error, result);
                // Retryable errors fail the task; server, unknown-server and parse errors keep the
                // log as a draft and end; a repeat error clears drafts as on success but adds no
                // toast or red dot.
                if (error.isRetryable()) {
                    notifyFail("网络异常");
                    return;
                }
                if (error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || error.getErrorType() == ErrorType.SERVER_ERROR || error.getErrorType() == ErrorType.PARSE_ERROR) {
                    handleServerFailure();
                } else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
                    saveDraft();
                    notifyEnd();
                }
            }

            /**
             * 日志发送异常操作
             */
            private void handleServerFailure() {
                markDraftSent();
                ToastUtil.show("您的日志发送失败");
                notifyEnd();
            }

            /**
             * 修改日志或日志草稿的发送状态
             */
            private void markDraftSent() {
                // Sets SendStatus to 3 and stores the worklog as a draft, so the log stays on the
                // device although the task ends.
                worklog.SendStatus = 3;
                WorklogDBHelper.getInstance().addDraft(new WorklogDraft(worklog));
            }

            /**
             * 日志发送完成操作
             */
            private void saveDraft() {
                WorklogDBHelper dbHelper;
                WorklogDraft.DraftType draftType;
                // For logType "0" the draft keyed by logDatetime is deleted first; a cancelled
                // worklog stops there, otherwise the DAY draft is deleted too. Types "1" and "2"
                // delete only the WEEK or MONTH draft, and any other type deletes nothing.
                if (logType.equals("0")) {
                    WorklogDBHelper.getInstance().deleteDraft(logDatetime);
                    if (worklog.isCancel) {
                        return;
                    }
                    dbHelper = WorklogDBHelper.getInstance();
                    draftType = WorklogDraft.DraftType.DAY;
                } else if (logType.equals("1")) {
                    dbHelper = WorklogDBHelper.getInstance();
                    draftType = WorklogDraft.DraftType.WEEK;
                } else if (logType.equals("2")) {
                    dbHelper = WorklogDBHelper.getInstance();
                    draftType = WorklogDraft.DraftType.MONTH;
                } else {
                    return;
                }
                // Drafts are removed by the enum name, e.g. logType "2" deletes the draft named
                // MONTH.
                dbHelper.deleteDraft(draftType.name());
            }

        });
    }

    /**
     * Returns the logType read from the map.
     */
    public String getLogType() {
        return logType;
    }

    @Override
    protected void execute(int step) {
        // Example: 2 content pictures and 1 plan picture give 3; when there are none, or a
        // section's JSON is already in params, the log is sent at once.
        int pics = contentPics.size() + summaryPics.size() + planPics.size();
        if (pics == 0 || params.has("contentPictures") || params.has("summaryPictures") || params.has("planPictures")) {
            sendWorklog();
            return;
        }
        List<SelectImage> allPics = new ArrayList<SelectImage>();
        allPics.addAll(contentPics);
        allPics.addAll(summaryPics);
        allPics.addAll(planPics);
        // SERVER pictures need no upload, so they are removed here, leaving only the ones that
        // must go through uploadPics.
        Iterator<SelectImage> iterator = allPics.iterator();
        while (iterator.hasNext()) {
            SelectImage pic = iterator.next();
            if (pic.type == SelectImage.Type.SERVER) {
                iterator.remove();
            }
        }
        // Every picture is already on the server, so section JSON is built without an upload
        // cache; e.g. content [SERVER, SERVER] with empty summary and plan sets only
        // contentPictures.
        if (allPics.size() == 0) {
            putPictures(null, contentPics, "contentPictures");
            putPictures(null, summaryPics, "summaryPictures");
            putPictures(null, planPics, "planPictures");
            sendWorklog();
        } else {
            uploadPics(allPics);
        }
        // Runs as soon as sending or uploading starts, before any result arrives.
        LogManager.debug("AddWorkLogTask contentPaths " + contentPics.size() + " summaryPaths " + summaryPics.size() + " planPaths " + planPics.size());
    }

}
