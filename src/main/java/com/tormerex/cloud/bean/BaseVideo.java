/*
 * Serializable video reference made of an id, a url and a picture url. The empty constructor
 * leaves all three null.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * 视频
 *
 */
public class BaseVideo implements Serializable {

    public String id;
    public String url;
    public String picUrl;

    public BaseVideo() {
    }

    public BaseVideo(String id, String url, String picUrl) {
        this.id = id;
        this.url = url;
        this.picUrl = picUrl;
    }
}
