/*
 * Describes one image or video by path, name, size, duration, thumbnail path and modify time. The
 * parent folder is derived from the path at construction, and MediaAlbum compares it when grouping
 * items. Ordering puts newer items first, equality compares paths, and getThumbPath falls back to
 * the file itself when the thumbnail is unusable.
 */
package com.tormerex.cloud.bean.chooser;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 图片、视频封装类
 */
public class Media implements Serializable, Comparable<Media> {

	// 媒体id
	private int id;
	// 媒体文件路径
	private String data;
	// 显示的名称
	private String displayName;
	// 媒体类型：图片、视频
	private MediaType mediaType;
	// 父文件夹路径
	private String parent;
	// 图片的宽度和高度
	private int width, height;
	// 视频时长
	protected long duration;
	// 缩略图
	private String thumbPath;
	// 最后修改时间
	private long modifyTime;

	/**
	 * data must contain File.separator or substring throws; e.g. "/sdcard/DCIM/a.jpg" gives parent
	 * "/sdcard/DCIM".
	 */
	public Media(MediaType mediaType, int id, String data, String displayName, int width, int height, String thumbPath, long modifyTime, long duration) {
		this.mediaType = mediaType;
		this.id = id;
		this.data = data;
		this.displayName = displayName;
		this.width = width;
		this.height = height;
		this.parent = data.substring(0, data.lastIndexOf(File.separator));
		this.thumbPath = thumbPath;
		this.modifyTime = modifyTime;
		this.duration = duration;
	}

	/**
	 * Short form leaves id, width, height and duration at 0 and thumbPath null, so getThumbPath
	 * returns data.
	 */
	public Media(MediaType mediaType, String data, String displayName, long modifyTime) {
		this.mediaType = mediaType;
		this.data = data;
		this.displayName = displayName;
		this.parent = data.substring(0, data.lastIndexOf(File.separator));
		this.modifyTime = modifyTime;
	}
	
	@Override
	public int compareTo(Media another) {
		// Sorts by descending modifyTime: an item at 200 returns -1 against one at 100, so it
		// sorts first.
		if (another.modifyTime > modifyTime) {
			return 1;
		} else if (another.modifyTime < modifyTime) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Media) {
			// When data is null the result is false, even when compared with the same instance.
			if (this.data != null) {
				return this.data.equals(((Media) obj).data);
			}
		}
		return false;
	}

	public String getData() {
		return data;
	}

	public String getDisplayName() {
		return displayName;
	}

	public long getDuration() {
		return duration;
	}

	public int getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public String getParent() {
		return parent;
	}

	public String getThumbPath() {
		// 判断缩略图是否可用
		File thumb = null;
		if (!TextUtils.isEmpty(thumbPath)) {
			thumb = new File(thumbPath);
		}
		// 文件不存在或者空文件
		if (thumb == null || !thumb.exists() || thumb.length() <= 0) {
			return data;
		}
		return thumbPath;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public String toString() {
		return "Media{" +
				"id=" + id +
				", data='" + data + '\'' +
				", displayName='" + displayName + '\'' +
				'}';
	}
}
