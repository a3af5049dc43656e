/*
 * Loads a list of image URLs through Universal Image Loader into its memory and disk caches, and
 * calls back once when every load has ended. The constructor sets the counter to the list size,
 * and loadImages starts one load per URL. The shared listener decrements the counter on each
 * outcome and calls onAllLoaded when it reaches zero.
 */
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
     * Counts down once per finished load, whether completed, failed or cancelled.
     */
    int pendingCount = 0;
    private List<String> imageUrls;
    private ImagesLoadedCallback callback;
    /**
     * RGB_565 stores two bytes per pixel instead of four, halving bitmap memory. EXIF orientation
     * is applied, and results are kept in both the memory and the disk cache.
     */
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
        // An empty list starts at zero; loadImages then reports completion directly.
        this.pendingCount = imageUrls.size(); // 图片总数，用于追踪是否全部加载完成
    }

    public void loadImages() {
        if (imageUrls.isEmpty()) {
            callback.onAllLoaded();
            return;
        }
        for (String url : imageUrls) {
            // All loads share one listener, so the counter only tracks how many loads have ended,
            // not which URLs.
            ImageLoader.getInstance().loadImage(url, displayOptions, loadingListener);
        }
    }

    /**
     * Although declared after loadImages, this field initializer runs before the constructor body,
     * so the listener is set by the time any load starts.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            pendingCount--;
            if (pendingCount == 0) {
                callback.onAllLoaded();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // 加载完成后的处理
            pendingCount--;
            // Logs whether the finished image now has a file in the disk cache.
            LogManager.info("----------------------" + ImageLoader.getInstance().getDiskCache().get(imageUri).exists());
            // Fires once, when the last finished load brings the count to zero. Failed or
            // cancelled loads also count down.
            if (pendingCount == 0) {
                // 所有图片已加载完成，执行回调
                callback.onAllLoaded();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            pendingCount--;
            if (pendingCount == 0) {
                callback.onAllLoaded();
            }
        }
    };

}
