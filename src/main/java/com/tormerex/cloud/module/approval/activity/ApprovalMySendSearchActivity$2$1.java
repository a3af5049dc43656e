package com.tormerex.cloud.module.approval.activity;

import android.text.TextUtils;

import com.tormerex.cloud.bean.approval.ApprovalListBean;
import com.tormerex.cloud.refresh.BaseRefreshPage;
import com.tormerex.cloud.refresh.ListRequest;

import java.util.Map;

/**
 * Paged request for the search results. It reads the filter and keyword from the activity each
 * time the parameters are built.
 */
class ApprovalMySendSearchActivity$2$1 extends ListRequest<ApprovalListBean> {
    final ApprovalMySendSearchActivity$2 proxy;

    ApprovalMySendSearchActivity$2$1(ApprovalMySendSearchActivity$2 searchProxy, BaseRefreshPage refreshPage, String url, Class clazz) {
        super(refreshPage, url, clazz);
        proxy = searchProxy;
    }

    @Override
    protected void initRequestParams(Map<String, String> params) {
        // Base paging parameters come first, then the search filters are added on top.
        super.initRequestParams(params);
        params.put("type", "3");
        // The class filter comes from the intent that opened the search screen.
        params.put("classId", proxy.activity.getIntent().getStringExtra("classId"));
        // An empty keyword adds no "keywords" parameter at all, so the request is not filtered by
        // keyword.
        if (!TextUtils.isEmpty(proxy.activity.searchKeyword)) {
            params.put("keywords", proxy.activity.searchKeyword);
        }
    }
}
