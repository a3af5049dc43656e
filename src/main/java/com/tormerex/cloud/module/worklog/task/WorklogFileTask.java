/*
 * Sends a talk message whose body is an uploaded attachment: execute uploads a voice recording or
 * an image, stores the remote URL as msg, and then posts the message. The task is rebuilt from a
 * string map. The image and sound are kept only if they pass the inherited checks, and type,
 * taskId, msg and original are copied into params. If msg is already present, execute skips the
 * upload and only sends.
 */
package com.tormerex.cloud.module.worklog.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.worklog.WorklogTaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.FileUploader;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

public class WorklogFileTask extends BackgroundTask {

    /**
     * Request fields for the send call; the presence of msg is the readiness test used by
     * sendIfReady and execute.
     */
    private RequestParams params;
    /**
     * Attachment to upload, or null when the map has no image or checkImage rejects it.
     */
    private SelectImage image;
    /**
     * Before upload, Url holds the local path (checked by checkFile); after uploadFile succeeds it
     * holds the remote URL.
     */
    private Sound sound;

    public WorklogFileTask(String cacheId, Map<String, String> cache) {
        super(WorklogTaskType.WORKLOG_FILE.name(), cacheId, cache);
        // Starts from the session parameters, so the send carries them alongside the copied
        // fields.
        params = new RequestParams(App.sessionParams);
        if (cache.containsKey("image")) {
            image = JsonUtils.toObject(cache.get("image"), SelectImage.class);
            if (!checkImage(image)) {
                image = null;
            }
        }
        if (cache.containsKey("sound")) {
            sound = JsonUtils.toObject(cache.get("sound"), Sound.class);
            if (!checkFile(sound.Url)) {
                sound = null;
            }
        }
        copy(cache, params, "type");
        copy(cache, params, "taskId");
        copy(cache, params, "msg");
        copy(cache, params, "original");
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        // Uploads the single image as WEBP; the result arrives in the listener, so execute returns
        // before msg is set.
        ImageUploader.upload(UploadModule.CommunicateMessage, image, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {

            @Override
            public void onProgress(int total, int done) {
                LogManager.debug("OSSImageUploader --onProgress " + total + " " + done);
            }

            @Override
            public void onResult(Map<String, Image> cache, List<Image> successList, List<String> failList, List<String> unexistList) {
                // Failed uploads or no uploaded image fail the task; otherwise the first
                // uploaded image's URL becomes the message body.
                if (failList.size() > 0 || successList.isEmpty()) {
                    notifyFail();
                } else {
                    // Only the first successful image is used as the message body.
                    String Url = successList.get(0).Url;
                    params.put("msg", Url);
                    putValue("msg", Url);
                    // The cache keys are local file paths, handed to FileUtils for temporary-file
                    // tracking.
                    FileUtils.addTempFiles(cache.keySet());
                    sendIfReady();
                }
            }

        });
    }

    /**
     * 上传语音
     */
    private void uploadFile() {
        FileUploader.upload(UploadModule.CommunicateMessage, sound.Url, new FileUploader.UploadListener() {

            @Override
            public void onProgress(int total, int done) {
                LogManager.debug("OSSFileUploader --onProgress " + total + " " + done);
            }

            @Override
            public void onResult(Map<String, String> successCache, List<String> successList, List<String> errorList) {
                LogManager.debug("OSSFileUploader --onResult " + successCache.size() + " " + errorList.size());
                // Fails only when nothing succeeded and at least one error was reported; with a
                // success the task continues even if errorList is non-empty.
                if (successCache.size() == 0 && errorList.size() > 0) {
                    notifyFail();
                    return;
                }
                // successCache maps local path to remote URL, so the lookup must use sound.Url
                // before it is overwritten here.
                sound.Url = successCache.get(sound.Url);
                params.put("msg", sound.Url);
                // original carries the recording size next to the URL; putValue below mirrors both
                // as strings.
                params.add("original", sound.Size);
                putValue("msg", sound.Url);
                putValue("original", sound.Size + "");
                sendIfReady();
            }

        });
    }


    /**
     * Starts the send only once msg is present; the upload callbacks call it right after putting
     * msg.
     */
    private boolean sendIfReady() {
        if (params.has("msg")) {
            sendMessage();
            return true;
        }
        return false;
    }

    /**
     * 发送指令消息
     */
    private void sendMessage() {
        // Posts params with the task's timestamp and level "2"; handStart and handFinish do
        // nothing.
        HttpUtil.requestWithTypeAndLevel("mDailyReport/SendTalkMessageRelase", params, getTimeStamp(), "2", new HttpResultHandler(false, false) {

            @Override
            protected void handStart() {

            }

            @Override
            protected void handFinish() {

            }

            @Override
            public void onSuccess(String result) {
                notifyEnd();
            }

            @Override
            public void onError(ErrorInfo error, String result) {
                super.onError(error, result);
                // Retryable errors fail the task; server, unknown-server and parse errors show a
                // toast and end it; a repeat error ends it without a toast.
                if (error.isRetryable()) {
                    notifyFail();
                    return;
                }
                if (error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || error.getErrorType() == ErrorType.SERVER_ERROR || error.getErrorType() == ErrorType.PARSE_ERROR) {
                    showSendError();
                } else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
                    notifyEnd();
                }
            }

            private void showSendError() {
                ToastUtil.show("您的指令消息发送失败");
                notifyEnd();
            }

        });
    }

    @Override
    protected void execute(int step) {
        // With msg already in params no upload is needed, so only the send runs.
        if (params.has("msg")) {
            sendMessage();
            return;
        }
        // The uploads are asynchronous, so these msg checks see params as it was on entry; when
        // both a sound and an image with a path exist, both uploads start.
        if (sound != null && !params.has("msg")) {
            uploadFile();
        }
        if (image != null && !TextUtils.isEmpty(image.path) && !params.has("msg")) {
            uploadImage();
        }
        // Fails when there is neither a sound nor an image with a non-empty path, since nothing
        // could produce msg.
        if (sound == null && (image == null || TextUtils.isEmpty(image.path))) {
            notifyFail();
        }

    }

}
