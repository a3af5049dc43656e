/*
 * Submits a new approval form as a background task, uploading any new images before the form
 * itself is sent. The constructor turns the task's string parameters into request params, list
 * attachments and multi-image form fields, and keeps only the not-yet-uploaded multi-image entries
 * for upload. execute either submits at once or starts one or both uploads. Each upload callback
 * rewrites part of params, sets its own finish flag and calls submitIfReady, which sends the
 * request only when both flags are true. A failed upload or a retryable server error ends in
 * notifyFail, and a non-retryable error ends in notifyEnd.
 */
package com.tormerex.cloud.module.approval.create;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.approval.ContentParam;
import com.tormerex.cloud.module.approval.constant.TaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 创建审批提交任务
 *  1、表单内涵图片附件时先上传图片
 *  2、若有图片尚未上传完成则暂不提交，待全部上传完再提交
 *  3、最后提交表单内容
 * </pre>
 */
public class CreateApprovalTask extends BackgroundTask {

    /**
     * Starts from the session params. The copied form fields and the upload results are written
     * here, and the whole object is the request body.
     */
    private RequestParams params;
    /**
     * Images already attached, parsed from "hasList". Null is treated everywhere as no existing
     * images.
     */
    private List<Image> existingImages;
    private List<SelectImage> images;//表单内上传图片
    private List<ContentParam> contentParams;//表单内容
    private List<ContentParam> multiImgParams;//多图表单
    /**
     * Holds only multi-image entries whose type is not SERVER, that is, the ones that still need
     * uploading.
     */
    private List<SelectImage> multiImages = new ArrayList<>();//多图

    /**
     * True when some multi-image field already holds a server image. submitIfReady uses it to fill
     * content when no multi-image upload will run.
     */
    private boolean hasServerMultiImage = false;
    /**
     * Guards fillContentParams so multiImgParams is appended to contentParams at most once.
     */
    private boolean contentParamsFilled = false;
    //处理进度
    private boolean imagesUploadFinish = false;
    private boolean multiImgUploadFinish = false;

    public CreateApprovalTask(String taskId, Map<String, String> parameters) {
        super(TaskType.ADDAPPROVAL.name(), taskId, parameters);
        Map<String, String> sessionParams = App.getInstance().sessionParams;
        params = new RequestParams(sessionParams);

        existingImages = JsonUtils.toArray(parameters.get("hasList"), Image.class);

        //列表图片附件
        if (parameters.containsKey("images")) {
            images = JsonUtils.toArray(parameters.get("images"), SelectImage.class);
            checkImage(images);
        }
        //表单内容
        contentParams = JsonUtils.toArray(parameters.get("content"), ContentParam.class);
        // A null parse result becomes an empty list, so the later addAll and toJson still have a
        // list to work on.
        if (contentParams == null) {
            contentParams = new ArrayList<>();
        }
        LogManager.warn("DBG2 原参数 contentParam=" + JsonUtils.toDebugJson(contentParams));
        //多图组件参数
        if (parameters.containsKey("contentParamListMultiImg")) {
            multiImgParams = JsonUtils.toArray(parameters.get("contentParamListMultiImg"), ContentParam.class);
            List<SelectImage> mImgs;
            for (ContentParam param : multiImgParams) {
                mImgs = JsonUtils.toArray(param.value, SelectImage.class);
                if (mImgs != null) {
                    for (SelectImage sImg : mImgs) {
                        // Example: a field listing one local photo and one SERVER photo puts the
                        // local one into multiImages and sets hasServerMultiImage.
                        if (sImg.type != SelectImage.Type.SERVER) {
                            multiImages.add(sImg);
                        } else {
                            hasServerMultiImage = true;
                        }
                    }
                }
            }
            checkImage(multiImages);
        }

        //copy参数
        copy(parameters, params, "templateId");
        copy(parameters, params, "attachmentFileIds");
        copy(parameters, params, "imageAttachmentFiles");
        copy(parameters, params, "nextUserId");
        copy(parameters, params, "content");
        copy(parameters, params, "name");
        copy(parameters, params, "creatorId");
        copy(parameters, params, "copyUserIds");

        // A flag starts true when there is nothing of that kind to upload, so submitIfReady does
        // not wait for an upload that never starts.
        imagesUploadFinish = images == null || images.isEmpty();
        multiImgUploadFinish = multiImages == null || multiImages.size() <=0 ;
    }

    @Override
    protected void execute(int taskPointerIndex) {

        //有待上传的图片
        if ((images != null && !images.isEmpty()) || multiImages.size() > 0) {

            //列表图片附件
            if (images != null && !images.isEmpty()) {
                uploadAttachments();
            } else if (!params.has("imageAttachmentFiles") && existingImages != null && existingImages.size() > 0) {
                params.put("imageAttachmentFiles", JsonUtils.toJson(existingImages));
            }

            //表单多图
            if (multiImages != null && multiImages.size() > 0) {
                uploadMultiImages();
            }

        }else{
            //无新图时使用已有图片作为附件参数
            if (!params.has("imageAttachmentFiles")) {
                if (existingImages != null && existingImages.size() > 0) {
                    String imageAttachmentFiles = JsonUtils.toJson(existingImages);
                    params.put("imageAttachmentFiles", imageAttachmentFiles);
                }
            }
            submitIfReady();
        }

    }

    /**
     * <pre>
     * 上传多图
     * </pre>
     */
    private void uploadMultiImages() {
        LogManager.warn("DBG2 上传多图");
        ImageUploader.upload(UploadModule.Approval, multiImages, true, Bitmap.CompressFormat.JPEG, new ImageUploader.UploadListener() {
            @Override
            public void onResult(Map<String, Image> success, List<Image> successList, List<String> error, List<String> failList) {
                // Any error fails the task before multiImgUploadFinish is set, so no submission
                // happens.
                if (error.size() > 0) {
                    notifyFail();
                } else {
                    // Replaces each multi-image field's value with uploaded URLs and server file
                    // names, then rebuilds the "content" param.
                    fillContentParams(success);
                    LogManager.warn("DBG2 现参数 contentParam=" + JsonUtils.toDebugJson(contentParams));
                    FileUtils.addTempFiles(success.keySet());
                    multiImgUploadFinish = true;
                    submitIfReady();
                }
            }

            @Override
            public void onProgress(int send, int total) {
                LogManager.debug("OSSImageUploader --onProgress " + send + " " + total);
            }
        });
    }


    /**
     * <pre>
     * 填充最新的多图参数
     * </pre>
     *
     * @param success 本地路径到已上传图片的映射，可为null
     */
    private void fillContentParams(Map<String, Image> success) {
        if (contentParamsFilled) {
            return;
        }
        String serverImages;
        List<SelectImage> mImgs;
        // Rebuilds each field's value as a comma-separated string. New images become their
        // uploaded Url, and server images become their bare file name.
        for (ContentParam param : multiImgParams) {
            serverImages = "";
            mImgs = JsonUtils.toArray(param.value, SelectImage.class);
            if (mImgs != null) {
                for (SelectImage sImg : mImgs) {
                    String imgPath = sImg.path;
                    if (sImg.type != SelectImage.Type.SERVER) {
                        //从未上传过的
                        if (success != null && success.containsKey(imgPath)) {
                            Image img = success.get(imgPath);
                            // The isEmpty check only decides between the first entry and a
                            // comma-joined one.
                            if (TextUtils.isEmpty(serverImages) || "".equals(serverImages))
                                serverImages = img.Url;
                            else {
                                serverImages = serverImages + "," + img.Url;
                            }
                        }

                    } else {
                        //已上传过
                        String suffix = "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100";
                        // Strips the resize query and keeps the last path segment. Example:
                        // "a/b/c.jpg" followed by the suffix becomes "c.jpg".
                        imgPath = imgPath.replace(suffix, "");
                        imgPath = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                        if (TextUtils.isEmpty(serverImages) || "".equals(serverImages))
                            serverImages = imgPath;
                        else
                            serverImages = serverImages + "," + imgPath;
                    }
                }
            }
            param.value = serverImages;
        }
        // This appends, so it runs only once per task.
        contentParams.addAll(multiImgParams);
        // The resulting JSON holds the original content fields followed by the rewritten
        // multi-image fields, and replaces the copied "content".
        String content = JsonUtils.toJson(contentParams);
        params.put("content", content);
        contentParamsFilled = true;
    }

    /**
     * <pre>
     * 上传附件
     * </pre>
     */
    private void uploadAttachments() {
        LogManager.warn("DBG2 上传附件");
        ImageUploader.upload(UploadModule.Approval, images, true, Bitmap.CompressFormat.JPEG, new ImageUploader.UploadListener() {
            @Override
            public void onResult(Map<String, Image> success, List<Image> successList, List<String> error, List<String> failList) {
                if (error.size() > 0) {
                    notifyFail();
                } else {
                    // The newly uploaded images come first and the existing attachments after
                    // them, all in one imageAttachmentFiles array.
                    if (existingImages != null && existingImages.size() > 0)
                        successList.addAll(existingImages);
                    String imageAttachmentFiles = JsonUtils.toJson(successList);
                    params.put("imageAttachmentFiles", imageAttachmentFiles);
                    //更新参数到任务
                    putValue("imageAttachmentFiles", imageAttachmentFiles);
                    FileUtils.addTempFiles(success.keySet());

                    imagesUploadFinish = true;
                    submitIfReady();
                }
            }

            @Override
            public void onProgress(int send, int total) {
                LogManager.debug("OSSImageUploader --onProgress " + send + " " + total);
            }
        });

    }

    /**
     * 最终提交
     */
    private void submitIfReady() {
        LogManager.warn("imagesUploadFinish="+imagesUploadFinish+"  ,multiImgUploadFinish="+multiImgUploadFinish);
        // Whichever upload callback finishes first finds the other flag still false and returns
        // without sending.
        if(imagesUploadFinish&&multiImgUploadFinish){
            //没有更新多图content参数
            if(hasServerMultiImage&&multiImages.size()<=0){
                fillContentParams(null);
            }
            final String url = "mApproval/CreateApproval";
            HttpResultHandler handler = new HttpResultHandler(false, false) {
                @Override
                protected void handStart() {
                }

                @Override
                public void onSuccess(String data) {
                    ToastUtil.show("您的审批已成功提交");
                    notifyEnd();
                }

                @Override
                protected void handFinish() {
                }

                @Override
                public void onError(ErrorInfo error, String strResult) {
                    super.onError(error, strResult);
                    // Retryable errors fail the task through notifyFail. Other errors show the
                    // server's message and finish the task with notifyEnd, the same as success.
                    if (error.isRetryable()) {
                        notifyFail();
                    } else {
                        ToastUtil.show(strResult);
                        notifyEnd();
                    }

                }
            };
            HttpUtil.requestWithTypeAndLevel(url, params, getTimeStamp(), "2", handler);
        }
    }

}
