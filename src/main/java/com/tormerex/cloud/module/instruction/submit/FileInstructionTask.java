/*
 * Sends a message with at most one image and one sound to an existing instruction via
 * mInstruction/SendTalkMessageRelase as a retryable background task. The constructor parses the
 * image and sound from the stored values and copies type, instructionId and any already-uploaded
 * "Sounds" and "Attachments" into the request params. execute starts whichever uploads are still
 * missing. Each callback writes its JSON into params and calls finishIfReady, which submits once
 * both keys are present or not needed. Nothing is saved locally on success.
 */
package com.tormerex.cloud.module.instruction.submit;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.instruction.InstructionTaskType;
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

/**
 * 
 * @业务 指令任务类  主要执行上传数据
 *
 */
public class FileInstructionTask extends BackgroundTask {
	
	private RequestParams params = new RequestParams(App.sessionParams);
	private SelectImage image;
	private Sound sound;
	
	public FileInstructionTask(String taskId, Map<String, String> params){
		super(InstructionTaskType.INSTRUTION_FILE.name(), taskId, params);
		
		if(params.containsKey("image")){
			image = JsonUtils.toObject(params.get("image"), SelectImage.class);
			// An image that checkImage rejects is dropped; one with an empty path is also treated
			// as nothing to upload by finishIfReady and execute.
			if(!checkImage(image))
				image = null;
		}
		if(params.containsKey("sound")){
			sound = JsonUtils.toObject(params.get("sound"), Sound.class);
			// A sound whose local file fails checkFile is dropped, so no upload is started for it.
			if(!checkFile(sound.Url))
				sound = null;
		}
		
		copy(params, this.params, "type");
		copy(params, this.params, "instructionId");
		copy(params, this.params, "Sounds");
		copy(params, this.params, "Attachments");
	}
	 
	private void uploadImages(){//上传指令中的图片
		// Only the single image is passed to the uploader, and any failed path fails the task.
		ImageUploader.upload(UploadModule.InstructionMessage, image, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
            
            @Override
            public void onProgress(int uploadedCount, int total) {
                LogManager.debug("OSSImageUploader --onProgress "+uploadedCount+" "+total);
            }
            
            @Override
            public void onResult(Map<String, Image> uploadCompletedFileMap, List<Image> successImages, List<String> failPaths, List<String> localPaths) {
                if (failPaths.size() > 0){
                	notifyFail();
                }else{
                	String value = JsonUtils.toJson(successImages);
                	params.put("Attachments", value);
                	putValue("Attachments", value);
                	FileUtils.addTempFiles(uploadCompletedFileMap.keySet());
                	finishIfReady();
                }
            }
        });
	}
	
	private void uploadSound(){//上传音频文件
		FileUploader.upload(UploadModule.InstructionMessage, sound.Url, new FileUploader.UploadListener() {
			
			@Override
			public void onProgress(int uploadedCount, int total) {
                LogManager.debug("OSSFileUploader --onProgress "+uploadedCount+" "+total);
			}
			
			@Override
			public void onResult(Map<String, String> uploadCompletedData,
						List<String> uploadedLocalData,
						List<String> uploadedFailLocalData) {
				LogManager.debug("OSSFileUploader --onResult "+uploadCompletedData.size()+" "+uploadedFailLocalData.size());
				// Failure is reported only when no file completed and at least one failed.
				if(uploadCompletedData.size() == 0 && uploadedFailLocalData.size() > 0){
					notifyFail();
				}else{
					// The completed map is keyed by local path, so the server URL is looked up
					// with the old sound.Url before it is overwritten.
					sound.Url = uploadCompletedData.get(sound.Url);
					List<Sound> sounds = new ArrayList<Sound>();
					sounds.add(sound);
					String value = JsonUtils.toJson(sounds);
					params.put("Sounds", value);
					putValue("Sounds", value);
					finishIfReady();
				}
			}
		});
	}
	
	private boolean finishIfReady(){//判断是否可以向服务器发送请求
		if((sound == null || params.containsKey("Sounds")) &&
			(image == null || TextUtils.isEmpty(image.path) || params.containsKey("Attachments"))){
			submit();
			return true;
		}
		return false;
	}
	
	private void submit() {
		HttpUtil.requestWithTypeAndLevel("mInstruction/SendTalkMessageRelase", params, getTimeStamp(),"2", new HttpResultHandler(false, false) {
			private void showFailToast(){
				ToastUtil.show("您的指令消息发送失败");
				notifyEnd();
			}
			
			@Override
			public void onSuccess(String result) {
				notifyEnd();//不需要存库
			}
			
			@Override
			protected void handStart() {
				
			}
			
			@Override
			protected void handFinish() {
				
			}
			
			@Override
			public void onError(ErrorInfo error, String method) {
				super.onError(error, method);
				// Retryable errors go back through notifyFail; server, unknown-server and parse
				// errors end with a failure toast, and REPEAT_ERROR ends the task without one.
				if(error.isRetryable()){
					notifyFail();
				}else{
					if(error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR || error.getErrorType() == ErrorType.SERVER_ERROR || error.getErrorType() == ErrorType.PARSE_ERROR)//不能重试，显示失败
						showFailToast();
					else if(error.getErrorType() == ErrorType.REPEAT_ERROR)
						notifyEnd();
				}
			}
		});
	}
	
	@Override
	protected void execute(int retryCount) {
		// A message with neither an image nor a sound passes this test at once and is sent without
		// any upload.
		if((sound == null || params.containsKey("Sounds")) &&//没有声音文件，或者已经上传完成，且没有图片，或者图片已经上传完成
			(image == null || TextUtils.isEmpty(image.path) || params.containsKey("Attachments"))){//表示两个文件都已经上传完成
			submit();
			return;
		}
		
		if(sound != null && !params.containsKey("Sounds")){
			uploadSound();
		}
		if(image != null && !TextUtils.isEmpty(image.path) && !params.containsKey("Attachments")){
			uploadImages();
		}
	}

}
