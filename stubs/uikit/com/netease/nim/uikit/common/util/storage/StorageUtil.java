// Stand-in for the NetEase UIKit class: where the kit writes its files (under the root the app gives).
package com.netease.nim.uikit.common.util.storage;

import android.content.Context;

import java.io.File;

public class StorageUtil {
    private static String root;

    public static void init(Context context, String rootPath) {
        root = rootPath != null ? rootPath : context.getExternalFilesDir(null) + "/nim";
        if (!root.endsWith("/")) {
            root += "/";
        }
    }

    /** The path for fileName in the folder of its type; the folder is made when missing. */
    public static String getWritePath(String fileName, StorageType type) {
        File dir = new File(root + type.dir);
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }
}
