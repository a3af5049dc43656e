/*
 * Base Volley listener for one request. It logs the request's life and turns Volley outcomes into
 * hooks for subclasses. setInterfaceName must come before onStart, which reads the params for its
 * log line and starts the timer. Successful string responses are timed, logged and passed to
 * handSuccess. Volley errors are mapped to an ErrorType and passed to handError. onStart,
 * onErrorResponse and onResponse are final, so subclasses work through handStart, handFinish and
 * the two abstract hooks.
 */
package com.tormerex.cloud.net;

import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.LogManager;

/**
 * http返回结果处理，
 * onStart()开始网络访问,
 * onErrorResponse()访问错误,
 * onResponse()访问成功，
 * onFinish()访问结束
 *
 */
public abstract class HttpCallback implements Response.Listener<String>, Response.ErrorListener {

    private String host;
    private String interfaceName;
    private RequestParams params;
    /**
     * Milliseconds from elapsedRealtime, set by onStart. If onStart never ran it stays 0, and the
     * logged duration is then the time since boot.
     */
    private long startTime;

    /**
     * 请求开始时接口名称
     *
     * @param host          主机名
     * @param interfaceName 请求端接口名
     * @param params      参数列表
     */
    public void setInterfaceName(String host, String interfaceName, RequestParams params) {
        this.host = host;
        this.interfaceName = interfaceName;
        this.params = params;
    }

    public final void onStart() {
        LogManager.verbose("HttpBaseResponseHandler onStart " + host + interfaceName + "?" + params.toString());
        startTime = SystemClock.elapsedRealtime();
        handStart();
    }

    public void onFinish() {
        LogManager.verbose("HttpBaseResponseHandler onFinish " + interfaceName);
        handFinish();
    }

    public void onCancel() {
        LogManager.verbose("HttpBaseResponseHandler onCancel " + interfaceName);
    }

    /**
     * 子类实现后得到http请求结果，处理成功时数据
     *
     * @param result 请求的结果
     */
    protected abstract void handSuccess(String result);

    /**
     * 子类实现后得到http请求结果，处理错误时数据
     *
     * @param type    错误类型
     * @param message 错误消息
     */
    protected abstract void handError(ErrorType type, String message);

    protected void handStart() {
    }

    protected void handFinish() {
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // A null error is ignored, and handError is not called.
        if (error != null) {
            LogManager.verbose("HttpBaseResponseHandler onErrorResponse " + interfaceName + " error = " + error.getMessage());
            ErrorType errorType;
            // Server errors map to SERVER_ERROR. Timeout, network and no-connection errors map to
            // NETWORK_ERROR. Any other VolleyError, such as AuthFailureError or ParseError, falls
            // to HTTP_ERROR, which isRetryable reports as retryable.
            if (error instanceof ServerError) {
                // 服务器响应错误
                errorType = ErrorType.SERVER_ERROR;
            } else if (error instanceof TimeoutError || error instanceof com.android.volley.NetworkError || error instanceof com.android.volley.NoConnectionError) {
                // 网络相关错误
                errorType = ErrorType.NETWORK_ERROR;
            } else {
                // 其他错误
                errorType = ErrorType.HTTP_ERROR;
            }
            handError(errorType, error.getMessage());
        }
    }

    @Override
    public final void onResponse(String result) {
        // For example, a start at 10,000 ms and a response at 10,350 ms log thisTime = 350.
        long thisTime = SystemClock.elapsedRealtime() - startTime;
        // Without an interface name the result is logged without it, and DebugLog is skipped.
        if (interfaceName == null) {
            LogManager.verbose("HttpBaseResponseHandler onResponse thisTime = " + thisTime + " result = " + result);
        } else {
            LogManager.verbose("HttpBaseResponseHandler onResponse " + interfaceName + " thisTime = " + thisTime + " result = " + result);
            DebugLog.print("LYF", interfaceName + " result = " + result);
        }
        handSuccess(result);
    }
}
