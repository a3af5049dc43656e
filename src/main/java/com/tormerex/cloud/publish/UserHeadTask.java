/*
 * Updates the user's avatar in the background. The constructor parses the selected images and
 * copies any existing Attachments into the request params. execute uploads the images as WEBP
 * through uploadHead when no Attachments value exists yet, and otherwise calls submitHead
 * directly. A successful upload stores the image JSON under Attachments and then calls submitHead.
 * The server response decides between notifyFail, notifyEnd and a failure toast.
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
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

public class UserHeadTask extends BackgroundTask {

    private List<SelectImage> images;
    /**
     * Starts from the session parameters. Only Attachments is ever added to it.
     */
    private RequestParams requestParams = new RequestParams(App.sessionParams);

    public UserHeadTask(String ID, Map<String, String> params) {
        super(MainTaskType.HEAD.name(), ID, params);
        // A missing images key leaves images null, and execute then submits without uploading.
        if (params.containsKey("images")) {
            images = JsonUtils.toArray(params.get("images"), SelectImage.class);
            checkImage(images);
        }
        copy(params, requestParams, "Attachments");
    }

    private void uploadHead() {
        ImageUploader.upload(UploadModule.UserHead, images, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
            @Override
            public void onProgress(int completes, int total) {
            }

            @Override
            public void onResult(Map<String, Image> uploadResults, List<Image> resultImages, List<String> errorImages, List<String> overSizeImages) {
                // Any failed image fails the task through notifyFail, and the update request is
                // not sent.
                if (errorImages.size() > 0) {
                    notifyFail();
                } else {
                    // Stores the JSON both in the request and in the task values, then registers
                    // the result keys with FileUtils.addTempFiles before submitting.
                    String k = JsonUtils.toJson(resultImages);
                    requestParams.put("Attachments", k);
                    putValue("Attachments", k);
                    FileUtils.addTempFiles(uploadResults.keySet());
                    submitHead();
                }
            }
        });
    }

    private void submitHead() {
        HttpUtil.requestWithTypeAndLevel("MobileBase/UpdateUserInfoRelase", requestParams, getTimeStamp(), "2", new HttpResultHandler(false, false) {

            @Override
            protected void handStart() {
            }

            @Override
            public void onError(ErrorInfo errorInfo, String method) {
                super.onError(errorInfo, method);
                // Retryable errors go through notifyFail. Server, unknown-server and parse errors
                // show the avatar-failure toast and end the task. A repeat error ends it quietly.
                if (errorInfo.isRetryable()) {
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
                ToastUtil.show("您的头像上传失败");
                notifyEnd();
            }
        });
    }

    @Override
    protected void execute(int curStep) {
        // Uploads only when images exist and no Attachments value is present yet. Otherwise it
        // submits right away.
        if (images != null && !images.isEmpty() && !requestParams.containsKey("Attachments"))
            uploadHead();
        else submitHead();
    }
}
