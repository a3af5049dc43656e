/*
 * Background task that sends an approval action or a comment (type "9", judging by the toasts) to
 * "mApproval/DoApproval". The constructor copies selected keys from the base map into a
 * RequestParams, parses any image list and, unless the type is "9", stores a flag under
 * approvalId. On execute it uploads images first when needed and then submits. The response
 * decides whether the task ends, fails for a retry, or ends with an error toast. For non-"9"
 * types, every ending path stores false under the same approvalId key.
 */
package com.tormerex.cloud.module.approval.create;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.module.approval.constant.TaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

public class ApprovalSubmitRequest extends BackgroundTask {
    /**
     * Only set when the base map has an "images" entry, and it stays null otherwise.
     */
    private List<SelectImage> images;
    private String approvalId;
    private String approvalType;
    /**
     * Starts from the session parameters and then receives only the keys copied from the base map,
     * plus the uploaded image JSON.
     */
    private RequestParams request;

    public ApprovalSubmitRequest(String params, Map<String, String> base) {
        super(TaskType.ADDAPPROVALCOMMENT.name(), params, base);
        request = new RequestParams(App.getInstance().sessionParams);
        approvalType = base.get("type");
        if (base.containsKey("images")) {
            images = JsonUtils.toArray(base.get("images"), SelectImage.class);
            checkImage(images);
        }
        copy(base, request, "approvalId");
        copy(base, request, "type");
        copy(base, request, "attachmentFileIds");
        copy(base, request, "imageAttachmentFiles");
        copy(base, request, "content");
        copy(base, request, "nextUserId");
        copy(base, request, "nextUserName");
        copy(base, request, "extraApprovers");
        approvalId = base.get("approvalId");
        // This stores true under approvalId. The ending paths in submit later store false under
        // the same key.
        if (!TextUtils.equals(base.get("type"), "9")) {
            //记录审批唯一标识已提交
            BaseApplication.getInstance().putBoolean(true, approvalId, true);
        }
    }

    @Override
    protected void execute(int timeStamp) {
        // The upload is skipped when the request already has imageAttachmentFiles, whether copied
        // from the base map or set by an earlier upload, so a retried task does not upload the
        // images again.
        if (images != null && !images.isEmpty() && !request.hasKey("imageAttachmentFiles")) {
            uploadImages();
        } else {
            submit();
        }
    }

    private void uploadImages() {
        ImageUploader.upload(UploadModule.Approval, images, true, Bitmap.CompressFormat.JPEG, new ImageUploader.UploadListener() {


            @Override
            public void onResult(Map<String, Image> imagesMap, List<Image> successImages, List<String> failedImages, List<String> nonexistentImages) {
                // A single failed image fails the whole task without submitting. Nonexistent
                // images are not checked here.
                if (failedImages.size() > 0) {
                    notifyFail();
                } else {
                    String imageAttachmentFiles = JsonUtils.toJson(successImages);
                    request.put("imageAttachmentFiles", imageAttachmentFiles);
                    // The uploaded list goes into the request and is also stored on the task with
                    // putValue, alongside the request copy.
                    putValue("imageAttachmentFiles", imageAttachmentFiles);
                    //记录提交的临时文件
                    FileUtils.addTempFiles(imagesMap.keySet());
                    submit();
                }
            }


            @Override
            public void onProgress(int progress, int total) {

            }
        });
    }

    private void submit() {
        // The task's timestamp is passed with the request. The handler is built with both flags
        // false.
        HttpUtil.requestWithTypeAndLevel("mApproval/DoApproval", request, getTimeStamp(), "2", new HttpResultHandler(false, false) {

            @Override
            public void onSuccess(String data) {
                if (TextUtils.equals(approvalType, "9")) {
                    ToastUtil.show("您的评论操作成功");
                } else {
                    ToastUtil.show("您的审批操作成功");
                    //记录审批唯一标识操作已完成
                    BaseApplication.getInstance().putBoolean(true, approvalId, false);
                }
                notifyEnd();
            }

            @Override
            public void onError(ErrorInfo errorInfo, String message) {
                super.onError(errorInfo, message);
                // Retryable errors are checked first and hand the task back through notifyFail.
                if (errorInfo.isRetryable()) {
                    notifyFail();
                } else if (errorInfo.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || errorInfo.getErrorType() == ErrorType.SERVER_ERROR || errorInfo.getErrorType() == ErrorType.PARSE_ERROR) {
                    showServerMessage(message);
                } else if (errorInfo.getErrorType() == ErrorType.REPEAT_ERROR) {
                    if (TextUtils.equals(approvalType, "9")) {
                        ToastUtil.show(TextUtils.isEmpty(message) ? "您的评论操作成功" : message);
                    } else {
                        ToastUtil.show(TextUtils.isEmpty(message) ? "您的审批操作成功" : message);
                        //记录审批唯一标识操作已完成
                        BaseApplication.getInstance().putBoolean(true, approvalId, false);
                    }
                    notifyEnd();
                }
            }

            // A server or parse failure still ends the task rather than failing it, so it is not
            // retried. For non-"9" types it also stores false under approvalId.
            private void showServerMessage(String message) {
                if (TextUtils.equals(approvalType, "9")) {
                    ToastUtil.show(TextUtils.isEmpty(message) ? "您的评论操作失败" : message);
                } else {
                    ToastUtil.show(TextUtils.isEmpty(message) ? "您的审批操作失败" : message);
                    //记录审批唯一标识操作已完成
                    BaseApplication.getInstance().putBoolean(true, approvalId, false);
                }
                notifyEnd();
            }
        });
    }
}
