/*
 * Builds the query for one page and hands it to a subclass's transport. The query holds the
 * session parameters and the page number and row count under configurable keys. Pages after the
 * first also carry a dataTime taken from the last item.
 */
package com.tormerex.cloud.refresh;

import android.content.Context;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.TimeObject;
import com.tormerex.cloud.net.RequestParams;

import java.util.Map;

public abstract class PageRequest<D> extends RefreshRequest<D> {
    private String pageKey = "page", rowsKey = "rows", url;
    private RequestParams paramsMap = new RequestParams();

    public PageRequest(BaseRefreshPage page, String url) {
        super(page);
        this.url = url;
    }

    @Override
    protected boolean checkRequest(boolean isConnected) {
        return isConnected;
    }

    protected abstract void doRequest(Context context, String url, RequestParams params, int page,
            boolean showLoading);

    @Override
    public void doRequest(Context context, int page, int rowCount, D lastObj) {
        // The same params object serves every request, so it is cleared first to keep values from
        // the previous page out.
        paramsMap.clear();
        App.getInstance();
        paramsMap.putAll(App.sessionParams);
        paramsMap.put(pageKey, String.valueOf(page));
        paramsMap.put(rowsKey, String.valueOf(rowCount));
        if (page > 1) {
            if (lastObj != null && lastObj instanceof TimeObject) {
                TimeObject timeObj = (TimeObject)lastObj;
                paramsMap.put("dataTime", timeObj.DataTime);
            }
        }
        // Runs after the defaults, so a subclass can overwrite page, rows or session values.
        initRequestParams(paramsMap);
        // The flag is false only for page 1 with no last item, as on a first load into an empty
        // list.
        doRequest(context, url, paramsMap, page, lastObj != null || page != 1);
    }

    protected void initRequestParams(Map<String, String> paramsMap) {
    }

    public void setKey(String pageKey, String rowsKey) {
        this.pageKey = pageKey;
        this.rowsKey = rowsKey;
    }

}
