package com.tormerex.cloud.bean;

/**
 * 轮播
 *
 */
public class Banner {

    /**
     * 图片链接
     */
    public String PicUrl;
    /**
     * 目标链接，若是内部链接，则不含pageUrl头
     */
    public String TargetUrl;

    /**
     * TargetTitle	无	【非必传】 消息列表标题，只有点击轮播后需要显示的阅读分享页面才需要传。
     */
    public String TargetTitle;
    /**
     * BannerType	无	【非必传】 轮播类型，0为外部链接、1为内部链接（默认是0,Int），
     * 外部：targetUrl传真实的链接。如需要显示title，TargetTitle也需要传真实的Title。
     * 内部：targetUrl传链接后缀。
     */
    public int BannerType;
}
