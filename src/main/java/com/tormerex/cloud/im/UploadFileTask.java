/*
 * Runs a background job that uploads a local file, registers it in the cloud disk and then posts a
 * cloud-file chat message in place of a local placeholder message. Progress is kept in the task's
 * value store. The server key is fixed once at construction, and the upload record is saved as
 * soon as the file upload succeeds, so a rerun of execute goes straight to registration. After
 * registration, the placeholder found by messageId is deleted, a custom message is sent to the
 * stored account and session type, and both messages go out on the broadcast intent before the
 * task ends.
 */
package com.tormerex.cloud.im;

import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.MainTaskType;
import com.tormerex.cloud.bean.UploadFile;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.FileUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UploadFileTask extends BackgroundTask {

	private String filePath, serverPath, messageId;

	public UploadFileTask(String taskId, Map<String, String> data) {
		super(MainTaskType.UPLOAD_FILE.name(), taskId, data);
		this.filePath = data.get("filePath");
		this.serverPath = data.get("serverPath");
		this.messageId = getValue("messageId");
		// A key is generated only when none was supplied. It is then saved so later runs of this
		// task reuse the same object key.
		if (TextUtils.isEmpty(serverPath)) {
			long time = TimeManager.getInstance().getServerTime();
			SimpleDateFormat sdf = new SimpleDateFormat("/yyyy/MM/dd/yyyyMMddHHmmssSSS");
			String datePath = sdf.format(new Date(time));
			Random random = new Random();
	        // nextInt(900000000) yields 0 to 899999999, so adding 100000000 always gives a
	        // nine-digit number. The key is the module code, then the date-and-millisecond path,
	        // then that number, then the file's extension.
	        serverPath = UploadModule.Communicate.getCode() + datePath + (100000000 + random.nextInt(900000000)) + FileUtils.getExtension(filePath);
	        putValue("serverPath", serverPath);
		}
	}

	@Override
	protected void execute(int step) {
		// A stored upload record means the file has already reached storage, so only the
		// registration step is repeated.
		UploadFile uploadFile = JsonUtils.toObject(getValue("uploadFile"), UploadFile.class);
		if (uploadFile == null)
			upload();
		else
			uploadToServer(uploadFile);
	}

	private void upload() {
		FileUploader.upload(UploadModule.Communicate, filePath, new FileUploader.UploadListener() {

			@Override
			public void onProgress(int currentSize, int totalSize) {
			}

			@Override
			public void onResult(Map<String, String> successMap, List<String> canceledPathList, List<String> failedPathList) {
				// This is a failure only when nothing succeeded and something failed. An
				// all-canceled or empty result ends the task without sending.
				if (successMap.size() == 0 && failedPathList.size() > 0)
					notifyFail();
				else if (successMap.size() == 0)
					notifyEnd();
				else {
					File file = new File(filePath);
					// Size is in whole kilobytes by integer division, so 2500 bytes becomes 2.
					UploadFile uploadFile = new UploadFile(serverPath, FileUtils.getNameWithoutExtension(file), file.length() / 1024);
					// Saved before registration, so a failed registration can be retried without
					// uploading again.
					putValue("uploadFile", JsonUtils.toJson(uploadFile));
					uploadToServer(uploadFile);
				}
			}
			
		}, new FileUploader.ObjectKeyFactory() {
			
			// Returns the precomputed key, so the uploader stores the file under serverPath.
			@Override
			public String createServerPath(UploadModule uploadModule, String id) {
				return serverPath;
			}
			
		});
	}

	private void uploadToServer(final UploadFile uploadFile) {
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("files", JsonUtils.toJson(uploadFile));
		HttpUtil.requestWithTypeAndLevel("mCloudDisk/UploadLocalFiles", params, getTimeStamp(), "2", new ObjectResponseHandler<CloudFile>(CloudFile.class, false, false) {
			
			@Override
            public void onError(ErrorInfo errorInfo, String msg) {
				super.onError(errorInfo, msg);
                // Retryable errors fail the task. Server, unknown-server and parse errors end it,
                // and so does a repeat error.
                if (errorInfo.isRetryable()) {
                    notifyFail();
                } else if (errorInfo.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR
                        || errorInfo.getErrorType() == ErrorType.SERVER_ERROR
                        || errorInfo.getErrorType() == ErrorType.PARSE_ERROR) {
                    onError();
                } else if (errorInfo.getErrorType() == ErrorType.REPEAT_ERROR) {
                	notifyEnd();
                }
            }
			
			private void onError() {
				notifyEnd();
			}

			@Override
			public void onSuccess(final CloudFile cloudFile) {
				List<String> messageIds = new ArrayList<>();
				messageIds.add(messageId);
				NIMClient.getService(MsgService.class).queryMessageListByUuid(messageIds).setCallback(new RequestCallback<List<IMMessage>>() {
					
					@Override
					public void onSuccess(List<IMMessage> param) {
						// The placeholder is deleted from local history if it is found. When the
						// lookup returns nothing or fails, the cloud message is still sent, with a
						// null deleteMessage.
						IMMessage deleteMessage = param.size() > 0 ? param.get(0) : null;
						if (param.size() > 0)
							NIMClient.getService(MsgService.class).deleteChattingHistory(param.get(0));
						sendMessage(deleteMessage);
					}
					
					@Override
					public void onFailed(int code) {
						sendMessage(null);
					}
					
					@Override
					public void onException(Throwable exception) {
						sendMessage(null);
					}
					
					private void sendMessage(IMMessage deleteMessage) {
						String account = getValue("account");
						String sessionType = getValue("sessionType");
						DiskFileAttachment fileAttachment = new DiskFileAttachment(cloudFile.Id, cloudFile.sourcePath, cloudFile.name + cloudFile.extension, cloudFile.extension, cloudFile.size);
						// account and sessionType come from the task's stored values, and
						// sessionType must be an enum constant name for valueOf to accept it.
						IMMessage imMessage = MessageBuilder.createCustomMessage(account, SessionTypeEnum.valueOf(sessionType), "网盘文件消息", fileAttachment);
						// Team messages request read receipts.
						if (imMessage.getSessionType() == SessionTypeEnum.Team) imMessage.setMsgAck();
						NIMClient.getService(MsgService.class).sendMessage(imMessage, false);
						// The broadcast carries the target account, the sent message and the
						// replaced placeholder, which may be null.
						getBroadcastIntent().putExtra("account", account);
						getBroadcastIntent().putExtra("sendMessage", imMessage);
						getBroadcastIntent().putExtra("deleteMessage", deleteMessage);
						notifyEnd();
					}
				});
			}
		});
	}
	
	public String getMessageId() {
		return messageId;
	}

}
