/*
 * Lists the file suffixes the app recognises and groups them by how a file can be opened: as an
 * image, as a video, in a WebView, or in WPS.
 */
package com.tormerex.cloud.bean;

import android.text.TextUtils;

public enum FileFormat {
    JPG(".jpg"),
    PNG(".png"),
    BMP(".bmp"),
    WEBP(".webp"),
    JPEG(".jpeg"),
    PDF(".pdf"),
    DOC(".doc"), // word
    DOCX(".docx"),
    XLS(".xls"), // excel表格
    XLSX(".xlsx"),
    PPT(".ppt"),
    PPTX(".pptx"),
    TXT(".txt"),
    MP4(".mp4");

    String suffix;

    FileFormat(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Compares the whole string against the suffix with the dot, ignoring case: ".JPG" gives JPG,
     * "jpg" gives null. A null argument throws NullPointerException.
     */
    public static FileFormat fromValue(String suffix) {
        for (FileFormat format : FileFormat.values()) {
            if (suffix.equalsIgnoreCase(format.suffix)) {
                return format;
            }
        }
        return null;
    }

    /**
     * 判断路径是否以支持的后缀结尾
     *
     * @param path
     * @return
     */
    public static boolean supportFormat(String path) {
        for (FileFormat format : FileFormat.values()) {
            // This check is case-sensitive, so "a.JPG" gives false, while getFileFormat would
            // still return JPG for it.
            if (path.endsWith(format.suffix)) {
                return true;
            }
        }
        return false;
    }

    public static FileFormat getFileFormat(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            for (FileFormat format : FileFormat.values()) {
                // The name is lowercased first, so "Report.PDF" gives PDF; a null or empty name
                // returns null.
                if (fileName.toLowerCase().endsWith(format.suffix)) {
                    return format;
                }
            }
        }
        return null;
    }


    /**
     * 是否支持作为图片打开
     *
     * @return
     */
    public boolean supportOpenByImage() {
        return this == JPG || this == JPEG || this == PNG || this == WEBP || this == BMP;
    }

    /**
     * 是否支持作为视频打开
     *
     * @return
     */
    public boolean supportOpenByVideo() {
        return this == MP4;
    }

    /**
     * 是否支持通过WebView打开
     *
     * @return
     */
    public boolean supportOpenByWeb() {
        return this == PDF || this == DOC || this == DOCX
                || this == XLS || this == XLSX
                || this == PPT || this == PPTX
                || this == TXT;
    }

    /**
     * 是否支持通过WPS打开
     *
     * @return
     */
    public boolean supportOpenByWps() {
        // The same set as supportOpenByWeb, minus TXT.
        return this == PDF || this == DOC || this == DOCX
                || this == XLS || this == XLSX
                || this == PPT || this == PPTX;

    }
}
