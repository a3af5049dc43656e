/*
 * Serializable record for one help video: play URL, cover image, display time, title.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

public class HelpVideo implements Serializable {

    public String Video;// 视频播放地址
    public String Pic;// 图片地址
    public String Time;// 显示时间
    // 该属性为了保存视频的名称
    public String Title;

}
