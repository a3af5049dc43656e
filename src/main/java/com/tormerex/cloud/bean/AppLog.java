/*
 * Serializable log entry holding a time and its text. The constructor leaves the short text, time
 * text and expand display fields unset.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;

/**
 * 日志信息
 *
 */
public class AppLog implements Serializable {
    // 时间
    public long time;
    // 日志内容
    public String text;

    // 小内容
    public String shortText;
    // 时间值
    public String timeText;
    // 展开
    public boolean expand;

    public AppLog(long time, String text) {
        this.time = time;
        this.text = text;
    }
}
