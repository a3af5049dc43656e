/*
 * Describes an available app version: its name, notes, download address, numeric code,
 * forced-update flag and hot-fix patch packages.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class VersionInfo implements Serializable {
    /**
     * 版本号名称
     */
    public String Version = "";

    /**
     * 更新版本说明
     */
    public String Note = "";

    /**
     * 版本下载地址
     */
    public String Url = "";

    /**
     * 版本code
     */
    public int Code;

    /**
     * 是否强制更新
     */
    public boolean Mandatory;

    /**
     * 热更新补丁包列表
     */
    public List<PatchPackage> packages;

    /**
     * Prints every field except packages. The string fields start as empty strings, so they print
     * as empty unless set to null.
     */
    @Override
    public String toString() {
        return "VersionInfo   Version    " + Version + "  Note  "
                + Note + "  Url   "
                + Url + "  Code  "
                + Code + "  Mandatory   "
                + Mandatory;
    }
}
