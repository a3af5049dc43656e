/*
 * Sends a change of duty user for a point to "Inspection/CreateDutyUserForPoint" in one request
 * with no uploads. Success shows a toast and ends the task. Retryable errors go to notifyFail,
 * server and parse errors show a failure toast and end, REPEAT_ERROR ends silently, and other
 * non-retryable types neither end nor fail it.
 */
package com.tormerex.cloud.module.inspection.task;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.inspection.InspectionTaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.toast.ToastUtil;

import java.util.Map;

public class UpdateDutyUserTask extends BackgroundTask {
	
	private RequestParams requestParams;

	public UpdateDutyUserTask(String cacheType, Map<String, String> params) {
        super(InspectionTaskType.INSPECTIONUPDATEDUTYUSER.name(), cacheType, params);
        requestParams = new RequestParams(App.sessionParams);
        
        copy(params, requestParams, "pointId");
        // itemId is copied only when the caller supplied it; otherwise just pointId,
        // targetTenantId, dutyUserId and qsc are sent.
        if(params.containsKey("itemId")){
        	copy(params, requestParams, "itemId"); 
        }
        copy(params, requestParams, "targetTenantId");
        copy(params, requestParams, "dutyUserId");
        copy(params, requestParams, "qsc");
	}

	private void submit() {
		HttpUtil.requestWithTypeAndLevel("Inspection/CreateDutyUserForPoint", requestParams, getTimeStamp(), "2", new HttpResultHandler(false, false) {
			@Override
			protected void handStart() {
			}
			
			@Override
			protected void handFinish() {
			}
			
			@Override
			public void onSuccess(String result) {
				ToastUtil.show("责任人修改成功");
				notifyEnd();
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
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
				ToastUtil.show("责任人修改失败");
				UpdateDutyUserTask.this.notifyEnd();
			}
		});
	}
	
	@Override
	protected void execute(int whichTime) {
		// whichTime is ignored, so every run sends the same request.
		submit();
	}

}
