/*
 * Edits an existing notice on the server as a background task, following the same image flow as
 * the create task: parse "imagePaths", upload images not yet on the server, write the combined
 * image JSON under "image", then call updateNotice. The constructor also sets "image" to an empty
 * JSON array when no images are selected, so removing every image is sent explicitly. Success ends
 * the task with getTaskObject() and records no red dot; failures end in notifyFail or notifyEnd by
 * error type.
 */
package com.tormerex.cloud.module.notice.task;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.notice.NoticeTaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpdateNoticeTask extends BackgroundTask {

	private List<SelectImage> images;

	private RequestParams params = new RequestParams(App.sessionParams);

	public UpdateNoticeTask(String taskType, Map<String, String> values) {
		super(NoticeTaskType.UPDATE_NOTICE.name(), taskType, values);
		images = JsonUtils.toArray(values.get("imagePaths"), SelectImage.class);
		if (images == null)
			images = new ArrayList<>();

		checkImage(images);

		copy(values, params, "title");
		copy(values, params, "content");
		copy(values, params, "id");
		// This request carries "noticeId", and no "noticeType", to identify the notice being
		// edited.
		copy(values, params, "noticeId");
		copy(values, params, "type");
		copy(values, params, "selectedMonth");
		copy(values, params, "cloudDiskId");
		copy(values, params, "roleIds");
		copy(values, params, "orgIds");
		copy(values, params, "storeIds");
		copy(values, params, "positions");
		copy(values, params, "targetUserIds");

		// An empty selection is sent as "[]", and that key also makes execute take the direct
		// branch.
		if (images.size() == 0) {
			params.put("image", "[]");
		}
	}

	@Override
	protected void execute(int level) {
		// Sends straight away when there are no images or "image" is already set, from the
		// constructor or an earlier putImages.
		if (images.size() == 0 || params.containsKey("image")) {
			updateNotice();
		} else {
			// Filters a copy so that images keeps the SERVER entries putImages must still include.
			List<SelectImage> list = new ArrayList<>();
			list.addAll(images);
			Iterator<SelectImage> iterator = list.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().type == SelectImage.Type.SERVER) {
					iterator.remove();
				}
			}

			if (list.size() == 0) {
				putImages(null, images, "image");
				updateNotice();
			} else {
				uploadImages(list);
			}
			LogManager.debug("UpdateNoticeTask imagePaths " + images.size());
		}

	}

	private void updateNotice() {
		// Posts to Notice/UpdateNotice; the reply arrives as a string and is not parsed.
		HttpUtil.requestWithTypeAndLevel("Notice/UpdateNotice", params, getTimeStamp(), "2",
				new HttpResultHandler(false, false) {

					@Override
					public void onError(ErrorInfo errorInfo, String source) {
						super.onError(errorInfo, source);
						// Retryable errors call notifyFail, server and parse errors show a toast
						// and end the task, and REPEAT_ERROR ends it quietly; other types call
						// none of these.
						if (errorInfo.isRetryable()) {
							notifyFail();
						} else if (errorInfo.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || errorInfo.getErrorType() == ErrorType.SERVER_ERROR || errorInfo.getErrorType() == ErrorType.PARSE_ERROR) {
							showSendError();
						} else if (errorInfo.getErrorType() == ErrorType.REPEAT_ERROR) {
							notifyEnd();
						}
					}

					private void showSendError() {
						ToastUtil.show("您的通知修改失败");
						notifyEnd();
					}

					@Override
					public void onSuccess(String t) {
						ToastUtil.show("您的通知已修改");
						// The end notification passes getTaskObject(), which the create task's
						// success path does not.
						notifyEnd(getTaskObject());
					}
				});
	}

	private void uploadImages(final List<SelectImage> list) {
		ImageUploader.upload(UploadModule.Notice, list, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {

			@Override
			public void onResult(Map<String, Image> imageMap, List<Image> uploadList, List<String> failList, List<String> removeList) {
				// Any failed upload fails the task instead of updating with a partial image set.
				if (failList.size() > 0) {
					notifyFail();
				} else {
					putImages(imageMap, images, "image");
					FileUtils.addTempFiles(imageMap.keySet());
					updateNotice();
				}
			}

			@Override
			public void onProgress(int progress, int total) {
			}
		});
	}

	/**
	 * Same mapping as the create task: uploaded Image by path, short form for SERVER images, local
	 * images without an upload dropped, order kept from list. An empty result writes nothing, so
	 * the next execute uploads again.
	 */
	private void putImages(Map<String, Image> imageMap, List<SelectImage> list, String key) {
		if (list.size() > 0) {
			List<Object> l = new ArrayList<Object>();
			for (SelectImage i : list) {
				Object image = null;
				if (imageMap != null && imageMap.containsKey(i.path)) {
					image = imageMap.get(i.path);
				} else if (i.type == SelectImage.Type.SERVER) {
					image = i.shortServerImage();
				} else {
					continue;
				}
				l.add(image);
			}

			if (l.size() > 0) {
				String imageJson = JsonUtils.toJson(l);
				params.put(key, imageJson);
				putValue(key, imageJson);
				LogManager.debug("UpdateNoticeTask put " + key + " " + imageJson);
			}
		}
	}

}
