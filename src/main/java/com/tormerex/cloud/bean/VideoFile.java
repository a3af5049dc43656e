/*
 * Serializable video or audio file entry, local or remote, carrying catalogue data plus upload
 * state such as task id and progress; its identity is its Id.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class VideoFile extends TimeObject implements Serializable {
    public String ClassName; // 分类名
    public String ClassId; // 分类Id
    public String Name; // 视频名
    public String Size; // 大小
    public float FileSize; // 大小
    public String Url; // 网络地址
    public String VideoImg; // 封面
    public String PwdStatus;  //是否加密
    public String Id;
    public String Pwd;
    public String CreateTime; //创建时间


    public String UploadPath;   //文件上传网络地址
    public int IsUpload;    //是否上传
    public boolean IsAudio;    //是否为音频
    public boolean Local;
	public long Length;
	public long taskId;//云文件的上传任务id
	public long Progress;//该视频已上传的进度

	public VideoFile() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	/**
	 * Equal only when this Id is non-null and matches the other's; two files with a null Id are
	 * never equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o != null && o instanceof VideoFile) {
			VideoFile another = (VideoFile) o;
			if (Id != null && Id.equals(another.Id)) {
				isEquals = true;
			}
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		// Matches equals: files with the same Id hash alike, and a null Id hashes to 0.
		return Id != null ? Id.hashCode() : 0;
	}

    @Override
    public String toString() {
        // Prints only PwdStatus and Name.
        return "VideoFile{" +
                "PwdStatus='" + PwdStatus + '\'' +
                ", Name='" + Name + '\'' +
                '}';
    }
}
