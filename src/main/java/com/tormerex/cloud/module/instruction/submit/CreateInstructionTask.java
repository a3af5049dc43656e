/*
 * Creates an instruction through mInstruction/CreateInstructionRelase as a retryable background
 * task, uploading a local sound file and any selected images first. The constructor parses the
 * sound and images from the stored task values and copies the remaining instruction fields into
 * the shared request params. execute submits directly when nothing is left to upload, otherwise it
 * starts the pending uploads. Their callbacks add "SoundFile" and "Attachments" to params and call
 * finishIfReady, which submits once both are present or not needed. On success a red-dot record
 * for the new instruction is saved locally.
 */
package com.tormerex.cloud.module.instruction.submit;

import android.graphics.Bitmap;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.RedDot;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.bean.instruction.InstructionTaskType;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.FileUploader;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @业务  创建指令
 *
 */
public class CreateInstructionTask extends BackgroundTask {
	
	/**
	 * Request body seeded from session parameters; the presence of "SoundFile" and "Attachments"
	 * here marks which uploads have finished.
	 */
	private RequestParams params = new RequestParams(App.sessionParams);
	private List<SelectImage> images;
	private Sound sound;
	
	public CreateInstructionTask(String taskId, Map<String, String> params){
		super(InstructionTaskType.INSTRUTION.name(), taskId, params);
		
		if(params.containsKey("sound")){
			sound = JsonUtils.toObject(params.get("sound"), Sound.class);
			// A URL starting with "http" is already remote and skips the local file check; a local
			// path that fails checkFile drops the sound, so no upload is attempted.
			if(sound != null && !sound.Url.startsWith("http") && !checkFile(sound.Url))
				sound = null;
		}
		if(params.containsKey("images")){
			images = JsonUtils.toArray(params.get("images"), SelectImage.class);
			checkImage(images);
		}
		
		// Copying "SoundFile" and "Attachments" as well lets earlier upload results, when present
		// in the stored values, mark those uploads as done.
		copy(params, this.params, "excutor");
		copy(params, this.params, "helperIds");
		copy(params, this.params, "ccUserIds");
		copy(params, this.params, "content");
		copy(params, this.params, "InstructionFileId");
		copy(params, this.params, "date");
		copy(params, this.params, "Attachments");
		copy(params, this.params, "SoundFile");
		copy(params, this.params, "bId");
		copy(params, this.params, "bDesc");
		copy(params, this.params, "bType");
		copy(params, this.params, "roleIds");
		copy(params, this.params, "orgIds");
		copy(params, this.params, "storeIds");
		copy(params, this.params, "positions");
		copy(params, this.params, "targetUserIds");
	}
	
	/**
	 * Images go to the Communicate upload module as WEBP; a single failed path fails the task with
	 * notifyFail, and the full list is uploaded again on the next execute.
	 */
	private void uploadImages(){//上传指令中的图片
		ImageUploader.upload(UploadModule.Communicate, images, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
            
            @Override
            public void onProgress(int uploadedCount, int total) {
                LogManager.debug("OSSImageUploader --onProgress "+uploadedCount+" "+total);
            }
            
            @Override
            public void onResult(Map<String, Image> uploadCompletedFileMap, List<Image> successImages, List<String> failPaths,
                    List<String> localPaths) {
                if (failPaths.size() > 0){
                	notifyFail();
                }else{
                	String value = JsonUtils.toJson(successImages);
                	params.put("Attachments", value);
                	// Stored under the same key the constructor copies, so a task rebuilt from
                	// these values finds the attachments already in its request.
                	putValue("Attachments", value);
                	FileUtils.addTempFiles(uploadCompletedFileMap.keySet());
                	finishIfReady();
                }
            }
        });
	}
	
	/**
	 * The paths list holds at most one entry, the sound's local path, and nothing is uploaded when
	 * sound is null.
	 */
	private void uploadSound(){//上传音频文件
		List<String> paths = new ArrayList<String>();
		if(sound != null)
			paths.add(sound.Url);
		if(paths.size() > 0)
			FileUploader.upload(UploadModule.Communicate, paths, new FileUploader.UploadListener() {
				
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
						// The result map is keyed by local path; its value, the server URL,
						// replaces sound.Url before the sound is serialized as a one-element list.
						if(sound != null && uploadCompletedData.containsKey(sound.Url)){
							sound.Url = uploadCompletedData.get(sound.Url);
							List<Sound> sounds = new ArrayList<Sound>();
							sounds.add(sound);
							String value = JsonUtils.toJson(sounds);
							params.put("SoundFile", value);
							putValue("SoundFile", value);
							FileUtils.addTempFiles(uploadCompletedData.keySet());
							finishIfReady();
						}
					}
				}
			});
	}
	
	private boolean finishIfReady(){//判断是否可以向服务器发送请求
		// Example: a sound and three images. Whichever of the two callbacks runs first finds the
		// other key missing and returns false; the second finds both keys and submits.
		if((sound == null || params.containsKey("SoundFile")) &&//没有声音文件，或者已经上传完成，且没有图片，或者图片已经上传完成
			(images == null || images.isEmpty() || params.containsKey("Attachments"))){//表示两个文件都已经上传完成
			submit();
			return true;
		}
		return false;
	}
	
	private void submit() {
		HttpUtil.requestWithTypeAndLevel("mInstruction/CreateInstructionRelase", params, getTimeStamp(), "2", new ObjectResponseHandler<Instruction>(Instruction.class, false, false) {
			private void showFailToast(){
				ToastUtil.show("您的指令创建失败");
				notifyEnd();
			}
			
			@Override
			public void onSuccess(Instruction t) {
				ToastUtil.show("您的指令已创建");
				
				// The current time from TimeManager is passed as a string twice and once formatted
				// as yyyy-MM-dd HH:mm:ss, together with the new instruction's Id, the stored
				// "content" value and the logged-in user's Id, to record a red dot before the task
				// ends.
				long time = TimeManager.getInstance().getBestTime();
				String utc = time+"";
				RedDotDBHelper.getInstance().addRedDot(new RedDot(utc, t.Id, "P100010000", 1, getValue("content"), utc, 1, DateUtil.formatTime(time, "yyyy-MM-dd HH:mm:ss"), true, false, true,App.getInstance().getLoginInfo().Id));
				notifyEnd();//存库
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
		// Same readiness test as finishIfReady, so a retry whose uploads already completed goes
		// straight to the request.
		if((sound == null || params.containsKey("SoundFile")) &&//没有声音文件，或者已经上传完成，且没有图片，或者图片已经上传完成
			(images == null || images.isEmpty() || params.containsKey("Attachments"))){//表示两个文件都已经上传完成
			submit();
			return;
		}
		
		// The two uploads run independently and may finish in either order.
		if(sound != null && !params.containsKey("SoundFile")){
			uploadSound();
		}
		if(images != null && !images.isEmpty() && !params.containsKey("Attachments")){
			uploadImages();
		}
	}

}
