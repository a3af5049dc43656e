/*
 * Groups Media items from one folder and names the album after the folder's last path segment;
 * addMedia accepts only items whose parent equals the album path.
 */
package com.tormerex.cloud.bean.chooser;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装了同一个父路径下的所有图片、视频（包括缩略图）
 */
public class MediaAlbum implements Serializable {

	// 文件夹路径
	private String path;
	// 最后一级路径名称
	private String name;
	// 一组媒体对象
	private List<Media> medias;

	public MediaAlbum(String path) {
		this.path = path;
		// Takes the text after the last separator, e.g. "/sdcard/DCIM" gives "DCIM"; with no
		// separator, lastIndexOf gives -1, so the whole path becomes the name.
		this.name = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
		this.medias = new ArrayList<Media>();
	}

	/**
	 * Leaves path null, so addMedia adds nothing to an album built this way; the given list
	 * reference is stored directly.
	 */
	public MediaAlbum(String name, List<Media> medias) {
		this.name = name;
		this.medias = medias;
	}

	public void addMedia(Media media) {
		if (media.getParent().equals(path)) {
			medias.add(media);
		}
	}

	public List<Media> getMedias() {
		return medias;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
