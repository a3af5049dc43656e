/*
 * Builds and sends a medal-task record as a background job that can be retried. The constructor
 * reads the task's string params, turning the voice and image JSON into objects and copying the
 * plain text fields into a request built from the session params. execute uploads a pending local
 * voice file and image list, and each upload callback writes the uploaded JSON into the request
 * and calls checkPublish. checkPublish posts to "Honor/HandleUserTasks" only once every non-empty
 * part is in the request, and the HTTP outcome ends the task with notifyEnd or notifyFail.
 */
package com.tormerex.cloud.module.medalTask.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.module.medalTask.enums.MissionMedalTaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.FileUploader;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishRecordTask extends BackgroundTask {
    private String content;
    private ArrayList<SelectImage> image;
    /**
     * requestParams holds what is actually sent, and its "voice" and "image" keys double as the
     * record of which uploads have already succeeded.
     */
    private RequestParams requestParams;
    private String state;
    private String targetTenantId;
    private String targetUserId;
    private String tasks;
    private String taskType;
    private Sound voice;

    public PublishRecordTask(String key, Map<String, String> params) {
        super(MissionMedalTaskType.PublishRecordTask.name(), key, params);
        this.requestParams = new RequestParams(App.sessionParams);
        this.tasks = params.get("tasks");
        this.state = params.get("state");
        this.taskType = params.get("taskType");
        this.content = params.get("content");
        this.targetUserId = params.get("targetUserId");
        this.targetTenantId = params.get("targetTenantId");
        if (params.containsKey("voice") && params.get("voice") != null) {
            // The voice may be stored either as a JSON array or as a single object
            if (params.get("voice").contains("[") && params.get("voice").contains("]")) {
                // Only the first element of an array is kept, so "[{...},{...}]" yields the first
                // Sound alone.
                this.voice = JsonUtils.toArray(params.get("voice"), Sound.class).get(0);
            } else {
                this.voice = JsonUtils.toObject(params.get("voice"), Sound.class);
            }
            // A voice whose Url fails checkFile is dropped, so the task then behaves as if no
            // voice was given.
            if (this.voice != null && !checkFile(this.voice.Url)) {
                this.voice = null;
            }
        }
        // An "image" key whose JSON gives an empty list counts as no images in every later isEmpty
        // check.
        if (params.containsKey("image")) {
            this.image = JsonUtils.toArray(params.get("image"), SelectImage.class);
        }
        // Only these six keys are copied here; voice and image enter the request only after their
        // upload succeeds.
        copy(params, requestParams, "tasks");
        copy(params, requestParams, "state");
        copy(params, requestParams, "taskType");
        copy(params, requestParams, "content");
        copy(params, requestParams, "targetUserId");
        copy(params, requestParams, "targetTenantId");
    }

    /**
     * With voice and image both uploading, the first callback to finish gets false because the
     * other key is still missing, and the second callback publishes.
     */
    private boolean checkPublish() {
        if (TextUtils.isEmpty(this.content)) {
            if ((this.image == null || this.image.size() <= 0) && this.voice == null) {
                return false;
            }
        }
        // A non-empty content must already be in the request as its "content" key.
        if (!TextUtils.isEmpty(this.content) && !this.requestParams.has("content")) {
            return false;
        }
        if (this.voice != null && !this.requestParams.has("voice")) {
            return false;
        }
        if (this.image != null && !this.image.isEmpty() && !this.requestParams.has("image")) {
            return false;
        }
        publish();
        return true;
    }

    private void publish() {
        DebugLog.print("PublishRecordTask", "requestParams=" + JsonUtils.toJson(this.requestParams));
        HttpUtil.request("Honor/HandleUserTasks", this.requestParams, new HttpResultHandler(false, false) {
            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors call notifyFail, server, unknown-server and parse errors show a
                // toast and end the task, and REPEAT_ERROR ends it without a message; any other
                // type gets only super.onError and neither end call.
                if (error.isRetryable()) {
                    PublishRecordTask.this.notifyFail();
                } else if (error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || error.getErrorType() == ErrorType.SERVER_ERROR || error.getErrorType() == ErrorType.PARSE_ERROR) {
                    onError();
                } else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
                    PublishRecordTask.this.notifyEnd();
                }
            }

            private void onError() {
                ToastUtil.show("任务记录发送失败！");
                PublishRecordTask.this.notifyEnd();
            }

            @Override
            public void onSuccess(String result) {
                DebugLog.print("PublishRecordTask", "result=" + result);
                // Success ends the task; the result text is only logged.
                PublishRecordTask.this.notifyEnd();
            }
        });
    }

    /**
     * The retry count is not read here; because uploaded parts stay in requestParams, a repeated
     * call skips uploads that already succeeded.
     */
    @Override
    protected void execute(int retry) {
        // Nothing left to upload: publish right away
        if (this.voice == null || this.requestParams.has("voice")) {
            if (this.image == null || this.image.isEmpty() || this.requestParams.has("image")) {
                publish();
                return;
            }
        }
        // When both voice and image are pending, both uploads start here and neither waits for the
        // other.
        if (this.voice != null && !this.requestParams.has("voice")) {
            uploadFile();
        }
        if (this.image != null && !this.image.isEmpty() && !this.requestParams.has("image")) {
            uploadImage();
        }
    }

    private void uploadFile() {
        List<String> paths = new ArrayList<>();
        if (this.voice != null) {
            paths.add(this.voice.Url);
        }
        if (paths.size() > 0) {
            FileUploader.upload(UploadModule.MissionMedal, paths, new FileUploader.UploadListener() {
                @Override
                public void onProgress(int current, int total) {
                }

                @Override
                public void onResult(Map<String, String> records, List<String> uploaded, List<String> errors) {
                    // The task fails only when nothing uploaded and something errored; a partial
                    // result goes on.
                    if (records.size() == 0 && errors.size() > 0) {
                        PublishRecordTask.this.notifyFail();
                        return;
                    }
                    // records maps each local path to its uploaded value, so the voice Url is
                    // swapped for the uploaded one and sent as a one-element JSON array, the array
                    // form the constructor also accepts.
                    if (PublishRecordTask.this.voice != null && records.containsKey(PublishRecordTask.this.voice.Url)) {
                        PublishRecordTask.this.voice.Url = records.get(PublishRecordTask.this.voice.Url);
                        List<Sound> voices = new ArrayList<>();
                        voices.add(PublishRecordTask.this.voice);
                        String json = JsonUtils.toJson(voices);
                        PublishRecordTask.this.requestParams.put("voice", json);
                        PublishRecordTask.this.putValue("voice", json);
                    }
                    // The local paths that were uploaded are handed to FileUtils.addTempFiles.
                    FileUtils.addTempFiles(records.keySet());
                    // If the voice path is missing from records, "voice" stays unset and
                    // checkPublish returns false.
                    PublishRecordTask.this.checkPublish();
                }
            });
        }
    }

    private void uploadImage() {
        ImageUploader.upload(UploadModule.MissionMedal, this.image, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onResult(Map<String, Image> records, List<Image> images, List<String> errors, List<String> notExist) {
                // A single failed image fails the whole task, unlike the voice upload, which goes
                // on after partial errors.
                if (errors.size() > 0) {
                    PublishRecordTask.this.notifyFail();
                    return;
                }
                // The uploaded Image list, not the original SelectImage list, is what gets
                // serialized into "image".
                String json = JsonUtils.toJson(images);
                PublishRecordTask.this.requestParams.put("image", json);
                PublishRecordTask.this.putValue("image", json);
                FileUtils.addTempFiles(records.keySet());
                PublishRecordTask.this.checkPublish();
            }
        });
    }
}
