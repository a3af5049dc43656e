/*
 * Creates or updates an inspection summary through "Inspection/CreateOrUpdateSummary". The Sounds
 * param is split in two: a Url containing "://" counts as already remote and becomes a prepared
 * JSON in remoteSound, while a local path is kept for upload. Images listed under "hasList" are
 * already on the server and are merged into Img with new uploads. execute chooses among uploading
 * images, uploading the sound, or submitting directly. Upload callbacks store their JSON in
 * soundString or imgString and in requestParams, then call submitIfReady. Success ends the task
 * and broadcasts a summary-complete action.
 */
package com.tormerex.cloud.module.inspection.task;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionTaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.FileUploader;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InspectionSummaryTask extends BackgroundTask {
	
	private RequestParams requestParams;
	/**
	 * Images from hasList, put into Img after the new uploads, or alone when nothing new is
	 * uploaded.
	 */
	private List<Image> existingImages;
	private List<SelectImage> images;
	private Sound sound;
	/**
	 * Set only after a local sound uploads; it counts as the sound being ready.
	 */
	private String soundString;
	private String imgString;
	/**
	 * Prepared JSON for a sound that is already remote; when set, the sound is never uploaded.
	 */
	private String remoteSound;
	
	@SuppressWarnings("unchecked")
	public InspectionSummaryTask(String cacheType, Map<String, String> params) {
		super(InspectionTaskType.INSPECTION_SUMMARY.name(), cacheType, params);
		
		requestParams = new RequestParams(App.sessionParams);
		
		if (params.containsKey("hasList")) {
			existingImages = JsonUtils.toArray(params.get("hasList"), Image.class);
		}
		if (params.containsKey("Sounds")) {
			sound = JsonUtils.toObject(params.get("Sounds"), Sound.class);
			LogManager.debug("AddInspectionSummaryTask========sound1======="+sound);
			if(sound.Url.contains("://")){
				// Example: a Url ending in "/voice.amr" gives soundName "voice.amr". Size is
				// carried over, and sound stays non-null.
				String soundName = sound.Url.substring(sound.Url.lastIndexOf("/")+1);
				long fileSize = sound.Size;
				Sound soundObj = new Sound(fileSize, soundName);
				List<Sound> temp = new ArrayList<Sound>();
				temp.add(soundObj);
				remoteSound = JsonUtils.toJson(temp);
			}else{
				// A local sound that fails checkFile is dropped.
				if (!checkFile(sound.Url)) sound = null;
			}
			LogManager.debug("AddInspectionSummaryTask========sound2======="+sound);
		}
		if(params.containsKey("Img")){
			images = JsonUtils.toArray(params.get("Img"), SelectImage.class);
			checkImage(images);
		}

		copy(params, requestParams, "InspectionId");
		copy(params, requestParams, "Id");
		copy(params, requestParams, "Content");
		copy(params, requestParams, "qsc");
		copy(params, requestParams, "targetTenantId");
	}

	private void uploadImages() {
		ImageUploader.upload(UploadModule.InspectionSummary, images, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
			@Override
			public void onResult(Map<String, Image> map, List<Image> images, List<String> failed, List<String> absent) {
				if (failed.size() > 0) notifyFail();
				else {
					if(existingImages != null && existingImages.size() > 0){
						// Here images is the callback's uploaded list. Existing images are
						// appended after it, so new uploads come first in Img.
						images.addAll(existingImages);
					}
					imgString = JsonUtils.toJson(images);
					FileUtils.addTempFiles(map.keySet());
					requestParams.put("Img", imgString);
					submitIfReady();
				}
				
			}
			
			@Override
			public void onProgress(int progress, int total) {
			}
		});
	}
	
	private void uploadSound() {
		List<String> localSounds = new ArrayList<String>();
		if (sound != null) localSounds.add(sound.Url);

		if(localSounds.size()>0){
			FileUploader.upload(UploadModule.InspectionSummary, localSounds, new FileUploader.UploadListener() {
				@Override
				public void onProgress(int progress, int total) {
				}
				
				@Override
				public void onResult(Map<String, String> map, List<String> urlList, List<String> failedList) {
					// The task fails only when nothing uploaded and something failed.
					if (map.size() == 0 && failedList.size() > 0) notifyFail();
					else {
						if(sound != null && map.containsKey(sound.Url)){
							// The local path is replaced by the remote URL before it is serialized
							// into Sounds.
							sound.Url = map.get(sound.Url);
							List<Sound> soundList = new ArrayList<Sound>();
							soundList.add(sound);
							soundString = JsonUtils.toJson(soundList);
							requestParams.put("Sounds", soundString);
						}
						FileUtils.addTempFiles(map.keySet());
						submitIfReady();
					}
				}
			});
		}
		
	}
	
	private boolean submitIfReady(){
		// Sound counts as ready once uploaded (soundString) or already remote (remoteSound).
		// Images count as ready once imgString is set.
		if((sound == null || soundString != null || remoteSound != null)
				&& (images == null || images.isEmpty() || imgString != null)){
			submit();
			return true;
		}
		return false;
	}

	
	private void submit() {
		LogManager.debug("AddInspectionSummaryTask========sortImages======="+sound+"====="
				+ "soundString==="+soundString+"======hasSound======="
				+ remoteSound+"============");
		
		HttpUtil.requestWithTypeAndLevel("Inspection/CreateOrUpdateSummary", requestParams, getTimeStamp(), "2", new HttpResultHandler(false, false) {
			@Override
			protected void handStart() {
			}
			
			@Override
			protected void handFinish() {
			}
			
			@Override
			public void onSuccess(String result) {
				LogManager.debug("result-----"+result);
				notifyEnd();
				context.sendBroadcast(new Intent("com.tormerex.dudu.action.InspectionSummaryComplete"));
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				if (error.isRetryable()) notifyFail();
				else if ((error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR 
						|| error.getErrorType() == ErrorType.SERVER_ERROR 
						|| error.getErrorType() == ErrorType.PARSE_ERROR)){
					// Server and parse errors show a failure toast and end. REPEAT_ERROR ends
					// silently, and other non-retryable types do neither.
					showFailureAndEnd();
				} else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
					notifyEnd();
				}
			}

			private void showFailureAndEnd() {
				ToastUtil.show("您的总结创建失败");
				InspectionSummaryTask.this.notifyEnd();
			}
		});
	}
	
	@Override
	protected void execute(int whichTime) {
		if ((images != null && !images.isEmpty()) || sound != null) {
			// With new images: if there is no sound, only images upload. If the sound is remote,
			// Sounds is set first so submitIfReady passes after the image upload. If the sound is
			// local, it uploads alongside the images unless soundString already exists.
			if(images != null && images.size() > 0){
				if(sound == null){
					uploadImages();
					return;
				}
				if(remoteSound != null){
					requestParams.put("Sounds", remoteSound);
					uploadImages();
				}else{
					if (soundString == null) uploadSound();
					uploadImages();
				}
				return;
			}
			// Sound without new images: any existing images are sent as Img. Then the request
			// submits with remoteSound, or with the uploaded sound, or the sound is uploaded and
			// the callback submits.
			if(sound != null && (images == null || images.isEmpty())){
				if(existingImages != null && existingImages.size() > 0){
					imgString = JsonUtils.toJson(existingImages);
					requestParams.put("Img", imgString);
				}
				if(remoteSound != null){
					requestParams.put("Sounds", remoteSound);
					submit();
					return;
				}else{
					if (soundString != null) submit();
					else uploadSound();
					return;
				}
			}
		}else {
			// No new media: only existing images, if any, go into Img before submitting.
			if(existingImages != null && existingImages.size() > 0){
				imgString = JsonUtils.toJson(existingImages);
				requestParams.put("Img", imgString);
			}
			submit();
			return;
		}
	}

}
