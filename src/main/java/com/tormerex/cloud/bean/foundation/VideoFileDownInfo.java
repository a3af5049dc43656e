/*
 * Records one saved download: the VideoFile, a downTime value and a look flag, all serialized
 * together.
 */
package com.tormerex.cloud.bean.foundation;

import java.io.Serializable;

/**
 * 类描述：视频文件下载保存信息
 */

public class VideoFileDownInfo implements Serializable{
    public boolean look;
    public VideoFile videoFile;
    public long downTime;

    private VideoFileDownInfo(){}
    public VideoFileDownInfo(VideoFile videoFile){
        this.videoFile = videoFile;
    }
    /**
     * Sets both the video and downTime; the one-argument form leaves downTime at 0.
     */
    public VideoFileDownInfo(VideoFile videoFile, long downTime){
        this.downTime = downTime;
        this.videoFile = videoFile;
    }

    @Override
    public boolean equals(Object obj) {
        // Two records match when this record's videoFile is non-null and equals the other's, which
        // by VideoFile.equals means the same non-null Id. look and downTime are ignored.
        if(obj != null && obj instanceof VideoFileDownInfo){
            VideoFileDownInfo videoFileDownInfo = (VideoFileDownInfo) obj;
            if(videoFile != null){
                return videoFile.equals(videoFileDownInfo.videoFile);
            }
        }
        return false;
    }
}
