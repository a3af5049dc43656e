/*
 * Turns raw responses into app-level success or error callbacks for subclasses. handSuccess
 * expects a JSON object with a "statu" code and a "result" string. Code "1" goes to onSuccess, a
 * logout code may send the user back through AppManager, and other codes become ErrorTypes passed
 * to handError. handError picks a user message, toasts it according to the two flags set at
 * construction, and ends in onError, which subclasses may override. Both hand methods are final,
 * so subclasses only act through onSuccess and onError.
 */
package com.tormerex.cloud.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

public abstract class HttpResultHandler extends HttpCallback {
    
    /**
     * Both toast flags default to true, and the no-argument constructor keeps those defaults.
     */
    private boolean isToastHttpError = true;
    
    private boolean isToastServerMsg = true;
    
    public HttpResultHandler() {}
    
    /**
     * 构造方法
     * @param isToastHttpError 是否显示http错误提示
     * @param isToastServerMsg 是否显示服务器返回的错误信息
     */
    public HttpResultHandler(boolean isToastHttpError, boolean isToastServerMsg) {
        this();
        this.isToastServerMsg = isToastServerMsg;
        this.isToastHttpError = isToastHttpError;
    }
    
    public static final String LOGOUT_STATE 		= "9";
    public static final String SUCCESS_STATE 		= "1";
    public static final String ERROR_STATE 			= "0";
    public static final String ERROR2_STATE			= "2";
    public static final String REPEAT_STATE			= "-1";

    /* 抽象函数 */
    public abstract void onSuccess(String result);

    public void onError(ErrorInfo errorInfo, String errorResult) {}

    @Override
    protected final void handError(ErrorType errorType, String errorResult) {
        String msg = "";
        switch (errorType) {
        case NETWORK_ERROR:
        case HTTP_ERROR:
            LogManager.error("Http异常 " + errorResult);
            msg = "网络状况不佳 请检查您的网络";
            if (isToastHttpError) {
                // Debug builds show the raw error text, while release builds show only the generic
                // network message.
                if (App.getInstance().isDebugEnabled()) {
                    ToastUtil.show("Http异常 " + errorResult);
                } else {
                    ToastUtil.show("网络状况不佳 请检查您的网络");
                }
            }
            break;
        case PARSE_ERROR:
            msg = "数据解析失败";
            if (isToastHttpError) {
                ToastUtil.show("数据解析失败");
            }
            break;
        case UNKNOW_SERVER_ERROR:
        case SERVER_ERROR:
            msg = errorResult;
            if (isToastServerMsg) {
                ToastUtil.show(errorResult);
            }
        // After the server message toast, control continues into default, which sets msg to the
        // same errorResult. REPEAT_ERROR and any other type reach this branch without a toast.
        default:
            msg = errorResult;
            break;
        }
       onError(new ErrorInfo(errorType, msg), errorResult);
    }
    
    @Override
    protected final void handSuccess(String result) {
        try {
            // onSuccess is called inside this try, so an exception thrown by a subclass's
            // onSuccess is also reported as PARSE_ERROR with that exception's message.
            JSONObject json = JsonUtils.toJsonObject(result);
            String statu = json.getString("statu");
            String resultStr = json.getString("result");
            
            if (TextUtils.equals(statu, SUCCESS_STATE)) {
               onSuccess(resultStr);
            } else {
                ErrorType errorType;
                if (TextUtils.equals(statu, LOGOUT_STATE)) {
                    // 登录失效，重新登录
                    if (App.getInstance().getLoginInfo() == null || !App.getInstance().getLoginInfo().login) {
                        errorType = ErrorType.UNKNOW_SERVER_ERROR;
                    } else {
                        if (AppManager.getTopActivity() != null) {
                            if (App.getInstance().isAppForeground()) {
                                AppManager.startActivityForResult(AppManager.getTopActivity(), 1);
                            }
                        } else {
                            AppManager.exitApp();
                        }
                        ToastUtil.show(resultStr);
                        return;
                    }
                } else if (TextUtils.equals(statu, ERROR_STATE)) {
                    errorType = ErrorType.UNKNOW_SERVER_ERROR;
                } else if (TextUtils.equals(statu, ERROR2_STATE)) {
                    errorType = ErrorType.SERVER_ERROR;
                } else if (TextUtils.equals(statu, REPEAT_STATE)) {
                    errorType = ErrorType.REPEAT_ERROR;
                }  else {
                    errorType = ErrorType.UNKNOW_SERVER_ERROR;
                }
               handError(errorType, resultStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handError(ErrorType.PARSE_ERROR, e.getMessage());
        }
    }
}
