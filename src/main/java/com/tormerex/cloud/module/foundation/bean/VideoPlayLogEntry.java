/*
 * Stores one playback log row as public fields that xUtils maps to a database table; mId is the
 * primary key and every other field is a column.
 */
package com.tormerex.cloud.module.foundation.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

public class VideoPlayLogEntry {

    @Id
    public String mId;
    @Column
    public String Id, Url, Name, LastTime, LastLogonDevice;
    @Column
    public boolean IsAudio;
    @Column
    public float FileSize;
    @Column
    public String Size;
    @Column
    public long LogCreateTime;
    @Column
    public String userId;
    @Column
    public String Img;
    @Column
    public int LastProgress; //视频播放进度

}
