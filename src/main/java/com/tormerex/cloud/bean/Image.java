/*
 * Serializable pair of full and thumbnail image URLs plus a code; can be copied from a Picture.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class Image implements Serializable {

    public String MinUrl;
    public String Url;
    public int DicItemCode;

    public Image() {
    }

    public Image(String url, String minUrl) {
        this.Url = url;
        this.MinUrl = minUrl;
    }

    public Image(Picture p) {
        this.Url = p.PicUrl;
        this.MinUrl = p.minPicUrl;
    }

}
