/*
 * Starts or resumes downloads of a URL into a file under the cloud directory through
 * DownloadManager, and forwards progress and state to a DownloadListener. A static map keyed by
 * URL holds the live DownloadCallback for each download. Each callback registers itself when
 * constructed and removes itself on cancel, failure or success. A later download() call for a
 * running URL therefore attaches the new listener instead of starting again. Using the stored
 * DownloadInfo state and whether the file exists, download reports END, starts fresh, restarts
 * after failure or cancel, reattaches, or stops and restarts.
 */
package com.tormerex.cloud.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tormerex.cloud.bean.DownloadInfo;
import com.tormerex.cloud.bean.DownloadState;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.DownloadManager;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.toast.ToastUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadHelper {

    /**
     * 下载状态监听器
     */
    public static interface DownloadListener {
        /**
         * 下载状态改变回调
         */
        void onStateChanged(DownloadState state, File file);

        void onProgress(long current, long total);
    }

    /**
     * 下载回调listener
     */
    private static class DownloadCallback extends RequestCallBack<File> {
        private DownloadListener listener;
        private String url;
        private File file;
        /**
         * The last state and progress are kept so that a listener set later can be replayed them;
         * state stays null until onStart.
         */
        private DownloadState state;
        private long current, total;

        public DownloadCallback(String url, File file, DownloadListener listener) {
            super();
            // 缓存file
            this.file = file;
            this.listener = listener;
            this.url = url;
            LogManager.debug("DownloadCallback " + url);
            // Registering here means a newer callback for the same URL replaces the older one in
            // the map.
            callbacks.put(url, this);
        }

        protected void updateProgress(long current, long total) {
            this.current = current;
            this.total = total;
            if (listener != null)
                listener.onProgress(current, total);
        }

        /**
         * 设置监听器
         */
        public void setListener(DownloadListener listener) {
            // Setting the same listener again does nothing. A different one first gets the last
            // progress if the download is running, then the current state.
            if (this.listener == null || this.listener != listener) {
                this.listener = listener;
                if (listener != null) {
                    if (state == DownloadState.RUN)
                        listener.onProgress(current, total);
                    listener.onStateChanged(state, file);
                }
            }
        }

        protected void updateState(DownloadState state) {
            this.state = state;
            if (listener != null)
                listener.onStateChanged(state, file);
        }

        private void unregister() {
            // Removes the entry only if it still points at this callback, so a finished older
            // callback cannot drop a newer one for the same URL.
            if (callbacks.get(url) == this)
                callbacks.remove(url);
        }

        @Override
        public void onCancelled() {
            unregister();
            updateState(DownloadState.INIT);

        }

        @Override
        public void onFailure(HttpException e, String msg) {
            unregister();
            updateState(DownloadState.ERROR);

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // The library passes total first, while the listener receives current first.
            updateProgress(current, total);
        }

        @Override
        public void onStart() {
            updateState(DownloadState.RUN);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // Reports the finished file length as both current and total before the END state.
            updateProgress(file.length(), file.length());
            unregister();
            updateState(DownloadState.END);
        }

    }

    /**
     * Holds at most one callback per URL, the most recently constructed one.
     */
    private static Map<String, DownloadCallback> callbacks = new HashMap<String, DownloadCallback>();

    public static final String basePath = StoragePaths.cloudDir;

    /**
     * 获取文件
     * 
     * @param dir 目录名
     * @param ext 扩展名
     */
    public static File getFile(String dir, String ext) {
        // Joins the parts with no separator, so dir "v1" and ext ".mp4" give basePath followed by
        // "v1.mp4".
        return new File(basePath + dir + ext);
    }

    private static void downloadVideoFile(Context context, String VideoUrl, File file, RequestCallBack<File> callback) {
        // An empty URL returns without notifying the callback.
        if (TextUtils.isEmpty(VideoUrl))
            return;

        // Any existing file is removed before the download is queued.
        if (file.exists()) {
            file.delete();
        }

        try {
            // A DbException is logged and reported to the callback as a failure.
            DownloadManager.getInstance(context).addDownload(VideoUrl, file.getName(), file.getAbsolutePath(), true, false, callback, "VideoFile", true);
        } catch (DbException e) {
            e.printStackTrace();
            callback.onFailure(null, e.getMessage());
        }
    }

    /**
     * 下载文件
     * 
     * @param dir 目录名
     * @param url 文件url
     * @param listener 下载状态监听器
     */
    public static void download(Context context, String dir, String url, DownloadListener listener) {
        // 检查下载列表中是否存在该文件下载
        DownloadInfo info = DownloadManager.getInstance(context).findByUrl(url);
        // 获取文件
        int index = url.lastIndexOf(".");
        // The extension runs from the last dot in the last path segment: ".../clip.mp4" gives ".mp4", and
        // a last segment without a dot gives "".
        File file = getFile(dir, index > url.lastIndexOf('/') ? url.substring(index) : "");
        // 如果已下载成功且文件存在则不需要处理
        if (!(info != null && info.getState() == HttpHandler.State.SUCCESS && file.exists())) {
            // 如果网络不可用则不需要下载
            if (SystemUtil.isNetworkAvailable(context)) {
                DownloadCallback callback = null;
                // 下载列表中不存在的需要下载
                if (info == null) {
                    // 如果存在文件先删除
                    if (file.exists())
                        file.delete();
                    // Returning here skips the ERROR report at the end of the method.
                    downloadVideoFile(context, url, file, new DownloadCallback(url, file, listener));
                    return;
                } else {
                    // 如果已下载成功则直接重新下载，否则，尝试恢复下载
                    if (info.getState() == HttpHandler.State.SUCCESS) {
                        callback = new DownloadCallback(url, file, listener);
                        // 开始下载文件
                        downloadVideoFile(context, url, file, callback);
                        // A record marked SUCCESS whose file is gone lands here and is downloaded
                        // again from scratch.
                        return;
                    }
                    try {
                        // 如果已经下载失败或取消则重新开始下载，否则，重启下载
                        if (info.getState() == HttpHandler.State.FAILURE || info.getState() == HttpHandler.State.CANCELLED)
                            DownloadManager.getInstance(context).startDownload(info, new DownloadCallback(url, file, listener));
                        else {
                            // In any other state, such as waiting or loading, a live callback
                            // means the download is running in this process, so only the listener
                            // is swapped.
                            DownloadCallback download = callbacks.get(url);
                            if (download != null) {
                                // 设置当前监听器
                                download.setListener(listener);
                                // 该地址正在下载则不需额外处理
                                return;
                            }
                            // No live callback is registered although the record is unfinished, so
                            // the old handler is stopped and restarted with a new self-registering
                            // callback.
                            DownloadManager.getInstance(context).stopDownload(info);
                            DownloadManager.getInstance(context).startDownload(info, new DownloadCallback(url, file, listener));
                        }
                        return;
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtil.show("请检查网络设置");
            }
            // Reached only when the network is unavailable or a DownloadManager call throws
            // DbException, because every other branch returns.
            listener.onStateChanged(DownloadState.ERROR, file);
        } else {
            // The file is already downloaded and present, so END is reported at once without
            // checking the network.
            listener.onStateChanged(DownloadState.END, file);
        }
    }

}
