/*
 * Media item that also carries the IMMessage it belongs to and a group title, with both
 * constructors passing their arguments straight to Media.
 */
package com.tormerex.cloud.im.bean;

import com.tormerex.cloud.bean.chooser.Media;
import com.tormerex.cloud.bean.chooser.MediaType;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageMediaFile extends Media {

    public MessageMediaFile(MediaType type, int id, String path, String displayName, int width, int height, String mimeType, long size, long duration) {
        super(type, id, path, displayName, width, height, mimeType, size, duration);
    }

    public MessageMediaFile(MediaType type, String path, String displayName, long duration) {
        super(type, path, displayName, duration);
    }

    /**
     * Writes the inherited duration field directly, so a length found after construction can
     * replace the one given to the constructor.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public IMMessage imMessage;

    public String groupTitle;

}
