package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * A file already uploaded to storage, as sent to the server to register it: its storage path, its
 * name without the extension, and its size (KB, or bytes where the caller says so).
 */
public class UploadFile implements Serializable {

    public String Path;
    public String Name;
    public long Size;

    public UploadFile() {
    }

    public UploadFile(String path, String name, long size) {
        this.Path = path;
        this.Name = name;
        this.Size = size;
    }
}
