/*
 * Binds each media kind to its MediaStore content URI and to the column names of its main and
 * thumbnail tables. The constructor builds the projection arrays once per constant. The getters
 * hand out the stored URIs, names and arrays, so image and video queries and cursor reads share
 * one set of names.
 */
package com.tormerex.cloud.bean.chooser;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public enum MediaType {

	/**
	 * IMAGE passes an empty duration column because images have none; that empty string is what
	 * selects the six-column projection below.
	 */
	IMAGE(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.WIDTH,
			MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA, ""),
	/**
	 * VIDEO supplies DURATION, so its projection has seven columns with duration last.
	 */
	VIDEO(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_MODIFIED,
			MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Media.DURATION);

	// 内容提供者的uri
	private Uri uri;
	// 内容提供者列名（数据库字段名）
	private String idColumn, dataColumn, nameColumn, widthColumn, heightColumn, modifyTimeColumn;
	// 查询的列
	private String[] columns;

	// 缩略图uri
	private Uri thumbUri;
	// 缩略图内容提供者列名，以及视频时长列名
	private String thumbIdColumn, thumbPathColumn, durationColumn;
	// 查询的缩略图列
	private String[] thumbColumns;

	MediaType(Uri uri, String idColumn, String dataColumn, String nameColumn, String widthColumn, String heightColumn,
			String modifyTimeColumn, Uri thumbUri, String thumbIdColumn, String thumbPathColumn, String durationColumn) {
		this.uri = uri;
		this.idColumn = idColumn;
		this.dataColumn = dataColumn;
		this.nameColumn = nameColumn;
		this.widthColumn = widthColumn;
		this.heightColumn = heightColumn;
		this.modifyTimeColumn = modifyTimeColumn;
		this.thumbUri = thumbUri;
		// thumbIdColumn names the thumbnail column holding the original media row's id, which
		// matches the value read through idColumn.
		this.thumbIdColumn = thumbIdColumn;
		this.thumbPathColumn = thumbPathColumn;
		this.durationColumn = durationColumn;
		// Column order is id, data, name, width, height and modify time, with duration appended
		// only when a non-empty duration column is given.
		if (TextUtils.isEmpty(durationColumn)) {
			this.columns = new String[] { idColumn, dataColumn, nameColumn, widthColumn, heightColumn, modifyTimeColumn };
		} else {
			this.columns = new String[] { idColumn, dataColumn, nameColumn, widthColumn, heightColumn, modifyTimeColumn, durationColumn };
		}
		// The thumbnail projection is always the owning media id followed by the thumbnail file
		// path.
		this.thumbColumns = new String[] { thumbIdColumn, thumbPathColumn };
	}

	/**
	 * Returns the stored array itself rather than a copy, so a caller's changes affect every later
	 * use of this constant.
	 */
	public String[] getColumns() {
		return columns;
	}

	public String getDataColumn() {
		return dataColumn;
	}

	/**
	 * Returns an empty string for IMAGE, since it was built with no duration column.
	 */
	public String getDurationColumn() {
		return durationColumn;
	}

	public String getHeightColumn() {
		return heightColumn;
	}

	public String getIdColumn() {
		return idColumn;
	}

	public String getModifyTimeColumn() {
		return modifyTimeColumn;
	}

	public String getNameColumn() {
		return nameColumn;
	}

	public String[] getThumbColumns() {
		return thumbColumns;
	}

	public String getThumbIdColumn() {
		return thumbIdColumn;
	}

	public String getThumbPathColumn() {
		return thumbPathColumn;
	}

	public Uri getThumbUri() {
		return thumbUri;
	}

	public Uri getUri() {
		return uri;
	}

	public String getWidthColumn() {
		return widthColumn;
	}
}
