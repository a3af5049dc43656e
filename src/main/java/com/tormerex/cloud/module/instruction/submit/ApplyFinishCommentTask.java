/*
 * Submits an executor's completion report to mInstruction/ApplyComplete as a retryable background
 * task, after first uploading any local voice recording and pictures. The constructor parses the
 * stored task values and passes voice or pics that are already uploaded JSON straight into the
 * request. execute either submits at once or starts the missing uploads. Each upload callback
 * writes its result into the shared request params and calls finishIfReady, which submits only
 * once every needed key is present. Whether "voice" and "pics" are in params is the record of
 * which uploads are done.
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
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请完成--执行人申请完成的提交数据
 */

public class ApplyFinishCommentTask extends BackgroundTask {
	
	/**
	 * Request body seeded from the session parameters; keys are added as uploads finish, so its
	 * contents also mark progress.
	 */
	private RequestParams params = new RequestParams(App.sessionParams);
	private ArrayList<SelectImage> pics;//图片集合
	private String report;//消息的内容
	private Sound voice;//声音
	private String key;
	
	public ApplyFinishCommentTask(String taskId, Map<String, String> params){
		super(InstructionTaskType.APPLY_FINLISH_COMMENT.name(), taskId, params);
		
		this.key = params.get("key");
		this.report=params.get("report");
		
		if(params.containsKey("voice")){
			String voiceValue = params.get("voice");
			// A value starting with "[" is the JSON array form that uploadVoice writes back,
			// meaning the recording is already uploaded; its first entry becomes voice and the raw
			// array goes straight into the request, so no upload is repeated.
			if(voiceValue != null && voiceValue.trim().startsWith("[")){
				List<Sound> sounds = JsonUtils.toArray(voiceValue, Sound.class);
				voice = (sounds == null || sounds.isEmpty()) ? null : sounds.get(0);
				this.params.put("voice", voiceValue);
			}else{
				// Otherwise the value is a single local recording, and it is dropped when
				// checkFile rejects its path, so execute never tries to upload it.
				voice = JsonUtils.toObject(voiceValue, Sound.class);
				if(!checkFile(voice.Url))
					voice = null;
			}
		}
		if(params.containsKey("pics")){
			pics = JsonUtils.toArray(params.get("pics"), SelectImage.class);
			// Uploaded pics are stored as Image JSON, which has no local path.
			if(pics != null && !pics.isEmpty() && pics.get(0).path == null){
				pics = null;
				this.params.put("pics", params.get("pics"));
			}
		}
		
		// Uploaded pics and voice are copied back into the request; otherwise they reach the
		// request only through the upload callbacks.
		copy(params, this.params, "key");
		copy(params, this.params, "report");
	}
	
	/**
	 * All pictures must succeed; one failed path fails the task through notifyFail, and because
	 * "pics" is still missing from params the next execute uploads the full set again.
	 */
	private void uploadPics(){//上传指令中的图片
		ImageUploader.upload(UploadModule.InstructionMessage, pics, true, Bitmap.CompressFormat.WEBP, new ImageUploader.UploadListener() {
            
            @Override
            public void onProgress(int uploadedCount, int total) {
            }
            
            @Override
            public void onResult(Map<String, Image> uploadCompletedFileMap, List<Image> successImages, List<String> failPaths, List<String> localPaths) {
                if (failPaths.size() > 0){
                	notifyFail();
                }else{
                	String value = JsonUtils.toJson(successImages);
                	params.put("pics", value);
                	// putValue stores the JSON under the same key the constructor reads, in the
                	// array form it recognizes as already uploaded.
                	putValue("pics", value);
                	FileUtils.addTempFiles(uploadCompletedFileMap.keySet());
                	finishIfReady();
                }
            }
        });
	}
	
	/**
	 * Uploads the single voice file; unlike the picture upload, this reports failure only when
	 * nothing completed and at least one path failed.
	 */
	private void uploadVoice(){//上传音频文件
		List<String> paths = new ArrayList<String>();
		if(voice != null)
			paths.add(voice.Url);
		if(paths.size() > 0)
			FileUploader.upload(UploadModule.InstructionMessage, paths, new FileUploader.UploadListener() {
				
				@Override
				public void onProgress(int uploadedCount, int total) {
				}
				
				@Override
				public void onResult(Map<String, String> uploadCompletedData, List<String> uploadedLocalData, List<String> uploadedFailLocalData) {
					if(uploadCompletedData.size() == 0 && uploadedFailLocalData.size() > 0){
						notifyFail();
					}else{
						// The result map is keyed by local path; the server URL replaces voice.Url
						// and the sound is wrapped in a one-element list, so the stored value
						// starts with "[" as the constructor expects.
						if(voice != null && uploadCompletedData.containsKey(voice.Url)){
							voice.Url = uploadCompletedData.get(voice.Url);
							List<Sound> sounds = new ArrayList<Sound>();
							sounds.add(voice);
							String value = JsonUtils.toJson(sounds);
							params.put("voice", value);
							putValue("voice", value);
						}
						FileUtils.addTempFiles(uploadCompletedData.keySet());
						finishIfReady();
					}
				}
			});
	}
	
	/**
	 * Trace: report "done", one voice, two pics. The voice callback adds "voice" but "pics" is
	 * still missing, so this returns false; the picture callback then adds "pics" and this
	 * submits. "report" must also already be in params.
	 */
	private boolean finishIfReady(){//判断是否可以向服务器发送请求
		if(TextUtils.isEmpty(report)&&(pics==null||pics.size()<=0)&&voice==null)//报告，图片和声音至少要有一项
			return false;
		
		if(params.containsKey("report") && (voice == null || params.containsKey("voice")) && (pics == null || pics.isEmpty() || params.containsKey("pics"))){
			submit();
			return true;
		}
		
		return false;
	}
	
	private void submit(){
		DebugLog.print("ApplyFinish", "requestParams="+JsonUtils.toJson(params));
		HttpUtil.request("mInstruction/ApplyComplete", params,new HttpResultHandler(false, false) {
			
			private void showFailToast(){
				ToastUtil.show("报告发送失败！");
				notifyEnd();
			}
			
			@Override
			public void onSuccess(String result) {
				DebugLog.print("ApplyFinish", "result="+result);
				notifyEnd();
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
				
				// Retryable errors go back to the task runner through notifyFail; server,
				// unknown-server and parse errors end the task with a toast, and REPEAT_ERROR ends
				// it without one.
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
		// On a retry where both uploads already finished, this goes straight to the request.
		if((voice == null || params.containsKey("voice"))&&//没有声音文件，或者已经上传完成，且没有图片，或者图片已经上传完成
			(pics == null || pics.isEmpty() || params.containsKey("pics"))){
			submit();
			return;
		}
		
		// Both uploads may start together; whichever callback finishes last sees all keys and
		// submits.
		if(voice != null && !params.containsKey("voice")){
			uploadVoice();
		}
		if(pics != null && !pics.isEmpty() && !params.containsKey("pics")){
			uploadPics();
		}
	}

}
