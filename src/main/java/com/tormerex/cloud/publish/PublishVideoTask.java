/*
 * Publishes a video post in two phases: a multipart upload of the cover image and the video, then
 * the publish request. uploadMedia records progress in the task's values. On STARTED it stores the
 * target file names under tempStartImage and tempStartVideo, which are handed back to the uploader
 * on a later call. On SUCCESS it stores tempImage and tempVideo and calls submitPublish. execute
 * checks those finished values first, so a completed upload goes straight to submission.
 */
package com.tormerex.cloud.publish;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.MainTaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.MultipartUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishVideoTask extends BackgroundTask {

    private String videoPath;
    private String imagePath;
    private RequestParams requestParams;

    public PublishVideoTask(String ID, Map<String, String> params) {
        // Only content is copied from the params. btype and Attachments are set later, inside
        // submitPublish.
        super(MainTaskType.systempublish_video.name(), ID, params);
        this.imagePath = params.get("imagePath");
        this.videoPath = params.get("videoPath");
        requestParams = new RequestParams(App.sessionParams);
        copy(params, requestParams, "content");
    }


    /**
     * 提交动态
     */
    private void submitPublish() {
        // Registers the local cover and video paths with FileUtils.addTempFiles before the request
        // is sent.
        List<String> list = new ArrayList<>();
        list.add(imagePath);
        list.add(videoPath);
        FileUtils.addTempFiles(list);
        // These are the file names written by the SUCCESS branch of uploadMedia. They are not full
        // URLs.
        String tempImage = getValue("tempImage");
        String tempVideo = getValue("tempVideo");
        Image image = new Image();
        // The video name goes in Url and the cover name in MinUrl, inside a single Image entry.
        image.Url = tempVideo;
        image.MinUrl = tempImage;
        image.DicItemCode = 1;
        List<Image> images = new ArrayList<>();
        images.add(image);
        String k = JsonUtils.toJson(images);
        // Attachments is a JSON array holding one element, and btype is fixed at 0 for this
        // endpoint.
        requestParams.put("Attachments", k);
        requestParams.put("btype", 0);
        HttpUtil.requestWithTypeAndLevel("mSystemPublish/CreateSystemPublishRelase", requestParams, getTimeStamp(), "2", new HttpResultHandler(false, false) {

            @Override
            protected void handStart() {
            }

            @Override
            public void onError(ErrorInfo errorInfo, String method) {
                super.onError(errorInfo, method);
                // The error handling matches the other publish tasks: retryable errors call
                // notifyFail, server and parse errors show a toast and end the task, and a repeat
                // error just ends it.
                if (errorInfo.isRetryable()) {//满足重试条件的情况
                    notifyFail();
                } else if (errorInfo.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || errorInfo.getErrorType() == ErrorType.SERVER_ERROR
                        || errorInfo.getErrorType() == ErrorType.PARSE_ERROR) {
                    showFailure();
                } else if (errorInfo.getErrorType() == ErrorType.REPEAT_ERROR) {
                    notifyEnd();
                }
            }

            @Override
            public void onSuccess(String result) {
                notifyEnd();
            }

            @Override
            protected void handFinish() {
            }

            private void showFailure() {
                ToastUtil.show("您的动态发布失败");
                notifyEnd();
            }
        });
    }

    /**
     * 上传图片、视频
     * @param imagePath 图片
     * @param videoPath 视频
     */
    private void uploadMedia(String imagePath, String videoPath) {
        // The start names from an earlier STARTED callback are passed back in. On the first run
        // they are whatever getValue returns for keys that were never set.
        MultipartUploader.startUpload(UploadModule.SystemPublishVideo, imagePath, getValue("tempStartImage"), videoPath, getValue("tempStartVideo"), new MultipartUploader.UploadStateListener() {
            @Override
            public void onUpdate(MultipartUploader.UploadState state, long startPosition, long endPosition, String imagePath, String imageURL, String videoPath, String videoaURL) {

                if (state == MultipartUploader.UploadState.SUCCESS) {
                    // 上传成功
                    putValue("tempImage", imageURL.substring(imageURL.lastIndexOf("/") + 1, imageURL.length()));
                    putValue("tempVideo", videoaURL.substring(videoaURL.lastIndexOf("/") + 1, videoaURL.length()));
                    submitPublish();
                } else if (state == MultipartUploader.UploadState.STARTED) {
                    // 开始上传
                    putValue("tempStartImage", imageURL.substring(imageURL.lastIndexOf("/") + 1, imageURL.length()));
                    putValue("tempStartVideo", videoaURL.substring(videoaURL.lastIndexOf("/") + 1, videoaURL.length()));
                } else if (state == MultipartUploader.UploadState.FAILURE) {
                    // 上传失败
                    notifyFail();
                } else if (state == MultipartUploader.UploadState.PAUSED) {
                    // 暂停上传
                    notifyPause();
                }
            }
        });
    }


    @Override
    protected void execute(int curStep) {
        // A finished upload takes priority. Otherwise both local files must pass checkFile before
        // the upload starts.
        if (containsKey("tempImage") && containsKey("tempVideo")) {
            submitPublish();
        } else if (checkFile(imagePath) && checkFile(videoPath)) {
            uploadMedia(imagePath, videoPath);
        } else {
            // If either file fails checkFile, the task ends without uploading or publishing.
            notifyEnd();
        }
    }
}
