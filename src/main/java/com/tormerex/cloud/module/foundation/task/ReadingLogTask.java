/*
 * Sends one reading-log record to mVideo/SetReadingLog as a background task. The request is built
 * from the session parameters plus whichever of seven known keys the task values contain. A
 * retryable error fails the task, and any other outcome ends it.
 */
package com.tormerex.cloud.module.foundation.task;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.foundation.FoundationTaskType;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.LogManager;

import java.util.Map;

/**
 * 学习记录提交
 *
 */
public class ReadingLogTask extends BackgroundTask {
    /**
     * Starts from the session parameters; the constructor adds only the reading-log keys.
     */
    RequestParams params = new RequestParams(App.sessionParams);

    public ReadingLogTask(String taskId, Map<String, String> param) {
        super(FoundationTaskType.MAGAZINES.name(), taskId, param);
        // Each key is copied only when the values contain it, so a missing key is never looked up
        // for the request.
        if(param.containsKey("sourceId")){
            copy(param,params,"sourceId");
        }
        if(param.containsKey("sourceType")){
            copy(param,params,"sourceType");
        }
        if(param.containsKey("readingCount")){
            copy(param,params,"readingCount");
        }
        if(param.containsKey("readingTime")){
            copy(param,params,"readingTime");
        }
        if(param.containsKey("lastProgress")){
            copy(param,params,"lastProgress");
        }
        if(param.containsKey("lastLogonDevice")){
            copy(param,params,"lastLogonDevice");
        }
        if(param.containsKey("lastTime")){
            copy(param,params,"lastTime");
        }
    }

    private void submitReadingLog() {
        // Retryable errors fail the task, so it is tried again. Any other error ends it.
        HttpUtil.request("mVideo/SetReadingLog", params, new HttpResultHandler(false,false) {
            @Override
            public void onError(ErrorInfo error, String message) {
                super.onError(error, message);
                if (error.isRetryable()) {
                    notifyFail();
                } else {
                    notifyEnd();
                }
            }

            @Override
            public void onSuccess(String t) {
                // Success is only logged, with the raw response appended, and then the task ends.
                LogManager.warn("\u5b66\u4e60\u8bb0\u5f55\u63d0\u4ea4\u6210\u529f\uff1a" + t);
                notifyEnd();
            }
        });
    }

    @Override
    protected void execute(int action) {
        // Every run sends the same request again, whatever the action.
        submitReadingLog();
    }

}
