/*
 * Maps a file name's extension to a drawable resource id for showing file icons. There are three
 * lookup tables, small, large and default, each filled once in the static block with the same
 * twenty extensions. Each getter lowercases the extension from FileUtil.getExtensionName, looks it
 * up in its own table, and falls back to that size's "unknow" icon. Callers that pass isFile as
 * false get that size's folder icon and no lookup at all.
 */
package com.tormerex.cloud.util;

import com.tormerex.cloud.R;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileIcons {
	/**
	 * Keys are bare lowercase extensions with no dot. Only the static block writes these maps, so
	 * lookups afterwards just read them.
	 */
	private static final Map<String, Integer> smallIcons = new HashMap<>();
	private static final Map<String, Integer> largeIcons = new HashMap<>();
	private static final Map<String, Integer> icons = new HashMap<>();
	
	static {
		smallIcons.put("xls", R.drawable.file_ic_excel_small);
		smallIcons.put("ppt", R.drawable.file_ic_ppt_small);
		smallIcons.put("doc", R.drawable.file_ic_word_small);
		smallIcons.put("xlsx", R.drawable.file_ic_excel_small);
		smallIcons.put("pptx", R.drawable.file_ic_ppt_small);
		smallIcons.put("docx", R.drawable.file_ic_word_small);
		smallIcons.put("pdf", R.drawable.file_ic_pdf_small);
		smallIcons.put("html", R.drawable.file_ic_unknow_small);
		smallIcons.put("htm", R.drawable.file_ic_unknow_small);
		smallIcons.put("txt", R.drawable.file_ic_txt_small);
		smallIcons.put("rar", R.drawable.file_ic_zip_small);
		smallIcons.put("zip", R.drawable.file_ic_zip_small);
		smallIcons.put("7z", R.drawable.file_ic_zip_small);
		smallIcons.put("mp4", R.drawable.file_ic_video_small);
		smallIcons.put("mp3", R.drawable.file_ic_music_small);
		smallIcons.put("png", R.drawable.file_ic_picture_small);
		smallIcons.put("gif", R.drawable.file_ic_picture_small);
		smallIcons.put("jpg", R.drawable.file_ic_picture_small);
		smallIcons.put("jpeg", R.drawable.file_ic_picture_small);
		smallIcons.put("webp", R.drawable.file_ic_picture_small);
		
		largeIcons.put("xls", R.drawable.file_ic_excel_large);
		largeIcons.put("ppt", R.drawable.file_ic_ppt_large);
		largeIcons.put("doc", R.drawable.file_ic_word_large);
		largeIcons.put("xlsx", R.drawable.file_ic_excel_large);
		largeIcons.put("pptx", R.drawable.file_ic_ppt_large);
		largeIcons.put("docx", R.drawable.file_ic_word_large);
		largeIcons.put("pdf", R.drawable.file_ic_pdf_large);
		largeIcons.put("html", R.drawable.file_ic_unknow_large);
		largeIcons.put("htm", R.drawable.file_ic_unknow_large);
		largeIcons.put("txt", R.drawable.file_ic_txt_large);
		largeIcons.put("rar", R.drawable.file_ic_zip_large);
		largeIcons.put("zip", R.drawable.file_ic_zip_large);
		largeIcons.put("7z", R.drawable.file_ic_zip_large);
		largeIcons.put("mp4", R.drawable.file_ic_video_large);
		largeIcons.put("mp3", R.drawable.file_ic_music_large);
		largeIcons.put("png", R.drawable.file_ic_picture_large);
		largeIcons.put("gif", R.drawable.file_ic_picture_large);
		largeIcons.put("jpg", R.drawable.file_ic_picture_large);
		largeIcons.put("jpeg", R.drawable.file_ic_picture_large);
		largeIcons.put("webp", R.drawable.file_ic_picture_large);
		
		icons.put("xls", R.drawable.file_ic_excel);
		icons.put("ppt", R.drawable.file_ic_ppt);
		icons.put("doc", R.drawable.file_ic_word);
		icons.put("xlsx", R.drawable.file_ic_excel);
		icons.put("pptx", R.drawable.file_ic_ppt);
		icons.put("docx", R.drawable.file_ic_word);
		icons.put("pdf", R.drawable.file_ic_pdf);
		icons.put("html", R.drawable.file_ic_unknow);
		icons.put("htm", R.drawable.file_ic_unknow);
		icons.put("txt", R.drawable.file_ic_txt);
		icons.put("rar", R.drawable.file_ic_zip);
		icons.put("zip", R.drawable.file_ic_zip);
		icons.put("7z", R.drawable.file_ic_zip);
		icons.put("mp4", R.drawable.file_ic_video);
		icons.put("mp3", R.drawable.file_ic_music);
		icons.put("png", R.drawable.file_ic_picture);
		icons.put("gif", R.drawable.file_ic_picture);
		icons.put("jpg", R.drawable.file_ic_picture);
		icons.put("jpeg", R.drawable.file_ic_picture);
		icons.put("webp", R.drawable.file_ic_picture);
	}
	
	/**
	 * This takes the small-icon table, not the default icons table, and it reports directories
	 * through isFile.
	 */
	public static int getIcon(File file) {
		return getSmallIcon(file.getName(), file.isFile());
	}
	
	public static int getIcon(String filename) {
		return getIcon(filename, true);
	}
	
	public static int getIcon(String filename, boolean isFile) {
		if (isFile) {
			// Lowercasing lets "Report.PDF" match the "pdf" key.
			String extension = FileUtil.getExtensionName(filename).toLowerCase();
			Integer icon = icons.get(extension);
			if (icon == null) {
				return R.drawable.file_ic_unknow;
			}
			return icon;
		} else {
			return R.drawable.file_ic_folder;
		}
	}
	
	/**
	 * The name is treated as a file, so it never gets the folder icon.
	 */
	public static int getSmallIcon(String filename) {
		return getSmallIcon(filename, true);
	}
	
	public static int getSmallIcon(String filename, boolean isFile) {
		if (isFile) {
			String extension = FileUtil.getExtensionName(filename).toLowerCase();
			Integer icon = smallIcons.get(extension);
			if (icon == null) {
				return R.drawable.file_ic_unknow_small;
			}
			return icon;
		} else {
			return R.drawable.file_ic_folder_small;
		}
	}
	
	public static int getLargeIcon(String filename) {
		return getLargeIcon(filename, true);
	}
	
	public static int getLargeIcon(String filename, boolean isFile) {
		if (isFile) {
			String extension = FileUtil.getExtensionName(filename).toLowerCase();
			Integer icon = largeIcons.get(extension);
			if (icon == null) {
				return R.drawable.file_ic_unknow_large;
			}
			return icon;
		} else {
			return R.drawable.file_ic_folder_large;
		}
	}
}
