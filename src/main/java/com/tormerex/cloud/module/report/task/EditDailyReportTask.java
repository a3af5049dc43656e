/*
 * Submits an edited daily report as a background task. The constructor parses the earlier image
 * list from "imagePaths" and copies the report fields into params. execute either sends an empty
 * image list, or uploads only the images not yet on the server. It then builds the "image" JSON
 * from the upload result plus existing server images and posts MakeDailyReport. Retryable request
 * errors and any failed upload call notifyFail; the other outcomes call notifyEnd. Once "image" is
 * in params, a later execute skips the upload and submits at once.
 */
package com.tormerex.cloud.module.report.task;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.report.ReportTaskType;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EditDailyReportTask extends BackgroundTask {

    /**
     * Built once per task; the copied fields and the "image" value stay here across execute calls.
     */
    private RequestParams params = new RequestParams(App.sessionParams);
    private List<SelectImage> selectedImages;

    public EditDailyReportTask(String type, Map<String, String> values) {
        super(ReportTaskType.EDIT_REPORT.name(), type, values);
        //上次的图片列表
        selectedImages = JsonUtils.toArray(values.get("imagePaths"), SelectImage.class);
        // A null parse result becomes an empty list, so execute takes the no-image branch.
        if (null == selectedImages) {
            selectedImages = new ArrayList<>();
        }

        checkImage(selectedImages);

        copy(values, params, "makeDailyReportData");
        copy(values, params, "makeDailyReportId");
        copy(values, params, "makeDate");
        copy(values, params, "dailyReportTemplateId");
        copy(values, params, "cloudDiskId");
    }

    private void submitReport() {

        HttpUtil.requestWithTypeAndLevel("mDailyReport/MakeDailyReport", params, getTimeStamp(), "2",
                new HttpResultHandler(false, false) {

                    private void showSaveFailed() {
                        ToastUtil.show("您的每日一报填报失败");
                        notifyEnd();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo, String errorMsg) {
                        super.onError(errorInfo, errorMsg);
                        // Retryable errors fail the task. Server and parse errors show a failure
                        // toast before ending. A repeat-submission error and all other errors end
                        // quietly.
                        if (errorInfo.isRetryable()) {
                            notifyFail();
                        } else {
                            if (errorInfo.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || errorInfo.getErrorType() == ErrorType.SERVER_ERROR || errorInfo.getErrorType() == ErrorType.PARSE_ERROR) {
                                showSaveFailed();
                            } else if (errorInfo.getErrorType() == ErrorType.REPEAT_ERROR) {
                                //忽略重复提交
                                notifyEnd();
                            } else {
                                notifyEnd();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        ToastUtil.show("您的每日一报已填报");
                        notifyEnd();
                    }
                });
    }

    private void uploadImages(List<SelectImage> images) {
        ImageUploader.upload(
                UploadModule.Report, images, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {

                    @Override
                    public void onProgress(int progress, int total) {
                    }

                    @Override
                    public void onResult(Map<String, Image> result, List<Image> images, List<String> failImages, List<String> noExistImages) {
                        // One failed upload fails the whole task and nothing is submitted.
                        // Otherwise the JSON is built, the uploaded local paths go to
                        // FileUtils.addTempFiles, and the report is posted.
                        if (failImages.size() > 0) {
                            notifyFail();
                        } else {
                            putImageValue(result, selectedImages, "image");
                            FileUtils.addTempFiles(result.keySet());
                            submitReport();
                        }
                    }
                });
    }

    /**
     * Keeps the order of selectedImages. An entry whose path is in uploadImages uses the uploaded
     * Image; a SERVER entry uses its short server form; any other entry is dropped. The JSON goes
     * into both params and the task values, and only when at least one image is left.
     */
    private void putImageValue(Map<String, Image> uploadImages, List<SelectImage> selectedImages, String name) {
        if (selectedImages.size() > 0) {
            List<Image> imageList = new ArrayList<>();
            for (SelectImage temp : selectedImages) {
                if (uploadImages != null && uploadImages.containsKey(temp.path)) {
                    imageList.add(uploadImages.get(temp.path));
                } else if (temp.type == SelectImage.Type.SERVER) {
                    imageList.add(temp.shortServerImage());
                }
            }
            if (imageList.size() > 0) {
                String imageString = JsonUtils.toJson(imageList);
                params.put(name, imageString);
                putValue(name, imageString);
                LogManager.debug("EditReportTask put " + name + " " + imageString);
            }
        }
    }

    @Override
    protected void execute(int step) {
        if (selectedImages.size() == 0) {
            //上传空的image字段
            params.put("image", "[]");//参数的类型采用的String类型
        } else if (!params.contains("image")) {
            // Copies the selection and removes SERVER entries, leaving only the images that still
            // need uploading.
            List<SelectImage> uploadImages = new ArrayList<>();
            //所有新增的图片
            uploadImages.addAll(selectedImages);
            for (Iterator<SelectImage> iterator = uploadImages.iterator(); iterator.hasNext(); ) {
                SelectImage temp = iterator.next();
                if (temp.type == SelectImage.Type.SERVER)
                    iterator.remove();
            }
            // All images are already on the server, so the JSON is built without an upload result
            // and submitted directly.
            if (uploadImages.size() == 0) {
                putImageValue(null, selectedImages, "image");
                submitReport();
            } else {
                uploadImages(uploadImages);
            }
            LogManager.debug("EditReportTask imagePaths " + selectedImages.size());
            // Returns here because submission already ran above or will run from the upload
            // callback.
            return;
        }
        // Reached when there are no images, or when "image" was already set by an earlier execute.
        submitReport();
    }
}
