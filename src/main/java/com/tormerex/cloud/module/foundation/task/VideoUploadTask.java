/*
 * Uploads a teaching video and its cover image as a resumable background task, then registers the
 * result with mVideo/UploadVideo. readParams, called by both constructors, copies the metadata
 * into requestParams. When both local files pass checkFile, prepareVideoRecord also fixes a remote
 * path and a progress record kept in VideoDownloadManager's uploading list. execute picks the
 * furthest step it can reach: submit if Url and VideoImg are known, upload if the files exist,
 * submit directly when only an Id is given, or end. The multipart listener stores the uploaded
 * names, drops the uploading record and submits; a failure or pause only pauses the task.
 */
package com.tormerex.cloud.module.foundation.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.foundation.FoundationTaskType;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.module.foundation.cache.VideoDownloadManager;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.MultipartUploader;
import com.tormerex.cloud.upload.MultipartUploader.UploadState;
import com.tormerex.cloud.upload.MultipartUploader.UploadStateListener;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 视频上传
 */
public class VideoUploadTask extends BackgroundTask {

    /**
     * Local cover image and video paths, taken from the "imagePath" and "videoPath" values; either
     * may be null.
     */
    private String localImagePath;
    private String localVideoPath;
    /**
     * serverPath plus each local file's extension; these stay null until prepareVideoRecord runs,
     * which pause relies on.
     */
    private String remoteImagePath;
    private String remoteVideoPath;
    private RequestParams requestParams;
    /**
     * Progress entry shared with VideoDownloadManager; the upload listener writes Progress and
     * Length into it.
     */
    private VideoFile videoRecord;
    private String serverPath;

    public VideoUploadTask(String taskId, Map<String, String> param) {
        super(FoundationTaskType.INSTRUCTIONALVIDEO.name(), taskId, param);
        readParams(param);
    }

    public VideoUploadTask(String taskId, Map<String, String> param, boolean background) {
        super(FoundationTaskType.INSTRUCTIONALVIDEO.name(), taskId, param, background);
        readParams(param);
    }

    /**
     * 准备视频上传记录
     */
    private void prepareVideoRecord() {
        //准备保存路径
        serverPath = getValue("serverPath");
        // The base path is generated once and saved with putValue, so a task rebuilt from its
        // values reuses it and finds the same uploader and uploading record. It is made of the
        // module code, the server time formatted as "/yyyy/MM/dd/yyyyMMddHHmmssSSS", and then a
        // random number.
        if (TextUtils.isEmpty(serverPath)) {
            Date now = new Date(TimeManager.getInstance().getServerTime());
            SimpleDateFormat format = new SimpleDateFormat("/yyyy/MM/dd/yyyyMMddHHmmssSSS");
            // nextInt(900000000) yields 0 to 899999999; adding 100000000 gives 100000000 to
            // 999999999, which always has nine digits.
            int random = new Random().nextInt(900000000) + 100000000;//9位随机数
            serverPath = UploadModule.VideoStudy.getCode() + format.format(now) + random;
            putValue("serverPath", serverPath);
        }
        remoteImagePath = serverPath + FileUtils.getExtension(localImagePath);
        remoteVideoPath = serverPath + FileUtils.getExtension(localVideoPath);
        //准备上传记录
        videoRecord = VideoDownloadManager.findUploadingVideo(remoteVideoPath);
        // An existing record for the same remote path is kept untouched, so earlier progress is
        // preserved; only a new record is filled in and saved.
        if (videoRecord == null) {
            videoRecord = new VideoFile();
            videoRecord.Id = remoteVideoPath;
            String size = getValue("FileSize");
            // A missing or empty FileSize gives 0.
            if (!TextUtils.isEmpty(size)) videoRecord.FileSize = Integer.valueOf(size);
            else videoRecord.FileSize = 0;
            videoRecord.Name = getValue("Name");
            videoRecord.Url = localVideoPath;
            videoRecord.VideoImg = localImagePath;
            videoRecord.Local = true;
            videoRecord.UploadPath = remoteVideoPath;
            videoRecord.taskId = getTaskId();
            VideoDownloadManager.saveUploading(videoRecord);
        }
    }

    /**
     * 开始上传视频
     */
    private void startUpload(String imagePath, String videoPath) {
        MultipartUploader.startUpload(UploadModule.VideoStudy, imagePath, remoteImagePath, videoPath, remoteVideoPath, new UploadStateListener() {
            @Override
            public void onUpdate(UploadState state, long progress, long totalSize, String localPath, String localVideoImgPath, String remotePath, String remoteVideoImgPath) {
                // STARTED needs no action. A FAILURE is handled like PAUSED, by pausing the task
                // rather than failing it, so it waits to be resumed.
                if (state == UploadState.STARTED) {
                } else if (state == UploadState.UPLOADING) {
                    // Progress is copied into the record only while the task is in RUN state.
                    if (getState() == TaskState.RUN) {
                        videoRecord.Progress = progress;
                        videoRecord.Length = totalSize;
                    }
                } else if (state == UploadState.SUCCESS) {
                    // Only the part after the last "/" is sent; e.g. "a/b/c.mp4" gives "c.mp4",
                    // and a path without "/" is kept whole because lastIndexOf returns -1.
                    String urlName = remoteVideoImgPath.substring(remoteVideoImgPath.lastIndexOf("/") + 1, remoteVideoImgPath.length());
                    String videoImgName = localVideoImgPath.substring(localVideoImgPath.lastIndexOf("/") + 1, localVideoImgPath.length());
                    requestParams.put("Url", urlName);
                    requestParams.put("VideoImg", videoImgName);
                    // The names are also saved with putValue, and readParams copies Url and
                    // VideoImg from the values it is given; a rerun with both keys skips the
                    // upload and submits at once.
                    putValue("Url", urlName);
                    putValue("VideoImg", videoImgName);
                    VideoDownloadManager.removeUploading(videoRecord);
                    submitVideo();
                } else if (state == UploadState.FAILURE) {
                    //上传失败，暂停
                    notifyPause();
                } else if (state == UploadState.PAUSED) {
                    //暂停
                    notifyPause();
                }
            }
        });
    }

    /**
     * 读取参数
     * @param params 后台任务特殊数据
     */
    private void readParams(Map<String, String> params) {
        localImagePath = params.get("imagePath");
        localVideoPath = params.get("videoPath");
        // Rebuilt on every call from the session parameters plus the ten listed keys.
        requestParams = new RequestParams(App.sessionParams);
        copy(params, requestParams, "Id");
        copy(params, requestParams, "FileSize");
        copy(params, requestParams, "Size");
        copy(params, requestParams, "Note");
        copy(params, requestParams, "ClassId");
        copy(params, requestParams, "Pwd");
        copy(params, requestParams, "VideoImg");
        copy(params, requestParams, "Name");
        copy(params, requestParams, "Url");
        copy(params, requestParams, "IsUpload");

        // The remote paths and the progress record exist only when both files pass checkFile;
        // otherwise remoteVideoPath stays null.
        if (checkFile(localImagePath) && checkFile(localVideoPath))
            prepareVideoRecord();
    }

    /**
     * 提交视频
     */
    private void submitVideo() {
        //删除临时文件
        List<String> tempFiles = new ArrayList<>();
        // Both local files are registered as temp files before the request is sent, whatever its
        // result.
        tempFiles.add(localImagePath);
        tempFiles.add(localVideoPath);
        FileUtils.addTempFiles(tempFiles);

        HttpUtil.requestWithTypeAndLevel("mVideo/UploadVideo", requestParams, getTimeStamp(), "2", new HttpResultHandler(false, false) {
            private void showFailure() {
                // Whether the task has an "Id" value picks between two messages.
                ToastUtil.show(containsKey("Id") ? "\u89c6\u9891\u7f16\u8f91\u5931\u8d25" : "\u89c6\u9891\u4e0a\u4f20\u5931\u8d25");
                notifyEnd();
            }

            @Override
            public void onError(ErrorInfo error, String message) {
                super.onError(error, message);
                // Retryable errors fail the task for another run; server, unknown-server and parse
                // errors show a toast and end it.
                if (error.isRetryable()) {
                    notifyFail();
                } else if (error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || error.getErrorType() == ErrorType.SERVER_ERROR
                        || error.getErrorType() == ErrorType.PARSE_ERROR) {
                    showFailure();
                } else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
                    notifyEnd();//重复直接结束，不用提示
                }
            }

            @Override
            protected void handStart() {

            }

            @Override
            protected void handFinish() {

            }

            @Override
            public void onSuccess(String t) {
                // The same "Id" check picks the success message, and then the task ends.
                ToastUtil.show(containsKey("Id") ? "\u89c6\u9891\u7f16\u8f91\u6210\u529f" : "\u89c6\u9891\u4e0a\u4f20\u6210\u529f");
                notifyEnd();
            }
        });
    }

    /**
     * Besides the superclass check, one of three things must hold: no wifi-only setting, a wifi
     * connection, or Url already in requestParams, which means only the submit step is left. With
     * wifi-only set, on mobile data and with the upload unfinished, the result is false.
     */
    @Override
    public boolean canAutoStart(Context context) {
        //必须满足以下条件之一才能自动启动
        //1.未设置只允许在wifi环境下上传，或当前网络为wifi
        //2.当前网络不是wifi，但视频上传已经完成了
        return super.canAutoStart(context) && (!isStartOnlyWifi() || SystemUtil.isWifiConnected(context) || requestParams.containsKey("Url"));
    }

    /**
     * Gives exactly the superclass result.
     */
    @Override
    public boolean canForceStart() {
        if (!super.canForceStart())
            return false;
        return true;
    }

    @Override
    public void start(Context context) {
        // The broadcast goes out only after super.start has run.
        super.start(context);
        //通知开始训练视频后台任务
        context.sendBroadcast(new Intent("com.tormerex.dudu.action.StartInstructionalVideo"));
    }

    @Override
    public boolean canPause() {
        // Only a running task can be paused.
        return getState() == TaskState.RUN;
    }

    @Override
    public void pause() {
        // With no remote path there is no uploader to look up, and only an active uploader is
        // paused. The task state itself changes in the listener's PAUSED branch, which calls
        // notifyPause.
        if (!TextUtils.isEmpty(remoteVideoPath)) {
            MultipartUploader uploader = MultipartUploader.getUploader(remoteVideoPath);
            if (uploader != null && uploader.getState().isActive())
                uploader.pause();
        }
    }

    @Override
    protected void execute(int action) {
        // Known names mean the upload is done, so submitting is checked first, even if the local
        // files still exist.
        if (requestParams.containsKey("VideoImg") && requestParams.containsKey("Url"))
            submitVideo();
        else if (checkFile(localImagePath) && checkFile(localVideoPath))
            startUpload(localImagePath, localVideoPath);
        else if (containsKey("Id"))// 如果是编辑则直接提交
            submitVideo();
        else {// 既不是编辑模式，视频和图片也不存在
            // With no upload data and no Id, the task ends without sending a request.
            notifyEnd();
        }
    }

}
