/*
 * Sends a new notice to the server as a background task, uploading any locally selected images
 * first. The constructor parses the image list from the "imagePaths" value and fills the request
 * params; execute then either calls createNotice directly or goes through uploadImages, whose
 * result handler runs putImages and then createNotice. putImages writes the image JSON under
 * "image" into params and, through putValue, into the task's values, so a later execute that finds
 * that key skips the upload. Each outcome ends in notifyFail or notifyEnd, chosen by the error
 * type in createNotice's handler.
 */
package com.tormerex.cloud.module.notice.task;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.notice.NoticeDetail;
import com.tormerex.cloud.bean.notice.NoticeTaskType;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddNoticeTask extends BackgroundTask {

	/**
	 * Selected images for the notice; replaced with an empty list when parsing "imagePaths" yields
	 * null, so later size checks need no null test.
	 */
	private List<SelectImage> images;

	/**
	 * Built once per task from App.sessionParams, so an "image" entry added by putImages on one
	 * run is still present when execute runs again.
	 */
	private RequestParams params = new RequestParams(App.sessionParams);

	public AddNoticeTask(String taskType, Map<String, String> values) {
		super(NoticeTaskType.ADD_NOTICE.name(), taskType, values);
		images = JsonUtils.toArray(values.get("imagePaths"), SelectImage.class);
		if (images == null)
			images = new ArrayList<>();

		checkImage(images);

		// Only these keys are set here; "noticeType" goes into this request, where the update task
		// copies "noticeId" instead.
		copy(values, params, "title");
		copy(values, params, "content");
		copy(values, params, "id");
		copy(values, params, "noticeType");
		copy(values, params, "type");
		copy(values, params, "selectedMonth");
		copy(values, params, "cloudDiskId");
		copy(values, params, "roleIds");
		copy(values, params, "orgIds");
		copy(values, params, "storeIds");
		copy(values, params, "positions");
		copy(values, params, "targetUserIds");
	}

	@Override
	protected void execute(int level) {
		// No images, or an "image" entry already written by putImages, means nothing needs
		// uploading and the notice is sent at once.
		if (images.size() == 0 || params.containsKey("image")) {
			createNotice();
		} else {
			// Filters a copy so that images still holds the SERVER images putImages must include;
			// for example, two SERVER images and one local one leave a list of one to upload.
			List<SelectImage> list = new ArrayList<>();
			list.addAll(images);
			Iterator<SelectImage> iterator = list.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().type == SelectImage.Type.SERVER) {
					iterator.remove();
				}
			}

			// Every image is already on the server, so the JSON is built from images alone with a
			// null map.
			if (list.size() == 0) {
				putImages(null, images, "image");
				createNotice();
			} else {
				uploadImages(list);
			}
			LogManager.debug("AddNoticeTask imagePaths " + images.size());
		}

	}

	@SuppressWarnings("unchecked")
	private void createNotice() {
		HttpUtil.requestWithTypeAndLevel("Notice/CreateNotice", params, getTimeStamp(), "2",
				new ObjectResponseHandler(NoticeDetail.class, false, false) {

					@Override
					public void onError(ErrorInfo errorInfo, String source) {
						super.onError(errorInfo, source);
						// Retryable errors end in notifyFail, server and parse errors show a toast
						// and end the task, and REPEAT_ERROR ends it without a message; any other
						// error type calls none of these.
						if (errorInfo.isRetryable()) {
							notifyFail();
						} else if (errorInfo.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || errorInfo.getErrorType() == ErrorType.SERVER_ERROR || errorInfo.getErrorType() == ErrorType.PARSE_ERROR) {
							showSendError();
						} else if (errorInfo.getErrorType() == ErrorType.REPEAT_ERROR) {
							notifyEnd();
						}
					}

					private void showSendError() {
						ToastUtil.show("您的通知发送失败");
						notifyEnd();
					}

					@Override
					public void onSuccess(Object t) {
						handleDetail((NoticeDetail)t);
					}

					// Adds a red-dot record for the sent notice, using TimeManager's best time
					// both as a string for the two ids and, formatted, as the record's time, with
					// the server's notice Id and this task's title.
					public void handleDetail(NoticeDetail noticeDetail) {
						ToastUtil.show("您的通知已发送");

						// 添加一条红点表示通知已发送
						long bestTime = TimeManager.getInstance().getBestTime();
						String id = bestTime + "";
						String dbId = id;
						RedDotDBHelper.getInstance().addRedDot(new RedDot(dbId, noticeDetail.Id, "P100020000", 1, getValue("title"), id, 1,
								DateUtil.formatTime(bestTime, "yyyy-MM-dd HH:mm:ss"), true, false, true, App.getInstance().getLoginInfo().Id));

						notifyEnd();
					}

				});
	}

	private void uploadImages(final List<SelectImage> list) {
		ImageUploader.upload(UploadModule.Notice, list, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {

			@Override
			public void onResult(Map<String, Image> imageMap, List<Image> uploadList, List<String> failList, List<String> removeList) {
				// A single failed upload fails the whole task, so a notice is never sent with only
				// part of its images.
				if (failList.size() > 0) {
					notifyFail();
				} else {
					// Walks the full images list rather than the uploaded subset, so the JSON
					// keeps the user's order with server and new images mixed.
					putImages(imageMap, images, "image");
					FileUtils.addTempFiles(imageMap.keySet());
					createNotice();
				}
			}

			@Override
			public void onProgress(int progress, int total) {
			}
		});
	}

	/**
	 * Builds the list in the order of list: the uploaded Image when imageMap has the item's path,
	 * otherwise the short form of a SERVER image; local images missing from the map are dropped.
	 * For [server A, local B] with a map holding B, the result is [A short, uploaded B].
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

			// When nothing qualifies, no "image" key is written, so the next execute tries the
			// upload again.
			if (l.size() > 0) {
				String imageJson = JsonUtils.toJson(l);
				params.put(key, imageJson);
				putValue(key, imageJson);
				LogManager.debug("AddNoticeTask put " + key + " " + imageJson);
			}
		}
	}

}
