/*
 * Shows a paged list of the regulations of one type, fetched from
 * mRegulation/GetRegulationsByTypeId with pull-to-refresh and load-more. Each request sends a
 * dateMark: the current time for the first page, or the CreateTime of the last loaded item after
 * that. Every response is checked against loadSeq so that only the newest one changes the shared
 * regulations list, the page counter and the refresh mode. Tapping an item opens
 * RegulationShowActivity for a result. When that screen reports the regulation was used, the
 * tapped item is updated in place without reloading.
 */
package com.tormerex.cloud.regulation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.regulation.R;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.tormerex.cloud.view.refresh.RefreshContainerListeners;
import com.tormerex.cloud.view.refresh.RefreshListContainer;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 按类型显示的制度列表
 */
public class RegulationRecommendListActivity extends BaseActivity {

    /** 最新一页 */
    private int page = 1;
    /** 每页数据条数 */
    private int pageSize = 20;

    private RefreshListContainer refreshContainer;
    private ListView listView;
    private SimpleNoDataView noDataView;
    private CommonAdapter<Regulation> adapter;

    /**
     * The adapter is built on this same list object, so clearing or appending to it and then
     * notifying the adapter is how the screen updates.
     */
    private List<Regulation> regulations = new ArrayList<>();
    private String typeId, typeName;
    /** 最近一次请求的序号 */
    private int loadSeq;

    private void setTitle() {
        getHeadBar().setTitleText(typeName);
    }

    /** 追加制度 */
    private void appendRegulations(List<Regulation> appendList) {
        regulations.addAll(appendList);
        refreshAdapter();
    }

    private void loadRegulations(final boolean showProgress) {
        RequestParams params = new RequestParams(AppContext.baseParams);
        // Later pages page by the oldest loaded item. For example, on page 3 with 40 items loaded,
        // dateMark is regulations.get(39).CreateTime.
        if (page > 1 && regulations.size() > 0) {
            params.put("dateMark", regulations.get(regulations.size() - 1).CreateTime);
        } else {
            params.put("dateMark", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        // Page and sequence are captured when the request is sent, so the callback uses those
        // values even if page or loadSeq change before it runs.
        final int requestPage = page;
        final int seq = ++loadSeq;
        params.put("page", requestPage);
        params.put("TypeId", typeId);
        params.put("rows", pageSize);
        HttpHelper.request(this, "mRegulation/GetRegulationsByTypeId", params, new ListResponseHandler<Regulation>(Regulation.class) {

            @Override
            public void onResult(List<Regulation> rows) {
                // A response to a request that a newer one has replaced is ignored.
                if (seq != loadSeq) {
                    return;
                }
                // A null result turns off load-more but leaves the list and the page number as
                // they were.
                if (rows == null) {
                    refreshContainer.setMode(RefreshMode.TOP);
                } else {
                    // A short page marks the end. With pageSize 20, 13 rows set TOP only, which
                    // disables load-more, while exactly 20 rows set BOTH so another page can be
                    // asked for.
                    if (rows.size() < pageSize) {
                        refreshContainer.setMode(RefreshMode.TOP);
                    } else {
                        refreshContainer.setMode(RefreshMode.BOTH);
                    }
                    // The list is cleared only when a page-1 response arrives, so old rows stay
                    // visible during a refresh until the new ones replace them.
                    if (requestPage == 1) {
                        RegulationRecommendListActivity.this.regulations.clear();
                    }
                    // The page advances only after a successful response: page 2 that returns rows
                    // sets page to 3.
                    page = requestPage + 1;
                    appendRegulations(rows);
                }
                // The retry click reloads with the current page and shows the progress indicator.
                noDataView.showIf(regulations.isEmpty(), 0, "暂无数据", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadRegulations(true);
                    }
                });
            }

            @Override
            protected void handStart() {
                // Only retry clicks pass true here; swipe refresh and load-more already show their
                // own indicator.
                if (showProgress) {
                    refreshContainer.startRefresh(false);
                }
            }

            @Override
            protected void handFinish() {
                refreshContainer.finishRefresh(1000);
            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String errorMsg) {
                super.onError(errorType, errorMsg);
                // When nothing is loaded, the screen shows an error with a retry and disables
                // load-more. Otherwise the loaded rows stay and the no-data view is hidden.
                if (regulations.isEmpty()) {
                    refreshContainer.setMode(RefreshMode.TOP);
                    noDataView.showError("数据加载失败,请下拉刷新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRegulations(true);
                        }
                    });
                } else {
                    noDataView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void refreshAdapter() {
        // The adapter is created once, on the first data, and is bound to the regulations list.
        // Later calls only notify it.
        if (adapter == null) {
            adapter = new CommonAdapter(this, true, regulations, R.layout.regulation_item_recycle_regulation) {

                public void bindRegulation(ViewHolder holder, final Regulation info, int position) {
                    holder.setText(R.id.tv_content, info.Title);
                    holder.setText(R.id.tv_num, info.TenantUseCount + "店使用");
                    View ivIcon = holder.getView(R.id.iv_icon);
                    LinearLayout ll = (LinearLayout) holder.getView(R.id.ll);
                    ll.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tapped item is kept so that onActivityResult can update it; 101
                            // is the request code checked there.
                            selectedRegulation = info;
                            Intent intent = new Intent(mContext, RegulationShowActivity.class);
                            intent.putExtra("regulation", info);
                            jumpToActivityForResult(intent, 101);
                        }
                    });
                    // The icon view is hidden on every row.
                    ivIcon.setVisibility(View.GONE);
                }

                @Override
                public void bindData(ViewHolder holder, Object dataObj, int position) {
                    bindRegulation(holder, (Regulation) dataObj, position);
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        refreshContainer = (RefreshListContainer) findViewById(R.id.refreshLayout);
        listView = (ListView) refreshContainer.getRefreshableView();
        noDataView = (SimpleNoDataView) findViewById(R.id.simpleNoData);
        refreshContainer.setMode(RefreshMode.TOP);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the request use the current time as dateMark and makes
                // its response replace the list.
                page = 1;
                loadRegulations(false);
            }
        });
        refreshContainer.setOnLoadListener(new RefreshContainerListeners.OnLoadListener() {

            @Override
            public void onLoad() {
                // Load-more asks for the page set by the last successful response.
                loadRegulations(false);
            }
        });
    }

    private Regulation selectedRegulation;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // The item is updated locally. For example, a TenantUseCount of 5 becomes 6, and the
            // row shows 6 after the notify.
            if (data.getBooleanExtra("use", false) && selectedRegulation != null && adapter != null) {
                selectedRegulation.IsUse = 1;
                selectedRegulation.TenantUseCount++;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reload_and_loadmore_layout);
        Intent intent = getIntent();
        typeId = intent.getStringExtra("TypeId");
        typeName = intent.getStringExtra("TypeName");
        setTitle();
        // Without a TypeId, only the title is set; no views are wired and nothing is loaded.
        if (!TextUtils.isEmpty(typeId)) {
            initViews();
            loadRegulations(false);
        }
    }

}
