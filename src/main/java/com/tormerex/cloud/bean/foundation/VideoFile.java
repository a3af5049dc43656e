/*
 * Describes a video entry that is either a folder (Type 0) with SubCount and Children, or a video
 * (Type 1). It also carries download, upload and local-storage state such as FileSize, Local,
 * UploadPath, Length, Progress and taskId. Identity rests on Id alone: equals and hashCode both
 * use it, so collections treat two objects with the same Id as one entry.
 */
package com.tormerex.cloud.bean.foundation;

import com.tormerex.cloud.bean.TimeObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类描述：视频文件
 * Type=1需要的字段
 */
public class VideoFile extends TimeObject implements Serializable {

    /**ID**/
    public String Id;
    /**视频分类ID**/
    public String ClassId;
    /**视频分类名称**/
    public String ClassName;
    /**视频名称**/
    public String Name;
    /**视频预览图**/
    public String VideoImg;
    /**视频路径**/
    public String Url;
    /**视频时长**/
    public String Size;
    /**视频密码**/
    public String Pwd;
    /**视频密码状态**/
    public String PwdStatus;
    /**
     * 上传标记
     */
    public int IsUpload;
    /**
     * 是否是音频文件
     */
    public boolean IsAudio;

    /**
     * 0：文件夹
     1：视频
     */
    public int Type;

    /**
     * 子文件数量，Type=0的时候 有效
     */
    public int SubCount;

    /**
     * 子集合，Type=0的时候 有效
     */
    public ArrayList<VideoFile> Children;

    /**已经下载了多少**/
    public float FileSize;
    /**本地文件保存时间**/
    public String CreateTime;
    /**是否是本地**/
    public boolean Local;

    /**上传路径**/
    public String UploadPath;
    public long Length;
    public long Progress;
    public long taskId;
    public Boolean unread;

    @Override
    public boolean equals(Object obj) {
        // Matches any VideoFile, including subclasses such as InstructionalVideo, whose Id equals
        // this Id. If this Id is null, the result is false for any argument.
        if(obj != null && obj instanceof VideoFile){
            VideoFile videoFile = (VideoFile) obj;
            if(Id != null){
                return Id.equals(videoFile.Id);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null Id hashes to 0; otherwise the hash follows the Id string.
        return Id != null ? Id.hashCode() : 0;
    }

	@Override
	public String toString() {
		// Includes Children, so printing a folder also prints every nested VideoFile through its
		// own toString.
		return "VideoFile{" +
				"Id='" + Id + '\'' +
				", ClassId='" + ClassId + '\'' +
				", ClassName='" + ClassName + '\'' +
				", Name='" + Name + '\'' +
				", VideoImg='" + VideoImg + '\'' +
				", Url='" + Url + '\'' +
				", Size='" + Size + '\'' +
				", Pwd='" + Pwd + '\'' +
				", PwdStatus='" + PwdStatus + '\'' +
				", IsUpload=" + IsUpload +
				", IsAudio=" + IsAudio +
				", Type=" + Type +
				", SubCount=" + SubCount +
				", FileSize=" + FileSize +
				", CreateTime='" + CreateTime + '\'' +
				", Local=" + Local +
				", UploadPath='" + UploadPath + '\'' +
				", Length=" + Length +
				", Progress=" + Progress +
				", taskId=" + taskId +
				", unread=" + unread +
				", Children=" + Children +
				'}';
	}
}
