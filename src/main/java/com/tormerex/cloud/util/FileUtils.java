/*
 * File helpers for formatting sizes, copying, splitting names from extensions, sharing through a
 * chooser, and handling temporary files. Temporary files are made under StoragePaths.tempDir by
 * createTempFilePath. addTempFile and addTempFiles record them in a persisted CacheStore list.
 * clearTempFiles later deletes every listed path and saves the emptied list. Only existing files
 * inside tempDir are ever added to that list.
 */
package com.tormerex.cloud.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.config.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileUtils {

	/**
	 * 格式化文件大小
	 * @param size 文件大小
	 */
	public static String formatFileSize(long size) {
		String fileSizeString = null;
		DecimalFormat df = new DecimalFormat("#.0");
		// Thresholds are 1024, 1024² and 1024³. For example, 1536 becomes 1536 / 1024.0 = 1.5,
		// printed as "1.5KB". Sizes under 1024 bytes stay whole numbers followed by "B".
		if (size < 1024) {
			fileSizeString = size + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			fileSizeString = df.format(size / 1048576.0) + "M";
		} else {
			fileSizeString = df.format(size / 1073741824.0) + "G";
		}

		return fileSizeString.toString();
	}

	/**
	 * 格式化文件大小
	 * @param file 需要格式化的文件，该方法会获取文件的大小
	 */
	public static String formatFileSize(File file) {
		return formatFileSize(file.length());
	}

	/**
	 * 清除临时文件
	 */
	public static void clearTempFiles() {
		// If no list has been stored, nothing happens. Otherwise the paths that still exist are
		// deleted, and the list is saved back empty, so each recorded path is handled only once.
		List<String> list = CacheStore.getList(CacheStore.CacheKey.DELETE_TEMP_FILES, String.class);
		if(list != null){
			for (String filePath : list) {
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
			}
			list.clear();
			CacheStore.put(CacheStore.CacheKey.DELETE_TEMP_FILES, list);
		}
	}

	/**
	 * 分享文件
	 */
	public static void shareFile(Activity activity, File file) {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){			
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Android N on, a content URI from the app's FileProvider authority is shared. Older
		// versions get a plain file URI.
		Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(App.getInstance(), "com.tormerex.cloud.fileprovider", file) : Uri.fromFile(file);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		it.setType("*/*");
		activity.startActivity(Intent.createChooser(it, "分享"));
	}

	public static void addTempFiles(Collection<String> resources) {
		if (resources == null || resources.size() <= 0) {
			return;
		}
		List<String> list = new ArrayList<>();
		boolean flag = false;
		for (String path : resources) {
			if(path != null){
				File file = new File(path);
				// A path is kept only if the file exists and its absolute path lies under tempDir.
				// Absolute paths are stored, and the list is appended to without removing
				// duplicates.
				if (file.exists() && file.getAbsolutePath().startsWith(StoragePaths.tempDir)) {
					flag = true;
					list.add(file.getAbsolutePath());
				}
			}
		}

		// If no path qualified, the stored list is left as it is.
		if (flag) {
			List<String> deleteList = CacheStore.getList(CacheStore.CacheKey.DELETE_TEMP_FILES, String.class);
			if (deleteList == null) {
				deleteList = new ArrayList<>();
			}
			deleteList.addAll(list);
			CacheStore.put(CacheStore.CacheKey.DELETE_TEMP_FILES, deleteList);
		}
	}

	public static boolean copyFile(File src, File tar) {
		if (!src.exists()) {
			return false;
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			// Any existing target is deleted before writing. A missing source returns false
			// earlier without touching the target.
			if (tar.exists()) {				
				tar.delete();
			}
			fos = new FileOutputStream(tar);
			byte[] buf = new byte[1444];
			int len = 0;
			while ((len = fis.read(buf)) != -1) {
				fos.write(buf, 0, len);
			} 
			// True is returned only after the whole stream has been copied. Any exception returns
			// false and may leave a partly written target behind. Both streams are closed in
			// finally either way.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static boolean copyFile(File src, String tarPath) {
		File targetFile = new File(tarPath);
		return copyFile(src, targetFile);
	}

	public static String getNameWithoutExtension(File file) {
		String fullName = file.getName();
		// Only the last dot is cut, so "a.tar.gz" gives "a.tar" and ".bashrc" gives "".
		return fullName.contains(".") ? fullName.substring(0, fullName.lastIndexOf(".")) : fullName;
	}
	
	public static String getExtension2(String filename) {
		// The result keeps the leading dot, as in "a.tar.gz" giving ".gz". A name without a dot
		// gives "".
		return filename.contains(".") ? filename.substring(filename.lastIndexOf("."), filename.length()) : "";
	}
	
	public static String getExtension(String filename) {
		// Only the last path segment is used, so a dot in a directory name, as in "/x.y/file", is
		// not taken as an extension.
		return getExtension2(new File(filename).getName());
	}

	public static String getNameWithoutExtension(String filePath) {
		return getNameWithoutExtension(new File(filePath));
	}

	public static void addTempFile(String resource) {
		if (TextUtils.isEmpty(resource) ||resource == null) {
			return;
		}

		File file = new File(resource);
		// Unlike addTempFiles, this stores the path string as given, not its absolute form.
		if (file.exists() && file.getAbsolutePath().startsWith(StoragePaths.tempDir)) {
			List<String> deleteList = CacheStore.getList(CacheStore.CacheKey.DELETE_TEMP_FILES, String.class);
			if (deleteList == null) {
				deleteList = new ArrayList<>();
			}
			deleteList.add(resource);
			CacheStore.put(CacheStore.CacheKey.DELETE_TEMP_FILES, deleteList);
		}
	}

	/**
	 * Holds the last timestamp handed out. It is read and written only inside the synchronized
	 * createTempFilePath, so names stay distinct within the process even when several calls land
	 * in the same millisecond.
	 */
	private static long lastTempTime;

	/**
	 * 根据扩展名自动创建临时文件路径
	 * @param extensionName . + 后缀名，如：.jpg
	 */
	public synchronized static String createTempFilePath(String extensionName) {
		File dir = new File(StoragePaths.tempDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The name is the current time in milliseconds, kept above the last one handed out,
		// followed by extensionName, which must include its leading dot.
		long time = System.currentTimeMillis();
		if (time <= lastTempTime) {
			time = lastTempTime + 1;
		}
		lastTempTime = time;
		// The path is built by plain concatenation, so any separator has to come from tempDir.
		return StoragePaths.tempDir + time + extensionName;
	}

	public static boolean fileExists(String filePath) {
		return filePath != null && new File(filePath).exists();
	}

	public static long parseNumberSegment(String fileName) {
		// This reads the numeric segment just before the last dot. "a.123.jpg" gives 123, while
		// "photo" and "a.b.jpg" give 0. A run of digits too long for a long makes Long.valueOf
		// throw NumberFormatException.
		String[] arr = fileName.split("\\.");
		if (arr.length > 1 && arr[arr.length - 2].matches("^[0-9]+$")) {
			return Long.valueOf(arr[arr.length - 2]);
		}
		
		return 0;
	}
}
