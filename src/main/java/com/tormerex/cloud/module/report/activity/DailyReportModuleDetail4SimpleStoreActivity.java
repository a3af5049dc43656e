/*
 * Shows the fields of one report template as a list. It reads the template id and title from the
 * launching intent and builds an adapter over the shared dataList that renders each field's name,
 * unit and value type. It then asks the server for the template's fields and refills dataList.
 * initViews must run before loadTemplateDetail because the response handler uses adapter and
 * emptyView. A retryable failure shows a network error whose click repeats the request.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.report.Item4ModuleDetail;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

/** 报表 简版 模板详情*/
public class DailyReportModuleDetail4SimpleStoreActivity extends BaseActivity {
    /**
     * Taken from the "id" extra and sent as "templateId". It stays null if the extra is absent.
     */
    private String templateId;

    private ListView listView;
    private EmptyView emptyView;

    private BaseListAdapter<Item4ModuleDetail> adapter;
    /**
     * The adapter holds this same list, so a reload must change it in place rather than assign a
     * new one.
     */
    private List<Item4ModuleDetail> dataList = new ArrayList<>();

    private void initViews() {
        getHeadBar().applyCustomTheme(CustomTheme.RED);
        Intent intent = getIntent();
        templateId = intent.getStringExtra("id");
        String titleName = intent.getStringExtra("title");
        // A missing or empty title falls back to the generic heading. A title such as "销售" becomes
        // "销售模版".
        if (TextUtils.isEmpty(titleName))
            getHeadBar().setTitleText("模版详情");
        else
            getHeadBar().setTitleText(titleName + "模版");
        getHeadBar().setRightVisible(false);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        adapter = new BaseListAdapter<Item4ModuleDetail>(this, dataList, R.layout.report_item_daily_report_module_detail) {
            @Override
            public void bindData(ViewHolder holder, Item4ModuleDetail item, int position) {
                TextView title = holder.findView(R.id.tv_title);
                TextView desc = holder.findView(R.id.tv_desc);
                // Renders the name followed by the unit in parentheses, e.g. Name "营业额" and Unit
                // "元" give "营业额(元)".
                title.setText(item.Name + "(" + item.Unit + ")");
                // Only ValueType 0 counts as text. Every other value is labelled as numeric.
                desc.setText(item.ValueType == 0 ? "文本型" : "数字型");
            }
        };
        listView.setAdapter(adapter);
    }

    private void loadTemplateDetail() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("templateId", templateId);
        HttpUtil.request(this, "mDailyReport/GetDailyReportTemplateDetail", params, new ListResponseHandler<Item4ModuleDetail>(Item4ModuleDetail.class, false, false) {
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);
                // Retryable errors get a clickable network-error state. Any other error shows the
                // server-error state, which has no retry.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The error view is hidden before the new request so it does not stay
                            // on screen while the reload runs.
                            emptyView.setVisibility(View.GONE);
                            loadTemplateDetail();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
            }

            public void onSuccess(List<Item4ModuleDetail> list) {
                // Clearing first makes a reload replace the rows instead of appending them. A null
                // list is treated the same as an empty one.
                dataList.clear();
                if (list != null)
                    dataList.addAll(list);
                adapter.notifyDataSetChanged();
                // With no rows the empty-result state is shown; otherwise the empty view is hidden
                // so the list is visible.
                if (dataList.isEmpty()) {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_daily_report_module);

        // Views and the adapter are created before the request starts, because its callbacks touch
        // both.
        initViews();
        loadTemplateDetail();
    }
}
