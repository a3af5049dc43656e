package com.tormerex.cloud.module.wallet.task;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.wallet.WalletTaskType;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Background task that creates a reward or punishment (MyWallet/CreateRewardAndPunish). Local
 * images in "images" are uploaded first; every other value is sent as it was given.
 */
public class AddRewardOrPunishEvent extends BackgroundTask {

    private List<SelectImage> images;
    private RequestParams params = new RequestParams(App.sessionParams);

    public AddRewardOrPunishEvent(String taskType, Map<String, String> values) {
        super(WalletTaskType.WALLET.name(), taskType, values);
        images = JsonUtils.toArray(values.get("images"), SelectImage.class);
        if (images == null)
            images = new ArrayList<>();
        checkImage(images);
        for (String key : values.keySet()) {
            if (!"images".equals(key) && !"uploadedImages".equals(key))
                copy(values, params, key);
        }
        // an earlier run already uploaded the images
        if (values.containsKey("uploadedImages"))
            params.put("images", values.get("uploadedImages"));
    }

    @Override
    protected void execute(int level) {
        List<SelectImage> local = new ArrayList<>();
        for (SelectImage image : images) {
            if (image.type != SelectImage.Type.SERVER)
                local.add(image);
        }
        if (params.containsKey("images") || local.isEmpty()) {
            if (!params.containsKey("images"))
                putImages(null);
            create();
            return;
        }
        ImageUploader.upload(UploadModule.Wallet, local, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
            @Override
            public void onResult(Map<String, Image> imageMap, List<Image> uploadList, List<String> failList, List<String> removeList) {
                if (failList.size() > 0) {
                    notifyFail();
                } else {
                    putImages(imageMap);
                    FileUtils.addTempFiles(imageMap.keySet());
                    create();
                }
            }

            @Override
            public void onProgress(int progress, int total) {
            }
        });
    }

    /** Image JSON in the order picked: uploaded images by their result, server images as they are. */
    private void putImages(Map<String, Image> imageMap) {
        List<Image> list = new ArrayList<>();
        for (SelectImage i : images) {
            if (imageMap != null && imageMap.containsKey(i.path))
                list.add(imageMap.get(i.path));
            else if (i.type == SelectImage.Type.SERVER)
                list.add(i.shortServerImage());
        }
        String json = JsonUtils.toJson(list);
        params.put("images", json);
        putValue("uploadedImages", json);
    }

    private void create() {
        HttpUtil.requestWithTypeAndLevel("MyWallet/CreateRewardAndPunish", params, getTimeStamp(), "2", new HttpResultHandler(false, false) {
            @Override
            public void onError(ErrorInfo error, String message) {
                super.onError(error, message);
                if (error.isRetryable()) {
                    notifyFail();
                } else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
                    notifyEnd();
                } else {
                    ToastUtil.show("奖罚单发送失败");
                    notifyEnd();
                }
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show("奖罚单已发送");
                notifyEnd();
            }

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }
        });
    }
}
