package com.tormerex.cloud.net;

import android.graphics.Bitmap;
import android.view.View;

import com.tormerex.cloud.util.LogManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ImageBatchLoader {
    /**
     * Counts down only in onLoadingComplete.
     */
    int pendingCount = 0;
    private List<String> imageUrls;
    private ImagesLoadedCallback callback;
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    // 图片加载完成后的回调接口
    public interface ImagesLoadedCallback {
        void onAllLoaded();
    }

    public ImageBatchLoader(List<String> imageUrls, ImagesLoadedCallback callback) {
        this.imageUrls = imageUrls;
        this.callback = callback;
        // An empty list starts at zero and loadImages starts nothing, so onAllLoaded is never
        // called.
        this.pendingCount = imageUrls.size(); // 图片总数，用于追踪是否全部加载完成
    }

    public void loadImages() {
        for (String url : imageUrls) {
            ImageLoader.getInstance().loadImage(url, displayOptions, loadingListener);
        }
    }

    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // 加载完成后的处理
            pendingCount--;
            LogManager.info("----------------------" + ImageLoader.getInstance().getDiskCache().get(imageUri).exists());
            // Fires once, when a completed load brings the count to zero. Failed or cancelled
            // loads leave the count above zero.
            if (pendingCount == 0) {
                // 所有图片已加载完成，执行回调
                callback.onAllLoaded();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

}
