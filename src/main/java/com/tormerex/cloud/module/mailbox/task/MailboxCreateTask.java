/*
 * Submits a mailbox message as a background task, uploading any attached images first. The
 * constructor parses the optional "images" JSON and copies six input keys into the request params.
 * execute uploads images only when there are some and no Attachments value is present yet;
 * otherwise it posts the message straight away. After a successful upload, the attachment JSON
 * goes into params for this request and into the task values through putValue. The create request
 * then ends the task, fails it or reports a failure depending on the error type.
 */
package com.tormerex.cloud.module.mailbox.task;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.mailbox.MailboxTaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

public class MailboxCreateTask extends BackgroundTask {

    public MailboxCreateTask(String taskId, Map<String, String> values) {
        super(MailboxTaskType.MAILBOX.name(), taskId, values);
        // When "images" is absent, images stays null and execute goes straight to createMailbox.
        if (values.containsKey("images")) {
            images = JsonUtils.toArray(values.get("images"), SelectImage.class);
            checkImage(images);
        }
        // Only these six keys reach the request. A task built from values that already hold
        // Attachments skips the upload in execute.
        copy(values, params, "type");
        copy(values, params, "content");
        copy(values, params, "isRealName");
        copy(values, params, "Attachments");
        copy(values, params, "MailType");
        copy(values, params, "TaskId");
    }

    /**
     * Field initializers run after super() but before the constructor body, so params already
     * exists when copy fills it.
     */
    private RequestParams params = new RequestParams(App.sessionParams);
    private List<SelectImage> images;

    @Override
    protected void execute(int operation) {
        // An empty or absent image list, or attachments that are already known, skips the upload.
        if (images != null && images.size() != 0 && !params.has("Attachments")) {
            uploadImages();
        } else {
            createMailbox();
        }
    }

    private void uploadImages() {
        ImageUploader.upload(UploadModule.Mailbox, images, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {

            @Override
            public void onResult(Map<String, Image> uriImagesMap, List<Image> allImages, List<String> failedImagePaths, List<String> unexistImagePaths) {
                // A single failed image fails the whole task. Paths listed as unexisting do not
                // stop the send.
                if (failedImagePaths.size() > 0)
                    notifyFail();
                else {
                    // The JSON holds every uploaded Image in allImages, which is what the server
                    // receives as Attachments.
                    String imagesJson = JsonUtils.toJson(allImages);
                    params.put("Attachments", imagesJson);
                    putValue("Attachments", imagesJson);
                    FileUtils.addTempFiles(uriImagesMap.keySet());
                    createMailbox();
                }
            }

            @Override
            public void onProgress(int cur, int total) {
                LogManager.debug("OSSImageUploader --onProgress " + cur + " " + total);

            }

        });
    }

    private void createMailbox() {
        HttpUtil.requestWithTypeAndLevel("mMailsBox/CreateMailRelase", params, getTimeStamp(), "2", new HttpResultHandler(false, false) {
            @Override
            public void onSuccess(String data) {
                ToastUtil.show("发送总经理信箱成功");
                notifyEnd();
            }

            @Override
            public void onError(ErrorInfo error, String itemId) {
                super.onError(error, itemId);
                // Retryability is checked first, so a retryable server error is failed for retry
                // rather than reported.
                if (error.isRetryable()) {
                    notifyFail();
                } else if (error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || error.getErrorType() == ErrorType.SERVER_ERROR || error.getErrorType() == ErrorType.PARSE_ERROR) {
                    reportCreateFailure();
                } else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
                    notifyEnd();
                }
            }

            // Shows a failure toast, then ends the task, so non-retryable server or parse errors
            // are not retried.
            private void reportCreateFailure() {
                ToastUtil.show("创建总经理信箱失败");
                notifyEnd();
            }
        });
    }

}
