// Stand-in for the NIM SDK class: an image sent with a message; the thumbnail is the local image itself.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class ImageAttachment extends FileAttachment {

    public ImageAttachment(File file, String displayName) {
        super(file, displayName);
    }

    public String getThumbPathForSave() {
        return path;
    }

    public String getThumbUrl() {
        return getUrl();
    }
}
