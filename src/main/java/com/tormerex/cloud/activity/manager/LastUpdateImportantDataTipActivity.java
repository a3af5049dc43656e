/*
 * Lists the data items from the user's most recent report, one row per item with its name, value
 * and unit. onCreate finds the list view and calls loadLastReport. loadLastReport requests the
 * last report and passes a non-null list to showData; a null result only shows a no-data toast.
 * The start and finish hooks are empty, so no progress dialog appears during the request.
 */
package com.tormerex.cloud.activity.manager;

import android.os.Bundle;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ImportantData;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.net.RequestParams;

import java.util.List;

public class LastUpdateImportantDataTipActivity extends BaseActivity {
    private ListView listView;
    private BaseListAdapter<ImportantData> adapter;
    
    
    private void loadLastReport(){
        HttpUtil.request(this, "ImportData/GetLastReportInfo", new RequestParams(App.sessionParams), new ListResponseHandler<ImportantData>(ImportantData.class) {

            @Override
            protected void handStart() {
               
            }

            @Override
            public void onSuccess(List<ImportantData> result) {
                if(result != null){
                    showData(result);
                }else{
                    ToastUtil.show("无数据");
                }
            }

            protected void handFinish() {
               
            };
        });
    }

    private void showData(List<ImportantData> datas) {
        if (adapter == null) {
            // The adapter is created on the first result and reused afterwards.
            adapter = new BaseListAdapter(this, datas, R.layout.item_last_month_important_data_tip) {
                public void fillItem(ViewHolder holder, ImportantData data, int position) {
                    holder.setText2(R.id.tv_name, data.Name);
                    holder.setText2(R.id.tv_value, data.DataValue);
                    holder.setText2(R.id.tv_type, data.Unit);
                };

                @Override
                public void bindData(ViewHolder holder, Object object, int position) {
                    fillItem(holder, (ImportantData) object, position);
                }
            };
        } else {// 刷新一下
            adapter.refreshData(datas);
        }
        // setAdapter runs on both paths, so the list is bound again even after refreshData has
        // only swapped the data.
        listView.setAdapter(adapter);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_last_updata_importang_data_tip);
        getHeadBar().setTitleText("上次填报查询");
        listView = (ListView) findViewById(R.id.lv_list);
        loadLastReport();
    }
}
