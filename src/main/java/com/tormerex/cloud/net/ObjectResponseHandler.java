/*
 * Parses a successful response body into one T with JsonUtils.parseObject and hands it to the
 * abstract onSuccess(T). A null result is reported as PARSE_ERROR with "result is null", and an
 * exception as PARSE_ERROR with its message, so onSuccess(T) only ever receives a non-null object.
 * The String overload is final, so subclasses cannot skip this parsing step.
 */
package com.tormerex.cloud.net;

import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;

/**
 * 服务器返回数据封装，<br>
 * 将返回的数据根据tClass类型解析成对应类实例，<br>
 * 当解析成功时回调抽象函数onSuccess
 * <p/>
 */
public abstract class ObjectResponseHandler<T> extends HttpResultHandler {

    private Class<T> tClass;

    /**
     * Both the error toast and the error dialog flags default to true.
     */
    public ObjectResponseHandler(Class<T> tClass) {
        this(tClass, true);
    }

    public ObjectResponseHandler(Class<T> tClass, boolean showToastOnError) {
        this(tClass, showToastOnError, true);
    }

    public ObjectResponseHandler(Class<T> tClass, boolean showToastOnError, boolean showErrorAlertDialog) {
        super(showToastOnError, showErrorAlertDialog);
        this.tClass = tClass;
    }

    /**
     * 解析成功时回调
     *
     * @param t 实例化好时的对象
     */
    public abstract void onSuccess(T t);

    @Override
    public final void onSuccess(String result) {
        try {
            T t = JsonUtils.parseObject(result, tClass);
            // A null result and a parse exception both end in handError, and onSuccess(T) is not
            // called.
            if (t == null) {
                handError(ErrorType.PARSE_ERROR, "result is null");
            } else {
                onSuccess(t);
            }
        } catch (Exception e) {
            // 解析错误
            LogManager.debug("=======数据解析异常=======");
            e.printStackTrace();
            handError(ErrorType.PARSE_ERROR, e.getMessage());
        }
    }

}
