package com.tormerex.cloud.module.foundation.cache;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tormerex.cloud.bean.DownloadInfo;
import com.tormerex.cloud.bean.DownloadState;
import com.tormerex.cloud.bean.foundation.VideoFile;
import com.tormerex.cloud.bean.foundation.VideoFileDownInfo;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.cache.DownloadHelper;
import com.tormerex.cloud.net.DownloadManager;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The foundation videos kept on this device: downloads (through the xUtils download of
 * net.DownloadManager), the finished ones and the user's videos still uploading. The three lists
 * are kept in the cache store per login.
 */
public class VideoDownloadManager {

    /** Download state of one video. */
    public interface DownloadListener {
        void onStateChanged(DownloadState state, File file);

        void onProgress(long current, long total);
    }

    private static List<VideoFileDownInfo> downloadInfos;
    private static List<VideoFile> downloadingVideos;
    private static List<VideoFile> uploadingVideos;
    private static final Map<String, Callback> callbacks = new HashMap<>();

    // ---- downloads ----

    public static synchronized List<VideoFileDownInfo> getDownloadInfos() {
        if (downloadInfos == null) {
            downloadInfos = load(CacheStore.CacheKey.VIDEOFILE_DOWNLOAD, VideoFileDownInfo.class);
        }
        return downloadInfos;
    }

    public static synchronized List<VideoFile> getDownloadingVideos() {
        if (downloadingVideos == null) {
            downloadingVideos = load(CacheStore.CacheKey.VIDEOFILE_DOWNLOADING, VideoFile.class);
        }
        return downloadingVideos;
    }

    public static synchronized void saveDownloadInfo(VideoFileDownInfo info) {
        List<VideoFileDownInfo> list = getDownloadInfos();
        int index = list.indexOf(info);
        if (index >= 0) {
            list.set(index, info);
        } else {
            list.add(0, info);
        }
        CacheStore.put(CacheStore.CacheKey.VIDEOFILE_DOWNLOAD, list);
    }

    public static synchronized void removeDownloadInfo(VideoFileDownInfo info) {
        if (getDownloadInfos().remove(info)) {
            CacheStore.put(CacheStore.CacheKey.VIDEOFILE_DOWNLOAD, downloadInfos);
        }
    }

    public static synchronized void removeDownloading(VideoFile video) {
        if (getDownloadingVideos().remove(video)) {
            CacheStore.put(CacheStore.CacheKey.VIDEOFILE_DOWNLOADING, downloadingVideos);
        }
    }

    /** Drops the lists held in memory (logout); they are read again for the next login. */
    public static synchronized void clearDownloadInfos() {
        downloadInfos = null;
        downloadingVideos = null;
        uploadingVideos = null;
        callbacks.clear();
    }

    /** Where the video of this id is saved. */
    public static File getVideoFile(String videoId) {
        return DownloadHelper.getFile("video/" + videoId, ".mp4");
    }

    public static DownloadState getDownloadState(Context context, String videoId, String url) {
        File file = getVideoFile(videoId);
        DownloadInfo info = TextUtils.isEmpty(url) ? null : DownloadManager.getInstance(context).findByUrl(url);
        if (info == null) {
            return DownloadState.INIT;
        }
        HttpHandler.State state = info.getState();
        if (state == HttpHandler.State.SUCCESS) {
            return file.exists() ? DownloadState.END : DownloadState.INIT;
        } else if (state == HttpHandler.State.FAILURE) {
            return DownloadState.ERROR;
        } else if (state == HttpHandler.State.CANCELLED) {
            return DownloadState.PAUSE;
        }
        // waiting or loading: running only while this process holds its transfer
        return callbacks.containsKey(url) ? DownloadState.RUN : DownloadState.PAUSE;
    }

    public static void download(Context context, VideoFile video, DownloadListener listener) {
        download(context, video, listener, true);
    }

    /**
     * Starts or resumes the download of a video, or hands the listener to the running one.
     *
     * @param showTip whether to tell the user the video was added to the download list
     */
    public static synchronized void download(Context context, VideoFile video, DownloadListener listener, boolean showTip) {
        if (video == null || TextUtils.isEmpty(video.Url)) {
            return;
        }
        File file = getVideoFile(video.Id);
        if (getDownloadState(context, video.Id, video.Url) == DownloadState.END) {
            if (listener != null)
                listener.onStateChanged(DownloadState.END, file);
            return;
        }
        Callback running = callbacks.get(video.Url);
        if (running != null) {
            running.listener = listener;
            return;
        }
        if (!SystemUtil.isNetworkAvailable(context)) {
            ToastUtil.show("请检查网络设置");
            if (listener != null)
                listener.onStateChanged(DownloadState.ERROR, file);
            return;
        }
        if (!getDownloadingVideos().contains(video)) {
            downloadingVideos.add(0, video);
            CacheStore.put(CacheStore.CacheKey.VIDEOFILE_DOWNLOADING, downloadingVideos);
        }
        Callback callback = new Callback(video, file, listener);
        callbacks.put(video.Url, callback);
        DownloadManager manager = DownloadManager.getInstance(context);
        DownloadInfo info = manager.findByUrl(video.Url);
        try {
            file.getParentFile().mkdirs();
            if (info == null || info.getState() == HttpHandler.State.SUCCESS) {
                manager.addDownload(video.Url, file.getName(), file.getAbsolutePath(), true, false, callback, "VideoFile", true);
            } else {
                if (info.getHandler() != null)
                    manager.stopDownload(info);
                manager.startDownload(info, callback);
            }
            if (showTip)
                ToastUtil.show("已加入下载列表");
        } catch (DbException e) {
            LogManager.error("VideoDownloadManager download " + e.getMessage());
            callbacks.remove(video.Url);
            if (listener != null)
                listener.onStateChanged(DownloadState.ERROR, file);
        }
    }

    public static synchronized void cancelDownload(Context context, VideoFile video) {
        if (video == null || TextUtils.isEmpty(video.Url)) {
            return;
        }
        DownloadInfo info = DownloadManager.getInstance(context).findByUrl(video.Url);
        if (info != null) {
            try {
                DownloadManager.getInstance(context).stopDownload(info);
            } catch (DbException e) {
                LogManager.error("VideoDownloadManager cancel " + e.getMessage());
            }
        }
        callbacks.remove(video.Url);
    }

    /** Starts again every unfinished download that is not running (on Wi-Fi). */
    public static void resumeAllDownloads(Context context) {
        for (VideoFile video : new ArrayList<>(getDownloadingVideos())) {
            if (!callbacks.containsKey(video.Url)) {
                download(context, video, null, false);
            }
        }
    }

    // ---- uploads ----

    public static synchronized List<VideoFile> getUploadingVideos() {
        if (uploadingVideos == null) {
            uploadingVideos = load(CacheStore.CacheKey.VIDEOFILE_UPLOADING, VideoFile.class);
        }
        return uploadingVideos;
    }

    /** The uploading record whose id (its remote path) is given, or null. */
    public static synchronized VideoFile findUploadingVideo(String remotePath) {
        for (VideoFile video : getUploadingVideos()) {
            if (TextUtils.equals(video.Id, remotePath)) {
                return video;
            }
        }
        return null;
    }

    public static synchronized void saveUploading(VideoFile video) {
        List<VideoFile> list = getUploadingVideos();
        int index = list.indexOf(video);
        if (index >= 0) {
            list.set(index, video);
        } else {
            list.add(0, video);
        }
        CacheStore.put(CacheStore.CacheKey.VIDEOFILE_UPLOADING, list);
    }

    public static synchronized void removeUploading(VideoFile video) {
        if (getUploadingVideos().remove(video)) {
            CacheStore.put(CacheStore.CacheKey.VIDEOFILE_UPLOADING, uploadingVideos);
        }
    }

    private static <T> List<T> load(CacheStore.CacheKey key, Class<T> clazz) {
        List<T> list = CacheStore.getList(key, clazz);
        return list == null ? new ArrayList<T>() : list;
    }

    /** Follows one transfer; a finished video moves from the downloading list to the downloaded one. */
    private static class Callback extends RequestCallBack<File> {
        private final VideoFile video;
        private final File file;
        DownloadListener listener;

        Callback(VideoFile video, File file, DownloadListener listener) {
            this.video = video;
            this.file = file;
            this.listener = listener;
        }

        private void state(DownloadState state) {
            if (listener != null)
                listener.onStateChanged(state, file);
        }

        @Override
        public void onStart() {
            state(DownloadState.RUN);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (listener != null)
                listener.onProgress(current, total);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            synchronized (VideoDownloadManager.class) {
                callbacks.remove(video.Url);
                removeDownloading(video);
                saveDownloadInfo(new VideoFileDownInfo(video, System.currentTimeMillis()));
            }
            state(DownloadState.END);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            synchronized (VideoDownloadManager.class) {
                if (callbacks.get(video.Url) == this)
                    callbacks.remove(video.Url);
            }
            state(DownloadState.ERROR);
        }

        @Override
        public void onCancelled() {
            synchronized (VideoDownloadManager.class) {
                if (callbacks.get(video.Url) == this)
                    callbacks.remove(video.Url);
            }
            state(DownloadState.PAUSE);
        }
    }
}
