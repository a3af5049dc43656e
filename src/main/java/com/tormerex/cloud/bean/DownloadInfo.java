package com.tormerex.cloud.bean;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One download as DownloadManager keeps it (a stored row; the running handler is not stored).
 */
public class DownloadInfo {

    private long id;
    @Transient
    private HttpHandler<File> handler;
    /** The state's number (HttpHandler.State.value()), null before the download starts. */
    private Integer state;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    private String tag;
    private long progress;
    private long fileLength;
    private boolean autoResume;
    private boolean autoRename;

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }

    public HttpHandler.State getState() {
        return state == null ? null : HttpHandler.State.valueOf(state);
    }

    public void setState(HttpHandler.State state) {
        this.state = state == null ? null : state.value();
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
}
