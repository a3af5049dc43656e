/*
 * Turns a successful response body into a list of T with JsonUtils.toList and passes it to the
 * abstract onSuccess(List). A null parse result becomes an empty list. Any exception during
 * parsing or inside onSuccess(List) is reported through handError as PARSE_ERROR.
 */
package com.tormerex.cloud.net;

import com.tormerex.cloud.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据解析成对象列表，解析成功后回调onSuccess(List)
 *
 */
public abstract class ListResponseHandler<T> extends HttpResultHandler {

    private Class<T> tClass;

    /**
     * Both the error toast and the error dialog flags default to true.
     */
    public ListResponseHandler(Class<T> tClass) {
        this(tClass, true);
    }

    public ListResponseHandler(Class<T> tClass, boolean showToastOnError) {
        this(tClass, showToastOnError, true);
    }

    public ListResponseHandler(Class<T> tClass, boolean showToastOnError, boolean showErrorAlertDialog) {
        super(showToastOnError, showErrorAlertDialog);
        this.tClass = tClass;
    }

    @Override
    public void onSuccess(String result) {
        try {
            List<T> list = JsonUtils.toList(result, tClass);
            // Receivers never get null, so an empty body looks the same as an empty array.
            onSuccess(list == null ? new ArrayList<T>() : list);
        } catch (Exception e) {
            e.printStackTrace();
            handError(ErrorType.PARSE_ERROR, e.getMessage());
        }
    }

    public abstract void onSuccess(List<T> list);
}
