/*
 * Groups Android permission names into arrays by feature (storage, camera, audio, camera with
 * audio, location), so a screen can request each set in one call.
 */
package com.tormerex.cloud.util;

public class Permissions {
	
	public static String[] storagePermissions=new String[]{
		//读SD卡
		"android.permission.READ_EXTERNAL_STORAGE",
		
		//写SD卡
		"android.permission.WRITE_EXTERNAL_STORAGE",
	};
	
	public static String[] cameraPermissions=new String[]{
		//相机
		"android.permission.CAMERA",
	};
	
	public static String[] audioPermissions=new String[]{
		//录音
		"android.permission.RECORD_AUDIO",
		
	};
	
	/**
	 * Holds the camera and audio entries together, for screens that need both.
	 */
	public static String[] cameraAndAudioPermissions=new String[]{
		//相机
		"android.permission.CAMERA",
		
		//录音
		"android.permission.RECORD_AUDIO",
		
	};
	
	public static String[] locationPermissions=new String[]{
		//读取手机模糊位置
		"android.permission.ACCESS_COARSE_LOCATION",
		
		//读取手机精确位置
		"android.permission.ACCESS_FINE_LOCATION",
	};
}
