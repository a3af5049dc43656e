// Stand-in for the NIM SDK class: a file sent with a message. Nothing is uploaded: the file stays at its
// local path and its URL is that path's file: URI.
package com.netease.nimlib.sdk.msg.attachment;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String displayName;

    public FileAttachment() {
    }

    public FileAttachment(File file, String displayName) {
        this.path = file.getAbsolutePath();
        this.size = file.length();
        this.displayName = displayName != null ? displayName : file.getName();
    }

    public String getPath() {
        return path;
    }

    /** Where a received copy would be kept: the file is local already. */
    public String getPathForSave() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFileName() {
        return path == null ? null : new File(path).getName();
    }

    public String getExtension() {
        String name = getFileName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public String getUrl() {
        return path == null ? null : Uri.fromFile(new File(path)).toString();
    }

    protected JSONObject json() throws JSONException {
        return new JSONObject().put("path", path).put("url", getUrl()).put("size", size).put("name", displayName)
                .put("ext", getExtension());
    }

    @Override
    public String toJson(boolean send) {
        try {
            return json().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
