/*
 * Each constant names one on-disk cache folder together with a label for display. The public
 * methods clear, getSize and getFileCount pass the constant's path and a null filter, meaning
 * every entry, to private helpers that accept either a File or a String path. deleteFile and
 * deleteChild call each other to empty nested folders, while size and count look only at the
 * folder's direct entries.
 */
package com.tormerex.cloud.bean;

import android.content.Context;

import com.tormerex.cloud.config.StoragePaths;

import java.io.File;
import java.io.FileFilter;

public enum FileCache {

    APK(StoragePaths.apkDir, "安装文件缓存"),
    TEMP(StoragePaths.tempDir, "拍摄或处理的图片视频缓存"),
    NET_IMAGE(StoragePaths.imageDir, "网络图片缓存"),
    SAVE_FILE(StoragePaths.downloadDirWithSlash, "保存的图片和文件"),
    CLOUD_FILE(StoragePaths.cloudDir, "网盘文件缓存"),
    VIDEO_FILE(StoragePaths.videoDir, "视频文件缓存"),
    DYNAMIC_VIDEO_FILE(StoragePaths.dynamicVideoDir, "动态视频文件缓存"),

    IM_LOG(StoragePaths.yunxinDir + "log", "日志文件缓存"),
    IM_IMAGE(StoragePaths.yunxinDir + "image", "聊天收发的图片缓存"),
    IM_AUDIO(StoragePaths.yunxinDir + "audio", "聊天收发的语音缓存"),
    IM_VIDEO(StoragePaths.yunxinDir + "video", "聊天收发的视频缓存"),
    IM_FILE(StoragePaths.yunxinDir + "file", "聊天收发的文件缓存"),
    IM_THUMB(StoragePaths.yunxinDir + "thumb", "聊天图片的缩略图缓存");

    String path;
    String desc;

    FileCache(String path, String desc) {
        this.path = path;
        this.desc = desc;
    }

    /**
     * Creates the folder if it does not exist yet; if mkdirs fails, the app's cache directory is
     * returned instead, so callers may get a different folder than path. An existing path is
     * returned as is, even if it is a plain file.
     */
    public File getFile(Context context) {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                file = context.getCacheDir();// 尝试放在缓存目录中
            }
        }
        return file;
    }

    /**
     * Children go first because File.delete fails on a directory that still has entries.
     */
    private void deleteFile(File file, FileFilter filter) {
        if (file.exists()) {
            if (file.isDirectory()) {
                deleteChild(file, filter);
            }
            file.delete();
        }
    }

    private void deleteFile(String path, FileFilter filter) {
        deleteFile(new File(path), filter);
    }

    /**
     * Empties the folder without deleting the folder itself; a missing path or a plain file is
     * ignored.
     */
    private void deleteChild(File file, FileFilter filter) {
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles(filter);
        if (files != null) {
            for (File f : files) {
                deleteFile(f, filter);
            }
        }
    }

    private void deleteChild(String path, FileFilter filter) {
        deleteChild(new File(path), filter);
    }

    /**
     * Adds File.length of direct entries only; for a subdirectory entry this is the directory's
     * own length, not its contents.
     */
    private long getSize(File file, FileFilter filter) {
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return 0;
        }

        File[] files = file.listFiles(filter);
        long size = 0;
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }

    private long getSize(String path, FileFilter filter) {
        return getSize(new File(path), filter);
    }

    /**
     * Counts direct entries, subdirectories included; returns 0 if the path is missing or is not a
     * directory.
     */
    private int getFileCount(File file, FileFilter filter) {
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return 0;
        }

        File[] files = file.listFiles(filter);
        if (files != null) {
            return files.length;
        }
        return 0;
    }

    private int getFileCount(String path, FileFilter filter) {
        return getFileCount(new File(path), filter);
    }

    public void clear() {
        deleteChild(path, null);
    }

    public long getSize() {
        return getSize(path, null);
    }

    /**
     * 获取文件个数
     *
     * @return
     */
    public int getFileCount() {
        return getFileCount(path, null);
    }

    public String getDesc() {
        return desc;
    }
}
