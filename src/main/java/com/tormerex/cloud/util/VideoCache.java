/*
 * Caches videos as files under StoragePaths.dynamicVideoDir, each named by its video id, and
 * downloads them through DownloadManager. Download records are looked up by URL. getVideoState
 * matches the file on disk against that record, and as a side effect it removes records and
 * deletes files that no longer match. download deletes any old file and then queues a new download
 * into that same path. Progress and the final result are sent to an optional
 * VideoDownloadListener.
 */
package com.tormerex.cloud.util;

import android.content.Context;
import android.text.TextUtils;

import com.tormerex.cloud.bean.BaseVideo;
import com.tormerex.cloud.bean.DownloadInfo;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.DownloadManager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class VideoCache {

	public static final String videoDir = StoragePaths.dynamicVideoDir;
	
	
	
	/**
	 * The result is CACHED only when a readable file exists and its record is in SUCCESS. WAITING,
	 * STARTED and LOADING give DOWNLOADING. Every other case gives NOT_CACHED, which clears out
	 * the record when there is one and deletes the file when there is no record. Calling this can
	 * therefore change both the disk and the download database.
	 */
	public static int getVideoState(Context context, BaseVideo baseVideoInfo){
		int videoState = VideoCacheUtil.NOT_CACHED;
		
        // An empty or null id maps to the shared name "video", so every such video resolves to the
        // same file.
        File file = getVideoFile(baseVideoInfo.id);
        
        DownloadManager mDownloadManager = DownloadManager.getInstance(context);
        DownloadInfo downloadInfo = mDownloadManager.findByUrl(baseVideoInfo.url);
        LogManager.debug("getVideoState    downloadInfo"+downloadInfo);
        if (file.exists() && file.isFile() && file.canRead()) {
            if (downloadInfo != null) {
            	LogManager.debug("getVideoState    downloadInfo"+downloadInfo.getState());
            	if (downloadInfo.getState() == HttpHandler.State.WAITING) {
            		videoState = VideoCacheUtil.DOWNLOADING;
                }else if (downloadInfo.getState() == HttpHandler.State.STARTED) {
                	videoState = VideoCacheUtil.DOWNLOADING;
                } else if (downloadInfo.getState() == HttpHandler.State.LOADING) {
                	videoState = VideoCacheUtil.DOWNLOADING;
                } else if (downloadInfo.getState() == HttpHandler.State.CANCELLED){
                	videoState = VideoCacheUtil.NOT_CACHED;
                	try {
						mDownloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
                }else if(downloadInfo.getState() == HttpHandler.State.FAILURE){
                    try {
                    	videoState = VideoCacheUtil.NOT_CACHED;
                		mDownloadManager.removeDownload(downloadInfo);
    				} catch (DbException e) {
    					e.printStackTrace();
    				}
                }else if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {//下载过
                	videoState = VideoCacheUtil.CACHED;
				}else{
					try {
						videoState = VideoCacheUtil.NOT_CACHED;
						LogManager.debug("removeDownload downloadInfo");
						mDownloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
            } else {     
            	videoState = VideoCacheUtil.NOT_CACHED;
            	LogManager.debug("/没下载过 或者下载过 数据库被删了");
            	// If the file exists but has no record, it cannot be trusted as complete, so it is
            	// deleted.
            	if(file.exists()){
            		file.delete();
            	}
            }
        } else {     
        	videoState = VideoCacheUtil.NOT_CACHED;
        	// If the file is missing or unreadable, any record left over for its URL is removed.
        	if (downloadInfo != null) {
        		try {
           		 LogManager.debug("/没下载过 或者下载过 downloadInfo");
                mDownloadManager.removeDownload(downloadInfo);
        		} catch (DbException e) {
        			e.printStackTrace();
        		}
        	}
           if(file.exists()){
        		file.delete();
        	}
        }
        return videoState;
	}
	
	/**
	 * An empty or null id falls back to "video". Any other id is used exactly as given, with no
	 * characters replaced.
	 */
	public static String safeFileName(String videoId){
		String fileName = "video";
		if(TextUtils.isEmpty(videoId)){
			return fileName;
		}else{
			return videoId;
		}
	}

	/**
	 * Both callbacks identify the video by its download URL, not by its id.
	 */
	public interface VideoDownloadListener {
		/**
		 * 下载完成或失败
		 * @param downloadUrl 下载地址
		 * @param success true:下载成功；false:下载失败
		 */
		public void onComplete(String downloadUrl, boolean success);
		/**
		 * 视频下载进度更新
		 * @param downloadUrl 下载地址
		 * @param total 视频总大小
		 * @param loaded 已下载大小
		 */
		public void onProgress(String downloadUrl, long total, long loaded);
	}
	
	public static void download(Context context, final BaseVideo baseVideoInfo, final VideoDownloadListener listener){
		File file = getVideoFile(baseVideoInfo.id);
		// The old file is deleted first so that the new download writes into an empty path.
		if (file.exists()) {
			file.delete();
		}
		
		RequestCallBack<File> callback = new RequestCallBack<File>() {
			// Each callback forwards only when a listener was supplied, and it passes
			// baseVideoInfo.url along.
			@Override
			public void onFailure(HttpException error, String msg) {
				if(listener != null){
					listener.onComplete(baseVideoInfo.url, false);
				}
			}
			
			@Override
			public void onLoading(long total, long loaded, boolean isUploading) {
				super.onLoading(total, loaded, isUploading);
				if(listener != null){
					listener.onProgress(baseVideoInfo.url, total, loaded);
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if(listener != null){
					listener.onComplete(baseVideoInfo.url, true);
				}
			}
		};
		
		//下载缓存
		DownloadManager mDownloadManager = DownloadManager.getInstance(context);
		
		DownloadInfo downloadInfo = mDownloadManager.findByUrl(baseVideoInfo.url);
		LogManager.debug("downloadInfo"+downloadInfo);
		LogManager.debug("baseVideoInfo   url"+baseVideoInfo.url);
        // The existing record is only logged here. It is not removed or checked before
        // addDownload.
        if (downloadInfo != null) {
        	LogManager.debug("downloadInfo.getState"+downloadInfo.getState());
        }
		
		try {
			mDownloadManager.addDownload(baseVideoInfo.url, safeFileName(baseVideoInfo.id), getVideoPath(baseVideoInfo.id), true, false, callback, "dynamic", true);
		} catch (DbException e) {
			e.printStackTrace();
			if(listener != null){
				listener.onComplete(baseVideoInfo.url, false);
			}
		}
	}
	
	public static String getVideoPath(String videoId){
		// The path is built by plain concatenation of videoDir and the safe file name.
		return videoDir + safeFileName(videoId);
	}
	
	public static File getVideoFile(String videoId){
		return new File(getVideoPath(videoId));
	}
	
}
