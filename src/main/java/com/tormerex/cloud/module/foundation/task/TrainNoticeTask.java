/*
 * Creates a training notice as a background task. The constructor copies the notice fields into
 * the request and reads the optional "pics" list. execute uploads the pictures while they are
 * still local, and submitNotice posts everything to TrainNotice/CreateTrainingNotice. After a
 * fully successful upload, the uploaded Image list replaces "pics" in both the request and the
 * task values, so a rerun goes straight to the request.
 */
package com.tormerex.cloud.module.foundation.task;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.foundation.FoundationTaskType;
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

public class TrainNoticeTask extends BackgroundTask {

    /**
     * Pictures parsed from "pics"; null when the key is absent.
     */
    private List<SelectImage> images;
    private RequestParams params = new RequestParams(App.sessionParams);

    /**
     * 构造器
     */
    public TrainNoticeTask(String taskId, Map<String, String> param) {
        super(FoundationTaskType.TRAIN.name(), taskId, param);
        if (param.containsKey("pics")) {
            images = JsonUtils.toArray(param.get("pics"), SelectImage.class);
            // Uploaded pics are stored as Image JSON, which has no local path: they go back into the
            // request, so the upload is not repeated.
            if (images != null && !images.isEmpty() && images.get(0).path == null)
                copy(param, this.params, "pics");
            checkImage(images);
        }
        // These eleven fields are copied unconditionally; their contents are not checked here.
        copy(param, this.params, "title");
        copy(param, this.params, "beginTime");
        copy(param, this.params, "endTime");
        copy(param, this.params, "signEndTime");
        copy(param, this.params, "note");
        copy(param, this.params, "files");
        copy(param, this.params, "roleIds");
        copy(param, this.params, "orgIds");
        copy(param, this.params, "storeIds");
        copy(param, this.params, "positions");
        copy(param, this.params, "targetUserIds");
    }

    private void uploadPictures() {
        //上传图片
        ImageUploader.upload(UploadModule.TrainNotice, images, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
            @Override
            public void onProgress(int progress, int max) {
                LogManager.debug("OSSImageUploader --onProgress " + progress + " " + max);
            }

            @Override
            public void onResult(Map<String, Image> map, List<Image> list, List<String> failedImages, List<String> unexistImages) {
                if (failedImages.size() > 0) {//上传失败了
                    notifyFail();
                } else {//上传完毕后（只在全部上传成功的情况下）
                    // The uploaded Image list, not the SelectImage list, becomes the "pics" JSON.
                    // This is why a rebuilt task finds a null path in the first element and reuses
                    // the list instead of uploading again.
                    String json = JsonUtils.toJson(list);
                    params.put("pics", json);
                    putValue("pics", json);
                    // Local files become temp files only when no upload failed.
                    FileUtils.addTempFiles(map.keySet());
                    submitNotice();
                }
            }
        });
    }

    private void submitNotice() {
        HttpUtil.requestWithTypeAndLevel("TrainNotice/CreateTrainingNotice", this.params, getTimeStamp(), "2", new HttpResultHandler(false, false) {
            private void showFailure() {
                ToastUtil.show("\u60a8\u7684\u57f9\u8bad\u62a5\u544a\u521b\u5efa\u5931\u8d25");
                notifyEnd();
            }

            @Override
            public void onError(ErrorInfo error, String message) {
                super.onError(error, message);
                // Retryable errors fail the task for another run. Server, unknown-server and parse
                // errors show a toast and end it. A repeat error ends it silently.
                if (error.isRetryable()) {
                    notifyFail();
                } else if (error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || error.getErrorType() == ErrorType.SERVER_ERROR || error.getErrorType() == ErrorType.PARSE_ERROR) {
                    showFailure();
                } else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
                    notifyEnd();
                }
            }

            @Override
            public void onSuccess(String t) {
                ToastUtil.show("\u60a8\u7684\u57f9\u8bad\u62a5\u544a\u5df2\u521b\u5efa\u6210\u529f");
                notifyEnd();
            }
        });
    }

    @Override
    protected void execute(int action) {
        // Uploads only when there are pictures and "pics" is not yet in the request. For example,
        // three local pictures are uploaded first and submitted from the callback, while already
        // uploaded pictures or no pictures at all are submitted at once.
        if (images != null && images.size() != 0 && !params.containsKey("pics"))
            uploadPictures();
        else {//无图片或图片已上传时直接提交
            submitNotice();
        }
    }

}
