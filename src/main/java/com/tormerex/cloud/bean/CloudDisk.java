/*
 * Cloud disk snapshot made of a file list, an owner id, total and used space, and a per-file size
 * limit.
 */
package com.tormerex.cloud.bean;

import java.util.ArrayList;

/**
 * 云盘Model
 *
 */
public class CloudDisk {
    public ArrayList<CloudFile> files;
    public String userId;
    public int cloudSize;
    public int usedSize;
    public int maxFileSize;
}
