/*
 * Runs email creation or sending as a background task. It first uploads any locally selected
 * images, then posts the email form to the server. The constructor parses the selected images from
 * the task arguments and copies the form fields into requestParams. execute decides whether an
 * upload is needed; uploadImages passes the uploaded results to attachImages, and submit sends
 * requestParams and then ends or fails the task. requestParams and selectImages are the state
 * these steps share.
 */
package com.tormerex.cloud.module.email.task;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.email.EmailTaskType;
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

public class CreateEmailTask extends BackgroundTask {

	private List<SelectImage> selectImages;
	private RequestParams requestParams;

	public CreateEmailTask(String drainageKey,Map<String, String> arguments) {
		super(EmailTaskType.CREATE_EMAIL.name(), drainageKey, arguments);
		// A missing "selectImages" argument, or one that JsonUtils returns as null, becomes an
		// empty list, so execute can check its size without a null test.
		selectImages = JsonUtils.toArray(arguments.get("selectImages"), SelectImage.class);
		if (selectImages == null) {
			selectImages = new ArrayList<>();
		}
		checkImage(selectImages);
		// Starts from the session parameters and adds only the keys listed below, so other
		// argument entries are not sent.
		requestParams = new RequestParams(App.sessionParams);
		copy(arguments, requestParams, "operate");
		copy(arguments, requestParams, "title");
		copy(arguments, requestParams, "content");
		copy(arguments, requestParams, "coreId");
		copy(arguments, requestParams, "id");
		copy(arguments, requestParams, "emailType");
		copy(arguments, requestParams, "attachmentFileIds");
		copy(arguments, requestParams, "imageAttachmentFiles");
		copy(arguments, requestParams, "targetUserIds");
		copy(arguments, requestParams, "roleIds");
		copy(arguments, requestParams, "orgIds");
		copy(arguments, requestParams, "storeIds");
		copy(arguments, requestParams, "positions");
		copy(arguments, requestParams, "ctargetUserIds");
		copy(arguments, requestParams, "croleIds");
		copy(arguments, requestParams, "corgIds");
		copy(arguments, requestParams, "cstoreIds");
		copy(arguments, requestParams, "cpositions");
	}

	/**
	 * 上传数据到服务器
	 */
	private void submit() {
		HttpUtil.requestWithTypeAndLevel("mEmail/CreateEmail", requestParams, getTimeStamp(), "2", new HttpResultHandler() {

			private void showFailureAndEnd() {
				// The toast text follows the "operate" argument: "0" reports a failed save, and
				// any other value reports a failed send.
				ToastUtil.show(getValue("operate").equals("0") ? "您的邮件保存失败" : "您的邮件发送失败");
				notifyEnd();
			}

			@Override
			public void onError(ErrorInfo errorInfo, String errorMessage) {
				super.onError(errorInfo, errorMessage);
				// Retryable errors go to notifyFail. Only server, unknown-server and parse errors
				// show the failure toast before ending the task, and a repeat error ends it with
				// no toast.
				if (errorInfo.isRetryable()) {
					notifyFail();
				} else {
					if (errorInfo.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR
							|| errorInfo.getErrorType() == ErrorType.SERVER_ERROR
							|| errorInfo.getErrorType() == ErrorType.PARSE_ERROR) {
						showFailureAndEnd();
					} else if (errorInfo.getErrorType() == ErrorType.REPEAT_ERROR) {
						notifyEnd();
					}
				}
			}

			@Override
			public void onSuccess(String t) {
				ToastUtil.show(getValue("operate").equals("0") ? "您的邮件已保存" : "您的邮件已发送");
				notifyEnd();
			}
		});
	}

	/**
	 * 上传选中的图片
	 */
	private void uploadImages(List<SelectImage> selectImages) {
		ImageUploader.upload(UploadModule.Email, selectImages, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {

			@Override
			public void onResult(Map<String, Image> uploadedMap, List<Image> toUploadImages, List<String> failedImages,
					List<String> unexistsImages) {
				// One failed image fails the whole task before anything is posted, so the email is
				// never sent with only some of its images.
				if (failedImages.size() > 0) {
					notifyFail();
				} else {
					// Passes the full selected list rather than the filtered one, so server images
					// that were never uploaded are merged back in their original order.
					attachImages(uploadedMap, CreateEmailTask.this.selectImages, "imageAttachmentFiles");
					// 把新上传的临时图片记录下来
					FileUtils.addTempFiles(uploadedMap.keySet());
					submit();
				}
			}

			@Override
			public void onProgress(int finishCount, int total) {
			}
		});
	}

	/**
	 * Builds the JSON image list in selection order. An image whose path was uploaded uses its
	 * uploaded Image, a server image uses its short form, and anything else is dropped. For
	 * example, [local A, server B, local C] with A and C uploaded gives [A', B, C']. If nothing is
	 * collected, the key stays unset.
	 */
	private void attachImages(Map<String, Image> uploadedMap, List<SelectImage> selectImages, String name) {
		if (selectImages.size() > 0) {
			List<Object> images = new ArrayList<>();
			for (SelectImage selectImage : selectImages) {
				if (uploadedMap != null && uploadedMap.containsKey(selectImage.path)) {
					images.add(uploadedMap.get(selectImage.path));
				} else if (selectImage.type == SelectImage.Type.SERVER) {
					images.add(selectImage.shortServerImage());
				}
			}
			if (images.size() > 0) {
				String value = JsonUtils.toJson(images);
				requestParams.put(name, value);
				// Stored both in requestParams and through putValue. Once the key is in
				// requestParams, a later execute on this task skips the upload and submits
				// directly.
				putValue(name, value);
				LogManager.debug("AddEmailTask put " + name + " " + value);
			}
		}
	}

	@Override
	protected void execute(int attachedClientArgument) {
		// Uploads only when images were chosen and their list is not already in the request.
		if (selectImages.size() != 0 && !requestParams.has("imageAttachmentFiles")) {
			List<SelectImage> imageList = new ArrayList<>(selectImages);
			Iterator<SelectImage> iterator = imageList.iterator();
			// 去掉所有的服务器图片
			while (iterator.hasNext()) {
				SelectImage selectImage = iterator.next();
				if (selectImage.type == SelectImage.Type.SERVER) {
					iterator.remove();
				}
			}
			if (imageList.size() == 0) {// 全都是服务器图片：填充原来的图片，并提交
				attachImages(null, selectImages, "imageAttachmentFiles");
				submit();
			} else {
				uploadImages(imageList);
			}
			// The upload finishes asynchronously, so this line logs before any upload result
			// arrives.
			LogManager.debug("AddEmailTask imageAttachmentFiles " + selectImages.size());
		} else {
			submit();
		}
	}

}
