package com.tormerex.cloud.bean.foundation;

import java.io.Serializable;

/**
 * 类描述：学习园 - 教学视频
 */

public class InstructionalVideo extends VideoFile implements Serializable{

    /**仅教学视频字段**/
    /**
     * 视频说明
     */
    public String Note;
    /**
     * 播放次数
     */
    public int PlayCount;
    /**
     * 评论次数
     */
    public int ReplysCount;
    /**
     * 收藏次数
     */
    public int FavoriteCount;
    /**
     * 点赞次数
     */
    public int PraisesCount;
    /**
     * 用户收藏标记
     */
    public int IsFavorite;
    /**
     * 用户点赞标记
     */
    public int IsPraises;
    /**
     * 创建者
     */
    public String CreatorName;


    /**字段复用
     * SubCount 评论数量
     * ClassId 视频分类
     * ClassName 视频分类名称
     * Url 视频链接
     * CreateTime 创建时间
     * Id 视频ID
     */

    public VideoFile getVideoFile(){
        // Copies only the base fields listed here. ClassName, Pwd, Type, Children, upload and
        // local state, and all video-only fields keep their defaults.
        VideoFile videoFile = new VideoFile();
        videoFile.Id = this.Id;
        videoFile.ClassId = this.ClassId;
        videoFile.Name = this.Name;
        videoFile.VideoImg = this.VideoImg;
        videoFile.Url = this.Url;
        videoFile.Size = this.Size;
        videoFile.FileSize = this.FileSize;
        videoFile.CreateTime = this.CreateTime;
        videoFile.PwdStatus = this.PwdStatus;
        return videoFile;
    }
}
