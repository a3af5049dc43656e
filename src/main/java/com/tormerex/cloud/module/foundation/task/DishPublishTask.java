/*
 * Publishes one dish as a background task. The constructor parses the Dish JSON from the task
 * values and sorts its image URLs into server images and local files. execute then either uploads
 * the local files or goes straight to the request. After a fully successful upload, fillDishImages
 * writes the final attachment list into a one-element "Dishs" array, and submitDish posts it to
 * mCloudDiskByTenant/EditDish. Once a "Dishs" value is in the request, whether built here or
 * copied in by the constructor, execute skips all image work.
 */
package com.tormerex.cloud.module.foundation.task;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.foundation.Dish4Update;
import com.tormerex.cloud.bean.foundation.DishMain;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 菜品发布
 */
public class DishPublishTask extends BackgroundTask {

    /**
     * Every image of the dish in ImgUrls order; fillDishImages walks this list, so the attachment
     * order follows the original URL order.
     */
    private List<SelectImage> selectedImages = new ArrayList<>();//全部图片
    /**
     * Only the entries of selectedImages whose type is not SERVER; these are the ones handed to
     * ImageUploader.
     */
    private List<SelectImage> localImages = new ArrayList<>();
    private RequestParams params = new RequestParams(App.sessionParams);
    /**
     * True whenever the values contain an "isChange" key, whatever its value, so
     * {"isChange":"false"} still gives true; it is only forwarded in the success broadcast.
     */
    private boolean isChange;
    private Dish4Update dish;


    public DishPublishTask(String taskId, Map<String, String> params) {
        super(FoundationTaskType.MAGAZINES.name(), taskId, params);
        this.isChange = params.containsKey("isChange");
        dish = JsonUtils.toObject(params.get("Dish"), Dish4Update.class);
        // Without a parsable dish the task removes itself and returns early, leaving both image
        // lists empty and the request without "Dishs".
        if (dish == null) {
            BackgroundTaskManager.removeTask(this);
            return;
        }
        for (int i = 0; i < dish.ImgUrls.size(); i++) {
            SelectImage selectImage;
            // A value beginning with "http" is wrapped as an already uploaded Image, and anything
            // else is treated as a picked local path; only entries whose resulting type is not
            // SERVER join localImages.
            if (dish.ImgUrls.get(i).startsWith("http")) {
                selectImage = new SelectImage(new Image(dish.ImgUrls.get(i), dish.ImgUrls.get(i)));
            } else {
                selectImage = new SelectImage(dish.ImgUrls.get(i), SelectImage.Type.PICK);
            }
            selectedImages.add(selectImage);
            if (selectImage.type != SelectImage.Type.SERVER)
                localImages.add(selectImage);
        }
        checkImage(selectedImages);
        // Carries over a previously built "Dishs" array; when one is present, execute skips every
        // image step and submits directly.
        copy(params, this.params, "Dishs");
    }


    private void uploadLocalImages() {
        //上传图片
        ImageUploader.upload(UploadModule.Magazines, localImages, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
            @Override
            public void onProgress(int progress, int max) {
                LogManager.debug("OSSImageUploader --onProgress " + progress + " " + max);
            }

            @Override
            public void onResult(Map<String, Image> map, List<Image> list, List<String> failedImages, List<String> unexistImages) {
                // Only failedImages decides the outcome: a single failure fails the whole task, so
                // no dish is submitted with a partial image set.
                if (failedImages.size() > 0) {//上传失败了
                    notifyFail();
                } else {//上传完毕后（只在全部上传成功的情况下）
                    fillDishImages(map, selectedImages);
                    // Local files are handed to FileUtils as temp files only after every upload
                    // succeeded, and only then is the dish submitted.
                    FileUtils.addTempFiles(map.keySet());
                    submitDish();
                }
            }
        });
    }

    private void fillDishImages(Map<String, Image> uploadImages, List<SelectImage> selectImages) {
        // With an empty list nothing is written, and "Dishs" stays unset in both the request and
        // the task values.
        if (selectImages.size() > 0) {//有图片时重新生成附件
            List<Dish4Update.Url4Dish> urls = new ArrayList<>();
            for (SelectImage image : selectImages) {
                // An image whose path is a key of the upload map gets its uploaded Url, a SERVER
                // image keeps its short server Url, and any other image is left out; e.g. [server
                // A, local B uploaded as B2] gives attachments [A, B2].
                if (uploadImages != null && uploadImages.containsKey(image.path))//如果新增图片已经上传完毕
                    urls.add(new Dish4Update.Url4Dish(uploadImages.get(image.path).Url));
                else if (image.type == SelectImage.Type.SERVER)//原来就是服务器上的图片
                    urls.add(new Dish4Update.Url4Dish(image.shortServerImage().Url));
            }
            // Attachments holds the URL list as a JSON string; the dish is then wrapped in a
            // one-element array because the request field "Dishs" is a list.
            dish.Attachments = JsonUtils.toJson(urls);
            List<Dish4Update> dishs = new ArrayList<>();
            dishs.add(dish);
            String json = JsonUtils.toJson(dishs);
            // Stored both as the request parameter and through putValue, under the same key the
            // constructor copies from.
            params.put("Dishs", json);
            putValue("Dishs", json);
        }
    }

    private void submitDish() {
        // Sent with the task's timestamp and level "2".
        HttpUtil.requestWithTypeAndLevel("mCloudDiskByTenant/EditDish", params, this.getTimeStamp(), "2", new HttpResultHandler(false, false) {
            private void showFailure() {
                ToastUtil.show("\u60a8\u7684\u83dc\u54c1\u63a8\u8350\u53d1\u5e03\u5931\u8d25");
                notifyEnd();
            }

            @Override
            public void onError(ErrorInfo error, String message) {
                super.onError(error, message);
                // Retryable errors fail the task so it can run again. Server, unknown-server and
                // parse errors show a toast and end it. A repeat error ends it without a toast but
                // still puts classId into the broadcast.
                if (error.isRetryable()) {
                    notifyFail();
                } else if (error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || error.getErrorType() == ErrorType.SERVER_ERROR || error.getErrorType() == ErrorType.PARSE_ERROR) {
                    showFailure();
                } else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
                    getBroadcastIntent().putExtra("classId", getValue("classId"));
                    notifyEnd();
                }
            }

            @Override
            protected void handStart() {

            }

            @Override
            protected void handFinish() {

            }

            @Override
            public void onSuccess(String t) {
                ToastUtil.show("\u60a8\u7684\u83dc\u54c1\u63a8\u8350\u5df2\u53d1\u5e03\u6210\u529f");
                getBroadcastIntent().putExtra("classId", getValue("classId"));
                // The response body is parsed as a list of DishMain.Dish and sent as "newList",
                // together with classId and isChange, in the task's broadcast intent.
                ArrayList<DishMain.Dish> arrayList = JsonUtils.toArray(t, DishMain.Dish.class);
                getBroadcastIntent().putParcelableArrayListExtra("newList", arrayList);
                getBroadcastIntent().putExtra("isChange", isChange);
                notifyEnd();
            }
        });
    }

    @Override
    protected void execute(int action) {
        // A present "Dishs" value means the images were already resolved, so only the request is
        // repeated. Otherwise local images start an upload that submits from its callback,
        // server-only images are resolved at once, and a dish without images is sent as is. The
        // action argument is not used.
        if (!params.containsKey("Dishs")) {
            if (selectedImages != null && !selectedImages.isEmpty()) {
                if (localImages.size() != 0) {
                    uploadLocalImages();
                    return;
                } else {
                    fillDishImages(null, selectedImages);
                }
            } else {// 如果没有图片
                List<Dish4Update> dishs = new ArrayList<>();
                dishs.add(dish);
                String json = JsonUtils.toJson(dishs);
                params.put("Dishs", json);
                putValue("Dishs", json);
            }
        }
        submitDish();
    }

}
