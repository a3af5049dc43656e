package com.tormerex.cloud.config;

import android.content.Context;
import android.text.TextUtils;

import com.tormerex.cloud.R;

import java.io.File;

/**
 * The app's folders (under its external files folder, or its internal one when there is no
 * external storage) and its server addresses. Folder paths end with "/" except downloadDir, which
 * is shown to users. initPaths runs first thing at the start.
 * The server address is the setting api_base_url (res/values/core-a.xml); the system property
 * "api.base.url" overrides it, e.g. to point at a local server on another port. The upload (OSS)
 * endpoint is the setting oss_endpoint, overridden by the system property "oss.endpoint".
 */
public class StoragePaths {

    private static String rootDir;
    public static String tempDir;
    public static String imageDir;
    public static String videoDir;
    public static String dynamicVideoDir;
    public static String cloudDir;
    public static String apkDir;
    public static String patchDir;
    public static String signDir;
    public static String ossDir;
    public static String yunxinDir;
    public static String downloadDir;
    public static String downloadDirWithSlash;
    public static String deviceIdFile;

    public static String apiBaseUrl;
    public static String consoleUrl;
    public static String webConsoleUrl;
    public static String ossEndpoint;

    public static void initPaths(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        rootDir = base.getAbsolutePath() + "/";
        tempDir = dir("temp/");
        imageDir = dir("image/");
        videoDir = dir("video/");
        dynamicVideoDir = dir("dynamic_video/");
        cloudDir = dir("cloud/");
        apkDir = dir("apk/");
        patchDir = dir("patch/");
        signDir = dir("sign/");
        ossDir = dir("oss/");
        yunxinDir = dir("nim/");
        downloadDirWithSlash = dir("download/");
        downloadDir = downloadDirWithSlash.substring(0, downloadDirWithSlash.length() - 1);
        deviceIdFile = rootDir + ".device_id";

        String url = System.getProperty("api.base.url");
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.api_base_url);
        }
        apiBaseUrl = url.endsWith("/") ? url : url + "/";
        consoleUrl = apiBaseUrl;
        webConsoleUrl = apiBaseUrl;
        ossEndpoint = System.getProperty("oss.endpoint");
        if (TextUtils.isEmpty(ossEndpoint)) {
            ossEndpoint = context.getString(R.string.oss_endpoint);
        }
    }

    private static String dir(String name) {
        String path = rootDir + name;
        new File(path).mkdirs();
        return path;
    }
}
