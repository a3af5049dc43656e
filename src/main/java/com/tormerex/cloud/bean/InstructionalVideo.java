/*
 * Extends VideoFile with the creator's name, a note, favorite and like flags, and play, like and
 * reply counts.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class InstructionalVideo extends VideoFile implements Serializable {

	public String CreatorName;
	public String Note;
	/**是否是收藏,1是已经收藏,0是没有收藏*/
	public int IsFavorite;
	public int IsPraises;
	/**视频总点击*/
	public int PlayCount;
	public int PraisesCount;
	public int ReplysCount;

	public InstructionalVideo() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	/**
	 * Builds a new plain VideoFile carrying only the nine inherited fields listed below and leaves
	 * out the flags and counts added by this class.
	 */
	public VideoFile getVideoFile(){
		VideoFile v = new VideoFile();
		v.CreateTime = CreateTime;
		v.Id = Id;
		v.ClassId = ClassId;
		v.FileSize = FileSize;
		v.Name = Name;
		v.Size = Size;
		v.Url = Url;
		v.VideoImg = VideoImg;
		v.PwdStatus = PwdStatus;
		return v;
	}
}
