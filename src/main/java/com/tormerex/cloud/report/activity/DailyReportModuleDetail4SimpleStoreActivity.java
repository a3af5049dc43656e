/*
 * Shows the items of one daily report template, each with its name, unit and whether it holds text
 * or a number. onCreate reads the title and template id from the Intent, sets the header, finds
 * the views, then calls loadDetail. loadDetail posts the template id. A result goes through
 * showItems, which refills items, creates or refreshes the adapter and lets SimpleNoDataView show
 * an empty message. An error shows a retry button that calls loadDetail again.
 */
package com.tormerex.cloud.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Item4ModuleDetail;
import com.tormerex.cloud.http.HttpResponseHandler;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.report.R;
import com.tormerex.cloud.sortkey.HttpHelper;
import com.tormerex.cloud.view.SimpleNoDataView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 日报模版详情
 */

public class DailyReportModuleDetail4SimpleStoreActivity extends BaseActivity {

    private ListView listView;
    private SimpleNoDataView noDataView;
    /**
     * Created on the first call to refreshAdapter and bound to items. Later calls only notify it.
     */
    private CommonAdapter<Item4ModuleDetail> adapter;

    private String templateId;
    /**
     * Refilled in place by showItems so the adapter keeps seeing the same list.
     */
    private List<Item4ModuleDetail> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_daily_report_module);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        templateId = intent.getStringExtra("id");

        initHeadBar(title);
        // Must come before loadDetail, because the request's start callback uses noDataView.
        initViews();
        loadDetail();
    }

    //刷新适配器
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new CommonAdapter(this, true, items, R.layout.report_item_daily_report_module_detail) {
                public void bindItem(ViewHolder holder, Item4ModuleDetail item, int position) {
                    TextView titleView = (TextView) holder.getView(R.id.tv_title);
                    TextView descView = (TextView) holder.getView(R.id.tv_desc);

                    // For example, Name "销售额" with Unit "元" shows as "销售额(元)".
                    titleView.setText(item.Name + "(" + item.Unit + ")");
                    // A ValueType of 0 is labelled as text; any other value is labelled as a
                    // number.
                    if (item.ValueType == 0) descView.setText("文本型");
                    else descView.setText("数字型");
                }

                @Override
                public void bindData(ViewHolder holder, Object data, int position) {
                    bindItem(holder, (Item4ModuleDetail) data, position);
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //初始化标题
    private void initHeadBar(String title) {
        getHeadBar().applyTheme(CustomTheme.RED);
        // A missing or empty title gives a default header; otherwise "模版" is appended to the
        // title.
        if (TextUtils.isEmpty(title))
            getHeadBar().setTitleText("模版详情");
        else
            getHeadBar().setTitleText(title + "模版");

        getHeadBar().setRightVisible(false);
    }

    private void showItems(List<Item4ModuleDetail> items) {
        // The field is qualified because the parameter with the same name shadows it.
        DailyReportModuleDetail4SimpleStoreActivity.this.items.clear();
        if (items != null) DailyReportModuleDetail4SimpleStoreActivity.this.items.addAll(items);
        refreshAdapter();
        // Passes whether the refilled list is empty, together with an empty-data message and a
        // listener that reloads.
        noDataView.showIf(DailyReportModuleDetail4SimpleStoreActivity.this.items.isEmpty(), 0, "暂无模版具体数据", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }

    private void loadDetail() {
        RequestParams params = new RequestParams(AppContext.baseParams);
        params.put("templateId", templateId);
        HttpHelper.request(this, "mDailyReport/GetDailyReportTemplateDetail", params, new ListResponseHandler<Item4ModuleDetail>(Item4ModuleDetail.class) {
            @Override
            protected void handStart() {
                // The loading state is set here. Because handFinish does nothing, only showItems
                // or onError change it afterwards.
                noDataView.showLoading();
            }

            @Override
            protected void handFinish() {

            }

            @Override
            public void onError(HttpResponseHandler.ErrorType errorType, String errorMsg) {
                // The base error handling runs first, and then the no-data view offers a retry.
                super.onError(errorType, errorMsg);
                noDataView.showErrorRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDetail();
                    }
                });
            }

            @Override
            public void onResult(List<Item4ModuleDetail> returnItems) {
                showItems(returnItems);
            }
        });
    }

    private void initViews() {
        listView = findViewById(R.id.listView);
        noDataView = findViewById(R.id.simpleNoData);
    }
}
