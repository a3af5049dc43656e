/*
 * Splits a paged response into page information and items. The body is read as a JSON object: its
 * "PagerInfo" field is parsed into a PageInfo and its "Data" field into a list of T, and both are
 * passed to onPageSuccess. A null list is replaced with an empty one. Any exception is reported
 * through handError as PARSE_ERROR.
 */
package com.tormerex.cloud.net;

import com.tormerex.cloud.bean.PageInfo;
import com.tormerex.cloud.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析结果分页情况<br>
 * 分页响应处理 {@link #onPageSuccess}
 *
 */
public abstract class PageResponseHandler<T> extends HttpResultHandler {

    private Class<T> tClass;

    /**
     * The toast flag has to be given here, while the error dialog defaults to true.
     */
    public PageResponseHandler(Class<T> tClass, boolean showToastOnError) {
        this(tClass, showToastOnError, true);
    }

    public PageResponseHandler(Class<T> tClass, boolean showToastOnError, boolean showErrorAlertDialog) {
        super(showToastOnError, showErrorAlertDialog);
        this.tClass = tClass;
    }

    public abstract void onPageSuccess(PageInfo pagerInfo, List<T> list);

    @Override
    public final void onSuccess(String result) {
        try {
            com.alibaba.fastjson.JSONObject json = JsonUtils.toJsonObject(result);
            PageInfo pagerInfo = JsonUtils.parseObject(json.getString("PagerInfo"), PageInfo.class);
            // The list is parsed from the "Data" string separately, after the page info has
            // already been read.
            List<T> list = JsonUtils.toList(json.getString("Data"), tClass);
            onPageSuccess(pagerInfo, list == null ? new ArrayList<T>() : list);
        } catch (Exception e) {
            // 解析错误
            e.printStackTrace();
            handError(ErrorType.PARSE_ERROR, e.getMessage());
        }
    }
}
