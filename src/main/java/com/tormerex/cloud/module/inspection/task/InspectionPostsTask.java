/*
 * Publishes a post to "BBS/CreateBBS" from copied params, uploading any selected images first.
 * execute submits directly when there are no images or "Files" is already in the request.
 * Otherwise uploadImages sends them as WEBP, stores the resulting JSON under "Files" and then
 * submits. Success shows a toast and ends the task.
 */
package com.tormerex.cloud.module.inspection.task;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.inspection.InspectionTaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

public class InspectionPostsTask extends BackgroundTask {

	private RequestParams requestParams;
	private List<SelectImage> images;

	@SuppressWarnings("unchecked")
	public InspectionPostsTask(String cacheType, Map<String, String> params) {
        super(InspectionTaskType.INSPECTIONPOSTS.name(), cacheType, params);
        requestParams = new RequestParams(App.sessionParams);
        // Images are optional; without this key execute goes straight to submit.
        if(params.containsKey("images")){
			images = JsonUtils.toArray(params.get("images"), SelectImage.class);
			checkImage(images);
		}
        
        copy(params, requestParams, "Content");
        copy(params, requestParams, "Type");
        copy(params, requestParams, "fcousType");
        copy(params, requestParams, "Params");
        // A caller-supplied Files value also makes execute skip the upload.
        copy(params, requestParams, "Files");
        copy(params, requestParams, "atUserIds");
        copy(params, requestParams, "IsQSC");
        copy(params, requestParams, "ImportantType");
	}
	
	private void uploadImages() {
		ImageUploader.upload(UploadModule.InspectionPosts, images, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
			@Override
			public void onResult(Map<String, Image> map, List<Image> images, List<String> failed, List<String> absent) {
				// Any failed image fails the run. Files is not set, so the next execute uploads
				// all images again.
				if (failed.size() > 0) notifyFail();
				else {
					String json = JsonUtils.toJson(images);
					requestParams.put("Files", json);
					// Files is written to the request and passed to putValue; execute's
					// requestParams.has("Files") check is what skips re-uploading.
					putValue("Files", json);
					FileUtils.addTempFiles(map.keySet());
					submit();
				}
			}
			
			@Override
			public void onProgress(int progress, int total) {
			}
		});
	}
	
	private void submit() {
		HttpUtil.requestWithTypeAndLevel("BBS/CreateBBS", requestParams, getTimeStamp(), "2", new HttpResultHandler(false, false) {
			@Override
			protected void handStart() {
			}
			
			@Override
			protected void handFinish() {
			}
			
			@Override
			public void onSuccess(String result) {
				ToastUtil.show("发布成功");
				notifyEnd();
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors go to notifyFail. Server and parse errors show a failure toast
				// and end, REPEAT_ERROR ends silently, and other non-retryable types do neither.
				if (error.isRetryable()) notifyFail();
				else if ((error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR 
						|| error.getErrorType() == ErrorType.SERVER_ERROR 
						|| error.getErrorType() == ErrorType.PARSE_ERROR)){
					showFailureAndEnd();
				} else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
					notifyEnd();
				}
			}

			private void showFailureAndEnd() {
				ToastUtil.show("发布失败");
				InspectionPostsTask.this.notifyEnd();
			}
		});
	}
	
	@Override
	protected void execute(int whichTime) {
		// Example: two images and no Files means upload first; zero images means submit now.
		if (images == null || images.isEmpty() || requestParams.has("Files")) submit();
		else uploadImages();
	}

}
