/*
 * Creates an honor record in the background by first uploading any local sound file and selected
 * images whose attachment fields are not already present, then posting the request to
 * "Honor/CreateHonor". Each successful upload writes its attachment JSON into both the request
 * params and the task's stored values via putValue, then calls isUploadComplete. The last upload
 * to finish finds both conditions met and calls submit. Upload failures and retryable server
 * errors end in notifyFail, while other handled server errors end in notifyEnd, sometimes after a
 * toast.
 */
package com.tormerex.cloud.module.honor.task;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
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

public class CreateHonorTask extends BackgroundTask{

	private Sound sound;
	private List<SelectImage> images;
	/**
	 * Request body sent to the server: seeded from the session parameters, filled from the
	 * constructor map, and extended with attachment JSON as uploads succeed.
	 */
	private RequestParams params = new RequestParams(App.sessionParams);
	
	public CreateHonorTask(String action, Map<String, String> params) {
		super("honor", action, params);
		// A sound whose file fails checkFile is dropped, so the task then proceeds as if no sound
		// had been given.
		if (params.containsKey("sound")) {
			sound = JsonUtils.toObject(params.get("sound"), Sound.class);
			if (!checkFile(sound.Url)) 
				sound = null;
		}
		if (params.containsKey("images")) {
			images = JsonUtils.toArray(params.get("images"), SelectImage.class);
			checkImage(images);
		}
		
		// Only these keys, plus SourceId below, are transferred into the request params; the raw
		// "sound" and "images" JSON entries are not.
		copy(params, this.params, "Source");
		copy(params, this.params, "content");
		copy(params, this.params, "honorTypeId");
		copy(params, this.params, "imageAttachments");
		copy(params, this.params, "soundAttachments");
		copy(params, this.params, "roleIds");
		copy(params, this.params, "orgIds");
		copy(params, this.params, "storeIds");
		copy(params, this.params, "positions");
		copy(params, this.params, "targetUserIds");
		if (params.containsKey("SourceId")) 
			copy(params, this.params, "SourceId");
	}

	@Override
	protected void execute(int netState) {
		// A media kind counts as done when it is absent or its attachment key is already in
		// params, for example when the constructor map already carried it. If both are done,
		// nothing is uploaded.
		if ((sound == null || this.params.containsKey("soundAttachments")) && (images == null || images.isEmpty() || this.params.containsKey("imageAttachments"))) {
			submit();
		}else {
			// Both uploads may start here. Each success callback calls isUploadComplete, and only
			// the call that finds both conditions met submits.
			if (sound != null && !this.params.containsKey("soundAttachments")) {
				uploadSound();
			}
			if (images != null && !images.isEmpty() && !this.params.containsKey("imageAttachments")) {
				uploadImages();
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImages() {
		ImageUploader.upload(UploadModule.Honor, images, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
			@Override
			public void onProgress(final int current, final int total) {
				LogManager.debug("OSSImageUploader --onProgress " + current + " " + total);
			}

			@Override
			public void onResult(Map<String, Image> uploadedImageMap, List<Image> serverImages, List<String> uploadFailPaths, List<String> unexistPaths) {
				// A single failed image fails the whole task, so a partial image set is never
				// submitted.
				if (uploadFailPaths.size() > 0) {
					notifyFail();
				} else {
					String imageAttachments = JsonUtils.toJson(serverImages);
					// Stored both in this request's params and, through putValue, in the task's
					// own values.
					params.put("imageAttachments", imageAttachments);
					putValue("imageAttachments", imageAttachments);
					// The uploaded local files, the keys of uploadedImageMap, are registered with
					// FileUtils.addTempFiles.
					FileUtils.addTempFiles(uploadedImageMap.keySet());
					isUploadComplete();
				}
			}
		});
	}

	/**
	 * 上传声音
	 */
	private void uploadSound() {
		List<String> sounds = new ArrayList<>();
		if (sound != null) 
			sounds.add(sound.Url);
		if (sounds.size() > 0) {
			FileUploader.upload(UploadModule.Honor, sounds, new FileUploader.UploadListener() {
				@Override
				public void onProgress(int current, int total) {
					LogManager.debug("OSSFileUploader --onProgress " + current + " " + total);

				}
				@Override
				public void onResult(Map<String, String> successFiles, List<String> new_names, List<String> errorFiles) {
					LogManager.debug("OSSFileUploader --onResult " + successFiles.size() + " " + errorFiles.size());
					if (successFiles.size() == 0 && errorFiles.size() > 0) {
						notifyFail();
					} else if (sound != null && successFiles.containsKey(sound.Url)) {
						// The local path is replaced by the server-side name mapped from it, so
						// the attached Sound refers to the uploaded file. It is then wrapped in a
						// one-element list for the JSON.
						sound.Url = successFiles.get(sound.Url);
						List<Sound> sounds = new ArrayList<Sound>();
						sounds.add(sound);
						String soundAttachments = JsonUtils.toJson(sounds);
						params.put("soundAttachments", soundAttachments);
						putValue("soundAttachments", soundAttachments);
						FileUtils.addTempFiles(successFiles.keySet());
						isUploadComplete();
					}
				}
			});
		}
	}
	
	/**
	 * 检查上传完成，并触发提交
	 */
	private boolean isUploadComplete() {
		// Same condition as in execute. It is rechecked after each upload so the upload that
		// finishes second triggers submit.
		if ((sound == null || params.containsKey("soundAttachments")) && (images == null || images.isEmpty() || params.containsKey("imageAttachments"))) {
			submit();
			return true;
		}
		return false;
	}
	
	private void submit() {
		// The base task's timestamp travels with the request.
		HttpUtil.requestWithTypeAndLevel("Honor/CreateHonor", params, getTimeStamp(), "2", new HttpResultHandler(false, false) {

			@Override
			protected void handStart() {
			}

			@Override
			protected void handFinish() {
			}

			@Override
			public void onError(ErrorInfo err, String errMsg) {
				super.onError(err, errMsg);
				// Retryable errors fail the task so it can run again. Unknown-server and parse
				// errors end it with a generic toast, duplicate-submission errors end it silently,
				// and plain server errors end it showing the server's message.
				if (err.isRetryable()) {
					notifyFail();
				} else if (err.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || err.getErrorType() == ErrorType.PARSE_ERROR) {
					ToastUtil.show("你的荣誉创建失败");
					notifyEnd();
				} else if (err.getErrorType() == ErrorType.REPEAT_ERROR) {
					notifyEnd();
				} else if (err.getErrorType() == ErrorType.SERVER_ERROR) {
					ToastUtil.show(errMsg);
					notifyEnd();
				}
			}

			@Override
			public void onSuccess(String result) {
				ToastUtil.show("你的荣誉已颁发成功啦");
				notifyEnd();
			}
		});
	}

}
