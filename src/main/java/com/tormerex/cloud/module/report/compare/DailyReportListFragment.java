/*
 * Loads the list of daily report templates from the server as soon as the view exists and shows
 * each one with an icon, its name and whether it is in use. Tapping a row opens the detail screen
 * for that template. reportList is the adapter's data and is refilled in place on each successful
 * load. The empty view shows the empty, network-error or server-error state, and its retry button
 * calls loadTemplates again. initViews has to run first, because the response callbacks use the
 * adapter and the empty view.
 */
package com.tormerex.cloud.module.report.compare;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.report.DailyReport;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.report.activity.DailyReportModuleDetail4SimpleStoreActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class DailyReportListFragment extends BaseFragment{
    private ListView listView;
    private EmptyView emptyView;

    /**
     * Handed to the adapter in initViews; onSuccess clears and refills this same instance rather
     * than replacing it, then notifies that adapter.
     */
    private List<DailyReport> reportList = new ArrayList<>();
    private BaseListAdapter<DailyReport> adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_activity_daily_report_module_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and adapter must exist before the request is issued, since its callbacks write to
        // both.
        initViews(view);
        loadTemplates();
    }

    private void loadTemplates(){
        // Each request starts from the shared session parameters; no template-specific parameters
        // are added.
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(this.getContext(), "mDailyReport/GetDailyReportTemplateList", params, new ListResponseHandler<DailyReport>(DailyReport.class,false, false) {
            @Override
            public void onError(ErrorInfo error, String msg) {
                super.onError(error, msg);

                // Retryable failures show a retry control that hides the empty view and issues the
                // same request again; other failures show the server error with no retry.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emptyView.setVisibility(View.GONE);
                            loadTemplates();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
            }

            @Override
            public void onSuccess(List<DailyReport> list) {
                // Clearing first keeps a retry from appending duplicates; a null list is treated
                // the same as an empty one.
                reportList.clear();
                if (list != null) {
                    reportList.addAll(list);
                }
                adapter.notifyDataSetChanged();
                if (reportList.isEmpty()) {
                    emptyView.showEmptyResult();
                }
                // Visibility is set on every success, so a non-empty load also hides an error view
                // left by an earlier failed attempt.
                emptyView.setVisibility(reportList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

    }

    private void initViews(View view){
        listView = (ListView) view.findViewById(R.id.listView);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
        adapter = new BaseListAdapter<DailyReport>(this.getContext(), reportList, R.layout.report_item_daily_report_no_data) {
            public void bindItem(ViewHolder holder, DailyReport bean, int position) {
                ImageView iconView = (ImageView) holder.findView(R.id.report_icon);
                TextView typeView = (TextView) holder.findView(R.id.tv_type);
                TextView statusView = (TextView) holder.findView(R.id.text_status_used);

            // Only system templates get a specific icon, matched by exact name; a template with
            // one of these names but IsSystem false falls through to the default red icon.
            if (bean.Name.equals("营业日报") && bean.IsSystem == true) {
                iconView.setImageResource(R.drawable.report_icon_yingye);
            }else if (bean.Name.equals("劳效日报") && bean.IsSystem == true) {
                iconView.setImageResource(R.drawable.report_icon_laoxiao);
            }else if (bean.Name.equals("采购日报") && bean.IsSystem == true) {
                iconView.setImageResource(R.drawable.report_icon_caigou);
            }else if (bean.Name.equals("能耗日报") && bean.IsSystem == true) {
                iconView.setImageResource(R.drawable.report_icon_nenghao);
            }else{
                iconView.setImageResource(R.drawable.report_icon_default_red);
            }
                typeView.setText(bean.Name);
                // The Using flag alone picks both the status text and its color: darker when in
                // use, lighter when not.
                if (bean.Using) {
                    statusView.setText("已启用");
                    statusView.setTextColor(getResources().getColor(R.color.defaultTextColor_33));
                }else{
                    statusView.setText("未启用");
                    statusView.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
                }
            }

            @Override
            public void bindData(ViewHolder holder, DailyReport bean, int position) {
                // All binding lives in bindItem; bindData only forwards to it.
                bindItem(holder, bean, position);
            }

        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row object comes from the adapter, so position indexes into reportList.
                DailyReport report = (DailyReport) parent.getItemAtPosition(position);
                Intent intent = new Intent(getContext(), DailyReportModuleDetail4SimpleStoreActivity.class);
                // The detail screen receives the template name under "title" and its id under
                // "id".
                intent.putExtra("title", report.Name);
                intent.putExtra("id", report.Id);
                jumpToActivity(intent);
            }
        });
        listView.setAdapter(adapter);

    }

}
