/*
 * Produces a 32-character upper-case hex device id and caches it in a static field, so storage is
 * read once per process. loadDeviceId reconciles two stored copies: one in SharedPreferences
 * through the application singleton, and one in the file at StoragePaths.deviceIdFile. When
 * neither holds a valid id, it builds one from ANDROID_ID, the telephony device id or a random
 * UUID, and writes it to both. Otherwise a valid preference id wins over the file id, and the
 * store that lacks it is rewritten. Both methods are synchronized on the class.
 */
package com.tormerex.cloud.cache;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerex.core.app.BaseApplication;
import com.tormerex.cloud.config.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 获取设备Id的工具
 */
public class DeviceIdHelper {

	/**
	 * 缓存的设备Id,避免重复计算
	 */
	private static String cachedDeviceId;

	/**
	 * 获取设备Id
	 */
	public synchronized static String getDeviceId2(Context context) {
		String preKey = "deviceId";
		String filePath =  StoragePaths.deviceIdFile;
		return loadDeviceId(context, preKey, filePath);
	}

	/**
	 * 加载设备Id,分别从<br>
	 * 1.SharedPreference，<br>
	 * 2.sdcard，<br>
	 * 3.基于设备生成<br>
	 * 这三处获取
	 */
	private static synchronized String loadDeviceId(Context context, String preKey, String filePath) {
		// Only the first call reads storage; later calls return the cached value even if either
		// store changes afterwards.
		if (cachedDeviceId == null) {
			String id = BaseApplication.getInstance().getString4(false, preKey, null);// 从SharedPreference读取id
			File file = new File(filePath);
			String fileId = readFile(file);// 从SD卡读取id
			if (isInvalidId(id) && isInvalidId(fileId)) {// SharedPreference和SD卡上的id都无效时，基于设备生成id
				// A UUID string has 36 characters including 4 dashes, and removing the dashes
				// leaves the 32 that isInvalidId requires.
				cachedDeviceId = buildUuid(context).toString().replaceAll("-", "").toUpperCase();// 生成id
				writeFile(file, cachedDeviceId);// id写入SD卡
				BaseApplication.getInstance().putString(false, preKey, cachedDeviceId);// id写入SharedPreference
			} else if (isInvalidId(id) && !isInvalidId(fileId)) {// SharedPreference上的id无效且SD卡上的id有效
				cachedDeviceId = fileId;
				BaseApplication.getInstance().putString(false, preKey, cachedDeviceId);// id写入SharedPreference
			} else {
				// Reached only when the preference id is valid; a file id that is missing, invalid
				// or different is overwritten with it.
				cachedDeviceId = id;
				if (!TextUtils.equals(id, fileId)) {// SD上的id和SharedPreference上的id不一致时，把SharedPreference上的id写入SD卡
					writeFile(file, id);
				}
			}
		}
		return cachedDeviceId;
	}

	/**
	 * 读本地文件
	 * 
	 * @param file 文件
	 * @return String
	 */
	private static String readFile(File file) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			// The whole file is read at once; a missing file throws here and the method returns
			// null.
			byte[] b = new byte[(int) raf.length()];
			raf.readFully(b);
			// Decodes with the platform default charset.
			return new String(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 写本地文件
	 * 
	 * @param content 内容
	 */
	private static void writeFile(File file, String content) {
		FileOutputStream fos = null;
		try {
			// An existing file is deleted first; otherwise the parent directories are created so
			// the stream can open.
			if (file.exists()) {// 文件存在
				file.delete();// 删除文件
			} else {
				File dir = file.getParentFile();// 文件所在目录对象
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
			fos = new FileOutputStream(file);// 新建文件
			fos.write(content.getBytes());// 写内容
		} catch (Exception e) {
			e.printStackTrace();
		} finally {// 关闭流对象
			if (fos != null) {
				try {
					fos.close();// 关闭流对象
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断ID是否无效
	 */
	private static boolean isInvalidId(String id) {
		// Only the length is checked, so any 32-character string counts as valid.
		return TextUtils.isEmpty(id) || id.length() != 32;
	}

	/**
	 * 基于设备生成UUID
	 */
	private static UUID buildUuid(Context context) {
		UUID deviceUuid = null;
		try {
			final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);// 获得ANDROID_ID
			// An empty value and this one fixed value are both rejected, which moves the source to
			// the telephony id.
			if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {// 如果ANDROID_ID无效过
				String deviceId = null;
				try {
					deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();// 获取设备Id(设备必须有通话功能)
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (!TextUtils.isEmpty(deviceId))
						deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf-8"));// 使用设备ID生成UUID
				}
			} else {
				deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf-8"));// 使用ANDROID_ID生成UUID
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Any exception or missing source ends in a random UUID, so the result is never null.
			if (deviceUuid == null) {
				deviceUuid = UUID.randomUUID();// 生成随机UUID
			}
		}
		return deviceUuid;
	}

}
