/*
 * Plain field holder for one file found in a chat message, with its size, sender, group name and
 * the IMMessage it came from.
 */
package com.tormerex.cloud.im.bean;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageFileBean {

    // 文件id
    public String fileId;

    public String sourcePath;

    // 展示名
    public String name;

    // 扩展名
    public String extension;

    public long size;

    public IMMessage imMessage;

    public String fromAccount;

    public String fromNick;

    public String localGroupName;

    public String CreateTime;

}
