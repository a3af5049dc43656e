/*
 * Publishes a post in the background, uploading any selected images first if needed. The
 * constructor parses the images and copies the chosen keys from the task params into the request
 * params. execute either uploads the images (uploadImages) or goes straight to submitPublish.
 * After a successful upload, the image list is stored as JSON under Attachments and the publish
 * request follows. The outcome of the publish request is reported through notifyFail, notifyEnd or
 * a failure toast.
 */
package com.tormerex.cloud.publish;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.MainTaskType;
import com.tormerex.cloud.bean.SelectImage;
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

public class PublishInstantTask extends BackgroundTask {

    private List<SelectImage> images;
    /**
     * Starts from the shared session parameters. The constructor and a successful image upload
     * then add the publish fields to it.
     */
    private RequestParams requestParams = new RequestParams(App.sessionParams);

    public PublishInstantTask(String ID, Map<String, String> params) {
        super(MainTaskType.INSTANT.name(), ID, params);
        // Without an images key, images stays null, so execute skips the upload and submits
        // directly.
        if (params.containsKey("images")) {
            // 图片
            images = JsonUtils.toArray(params.get("images"), SelectImage.class);
            checkImage(images);
        }
        copy(params, requestParams, "content");
        copy(params, requestParams, "bid");
        copy(params, requestParams, "btype");
        copy(params, requestParams, "bTitle");
        copy(params, requestParams, "instantFileId");
        // If the params already carry Attachments, it lands here, and the containsKey check in
        // execute then skips the upload.
        copy(params, requestParams, "Attachments");
        copy(params, requestParams, "atUserIds");
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        ImageUploader.upload(UploadModule.SystemPublish, images, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
            @Override
            public void onProgress(int completes, int total) {
                LogManager.debug("OSSImageUploader --onProgress " + completes + " " + total);
            }

            @Override
            public void onResult(Map<String, Image> uploadResults, List<Image> resultImages, List<String> errorImages, List<String> overSizeImages) {
                // A single failed image fails the whole task through notifyFail, and no publish
                // request is sent.
                if (errorImages.size() > 0) {
                    notifyFail();
                } else {
                    // The uploaded image list goes both into the request and, through putValue,
                    // into the task's own values.
                    String k = JsonUtils.toJson(resultImages);
                    requestParams.put("Attachments", k);
                    putValue("Attachments", k);
                    FileUtils.addTempFiles(uploadResults.keySet());
                    submitPublish();
                }
            }
        });
    }

    /**
     * 提交动态
     */
    private void submitPublish() {
        HttpUtil.requestWithTypeAndLevel("mSystemPublish/CreateSystemPublishRelase", requestParams, getTimeStamp(), "2", new HttpResultHandler(false, false) {

            @Override
            protected void handStart() {
            }

            @Override
            public void onError(ErrorInfo errorInfo, String method) {
                super.onError(errorInfo, method);
                // Retryable errors go through notifyFail. Server, unknown-server and parse errors
                // show a toast and end the task. A repeat error ends the task quietly, the same
                // way a success does.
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

    @Override
    protected void execute(int curStep) {
        // Uploads only when there are images to send and no Attachments value exists yet.
        // Otherwise it submits with whatever the request params already hold.
        if (images != null && !images.isEmpty() && !requestParams.containsKey("Attachments")) {
            uploadImages();
        } else {
            submitPublish();
        }
    }
}
