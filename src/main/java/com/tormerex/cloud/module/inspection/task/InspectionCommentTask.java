/*
 * Submits one inspection item result to "Inspection/CreateItemResult", uploading its media first
 * when needed. A non-empty "type" selects the media path: the constructor decodes an optional
 * local sound, images and an itemResult. execute then starts whichever uploads are still missing,
 * and each upload callback writes remote JSON into itemResult.Sounds or itemResult.Imgs before
 * calling submitIfReady. An empty type means the caller supplied a ready ItemStatusList, and
 * execute submits at once. On success the task ends, may broadcast an add-comment action, and
 * sends an IM message when sendMsg is "1".
 */
package com.tormerex.cloud.module.inspection.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionTaskType;
import com.tormerex.cloud.bean.inspection.QSCInspectionItemResult;
import com.tormerex.cloud.im.tool.NIMTool;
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
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InspectionCommentTask extends BackgroundTask {
	
	private RequestParams requestParams;
	private QSCInspectionItemResult itemResult;
	private Sound sound;
	private List<SelectImage> images;
	private String qsc;
	private String sendMsg;
	private String userId;
	private String type;
	
	@SuppressWarnings("unchecked")
	public InspectionCommentTask(String cacheType, Map<String, String> params) {
		super(InspectionTaskType.INSPECTION_COMMENT.name(), cacheType, params);
		
		requestParams = new RequestParams(App.sessionParams);
		type = params.get("type");
		qsc = params.get("qsc");
		
		if (!TextUtils.isEmpty(type)) {
			if (params.containsKey("sound")) {
				sound = JsonUtils.toObject(params.get("sound"), Sound.class);
				// A sound whose Url fails checkFile is dropped, so execute and submitIfReady treat
				// the result as having no sound.
				if (!checkFile(sound.Url)) sound = null;
			}
			if(params.containsKey("images")){
				images = JsonUtils.toArray(params.get("images"), SelectImage.class);
				checkImage(images);
			}
			
			if(params.containsKey("itemResult")){
				itemResult = JsonUtils.toObject(params.get("itemResult"), QSCInspectionItemResult.class);
			}
			
			sendMsg = params.get("sendMsg");
			userId = params.get("userId");
		} else {
			// Without type, ItemStatusList arrives already serialized, and submit sends it
			// unchanged.
			copy(params, requestParams, "ItemStatusList");
		}

		// These four keys are copied on both paths.
		copy(params, requestParams, "PointId");
		copy(params, requestParams, "targetTenantId");
		copy(params, requestParams, "qsc");
		copy(params, requestParams, "CreateTime");
	}

	private void uploadImages() {
		ImageUploader.upload(UploadModule.Inspection, images, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
			@Override
			public void onResult(Map<String, Image> map, List<Image> images, List<String> failed, List<String> absent) {
				// One failed image fails the whole run. Imgs stays null, so the next execute
				// uploads every image again.
				if (failed.size() > 0) notifyFail();
				else {
					itemResult.Imgs = JsonUtils.toJson(images);
					FileUtils.addTempFiles(map.keySet());
					// When both uploads run, the first callback to finish gets false from
					// submitIfReady because the other field is still null. The second callback
					// submits.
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
			FileUploader.upload(UploadModule.Inspection, localSounds, new FileUploader.UploadListener() {
				@Override
				public void onProgress(int progress, int total) {
				}
				
				@Override
				public void onResult(Map<String, String> map, List<String> urlList, List<String> failedList) {
					// The task fails only when nothing uploaded and something failed; with the
					// single sound, that means its file failed.
					if (map.size() == 0 && failedList.size() > 0) notifyFail();
					else {
						if(sound != null && map.containsKey(sound.Url)){
							// The local path is replaced in place by the remote URL, then wrapped
							// as a one-element JSON array.
							sound.Url = map.get(sound.Url);
							List<Sound> soundList = new ArrayList<Sound>();
							soundList.add(sound);
							itemResult.Sounds = JsonUtils.toJson(soundList);
						}
						FileUtils.addTempFiles(map.keySet());
						submitIfReady();
					}
				}
			});
		}
		
	}
	
	private boolean submitIfReady(){
		// Each media kind must be absent or already stored in itemResult. Example: sound set, no
		// images, Sounds null gives false; after the sound upload fills Sounds it gives true.
		if((sound == null || itemResult.Sounds != null)
				&& (images == null || images.isEmpty() || itemResult.Imgs != null)){
			submit();
			return true;
		}
		return false;
	}
	
	private void submit() {
		if(!TextUtils.isEmpty(type)){
			// ItemStatusList is rebuilt at each submit as a one-element array, so it carries the
			// latest uploaded Sounds and Imgs.
			List<QSCInspectionItemResult> resultList = new ArrayList<QSCInspectionItemResult>();
			resultList.add(itemResult);
			requestParams.put("ItemStatusList", JsonUtils.toJson(resultList));
		}
		
		HttpUtil.requestWithTypeAndLevel("Inspection/CreateItemResult", requestParams, getTimeStamp(), "2", new HttpResultHandler(false, true) {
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
				if(TextUtils.equals("addComment", type)){
					context.sendBroadcast(new Intent("com.tormerex.dudu.action.AddInspectionComment"));
				}
				sendInspectionMessage(result);
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors go to notifyFail. Server and parse errors end the task,
				// REPEAT_ERROR also ends it, and other non-retryable types call neither.
				if (error.isRetryable()) notifyFail();
				else if ((error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR 
						|| error.getErrorType() == ErrorType.SERVER_ERROR 
						|| error.getErrorType() == ErrorType.PARSE_ERROR)){
					notifyEndOnly();
				} else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
					notifyEnd();
				}
			}

			private void notifyEndOnly() {
				InspectionCommentTask.this.notifyEnd();
				
			}

			private void sendInspectionMessage(String result) {
				if("1".equals(sendMsg)){
					// Hyphens are stripped from userId for the P2P session. Status1 must hold
					// integer text, or Integer.valueOf throws NumberFormatException.
					NIMTool.sendInspectionMessage(userId.replaceAll("-", ""), SessionTypeEnum.P2P, 
							getValue("targetTenantId"), getValue("InspectionId"), 
								getValue("PointId"), itemResult.ItemId, result, 
								getValue("ItemName"), Integer.valueOf(getValue("Status1")), qsc);
				}
				
			}
		});
	}
	
	@Override
	protected void execute(int whichTime) {
		if(!TextUtils.isEmpty(type)){
			// On a later run where both uploads already succeeded, this submits without uploading
			// again.
			if ((sound == null || itemResult.Sounds != null)
					&& (images == null || images.isEmpty() || itemResult.Imgs != null)) {
				submit();
				return;
			}
			if (sound != null && itemResult.Sounds == null) uploadSound();
			if (images != null && !images.isEmpty() && itemResult.Imgs == null) uploadImages();
		} else {
			submit();
		}
	}

}
