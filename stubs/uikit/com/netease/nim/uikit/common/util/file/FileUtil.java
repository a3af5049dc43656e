// Stand-in for the NetEase UIKit class: file name and size helpers.
package com.netease.nim.uikit.common.util.file;

import java.util.Locale;

public class FileUtil {

    /** Bytes as "512B", "1.5K", "2.3M" or "1.1G". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / 1024.0 / 1024);
        }
        return String.format(Locale.US, "%.1fG", size / 1024.0 / 1024 / 1024);
    }

    /** What follows the last dot of the name, or "" when there is none. */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        return dot >= 0 && dot < filename.length() - 1 ? filename.substring(dot + 1) : "";
    }

    /** The name without its extension. */
    public static String getFileNameNoEx(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(0, dot) : filename;
    }
}
