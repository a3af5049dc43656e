package com.tormerex.cloud.util;

import android.content.Context;

import com.tormerex.cloud.bean.BaseVideo;
import com.tormerex.cloud.bean.DownloadState;
import com.tormerex.cloud.cache.DownloadHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The local copies of short videos, kept by DownloadHelper under video/&lt;id&gt;.mp4. A video is
 * cached (1), being downloaded (9) or neither, so it may be downloaded (8).
 */
public class VideoCacheUtil {

    public static final int CACHED = 1;
    public static final int NOT_CACHED = 8;
    public static final int DOWNLOADING = 9;

    public interface DownloadListener {
        /** isFinish: the file is complete; false when the download failed. */
        void onFinish(String url, boolean isFinish);

        void onProgress(String url, long total, long loaded);
    }

    private static final Set<String> downloading = new HashSet<>();

    private static String dir(String id) {
        return "video/" + id;
    }

    public static String getCachePath(String id) {
        return DownloadHelper.getFile(dir(id), ".mp4").getAbsolutePath();
    }

    public static int getCacheState(Context context, BaseVideo video) {
        synchronized (downloading) {
            if (downloading.contains(video.url)) {
                return DOWNLOADING;
            }
        }
        return new File(getCachePath(video.id)).isFile() ? CACHED : NOT_CACHED;
    }

    /** Downloads the video to its cache path; the listener hears progress and the end. */
    public static void download(Context context, final BaseVideo video, final DownloadListener listener) {
        synchronized (downloading) {
            downloading.add(video.url);
        }
        // DownloadHelper names the file by the URL's extension; the cache path is fixed to .mp4,
        // so the download goes to a URL-named file and is moved there when it ends.
        DownloadHelper.download(context, dir(video.id), video.url, new DownloadHelper.DownloadListener() {
            @Override
            public void onStateChanged(DownloadState state, File file) {
                if (state != DownloadState.END && state != DownloadState.ERROR) {
                    return;
                }
                synchronized (downloading) {
                    downloading.remove(video.url);
                }
                boolean ok = state == DownloadState.END && file != null && file.isFile();
                if (ok) {
                    File target = new File(getCachePath(video.id));
                    ok = file.equals(target) || file.renameTo(target);
                }
                listener.onFinish(video.url, ok);
            }

            @Override
            public void onProgress(long current, long total) {
                listener.onProgress(video.url, total, current);
            }
        });
    }
}
