/*
 * Lists training tasks of one status within a chosen management range, fetched page by page from
 * the "TrainingTask/GetTrainingTasksByOrg" endpoint with RefreshMode.BOTH. The range and status
 * come from the launching Intent; the range can be replaced through ManagerRangeActivity, after
 * which the list reloads with it. The head bar also opens ManagerTasksSearchActivity with the
 * current range and status, and each row is drawn by TrainingItemBinder.bindTask.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.bean.training.ManagerTask;
import com.tormerex.cloud.module.training.binding.TrainingItemBinder;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.Map;

/**
 * 培训管理端-培训任务列表
 */
public class ManagerTasksActivity extends RefreshListActivity {

    /**
     * Status code sent as the request's "type" and passed to the row binder; 0 when the
     * "taskStatu" extra is missing.
     */
    private int taskStatus;
    /**
     * Current range filter; replaced on a successful return from the range picker and read again
     * by every request.
     */
    private FocusRange focusRange;

    /**
     * Reads both fields from the Intent before building the page object that uses them, then wires
     * the layout, binder, refresh config and request together.
     */
    protected ListPage<ManagerTask> createRefreshAdapter() {
        taskStatus= getIntent().getIntExtra("taskStatu",0);
        focusRange= (FocusRange) getIntent().getSerializableExtra("focusRange");
        return new ListPage<ManagerTask>(this){

            protected RefreshListConfig createRefreshListConfig() {
                return new RefreshListConfig(RefreshMode.BOTH,null,ManagerTask.class,R.layout.view_include_empty_layout);
            }

            protected void bindTask(ViewHolder holder, ManagerTask data, int position) {
                TrainingItemBinder.bindTask(ManagerTasksActivity.this,holder,data,position,taskStatus);
            }

            @Override
            protected void bindItemData(ViewHolder holder, ManagerTask data, int position) {
                bindTask(holder,data,position);
            }

            @Override
            protected ViewTypeProvider<ManagerTask> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<ManagerTask>(R.layout.training_item_manager_task_layout);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected PageRequest2<ManagerTask> initRefreshRequest() {
                return new ListRequest<ManagerTask>(this, "TrainingTask/GetTrainingTasksByOrg", ManagerTask.class){
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        // Parameters are filled each time a request is built, reading focusRange
                        // at that moment, so a range returned by the picker takes effect on the
                        // next refresh. The search screen sends these same keys and adds only
                        // "keyword".
                        super.initRequestParams(params);
                        params.put("nodeId",focusRange.nodeId);
                        params.put("beginTime",focusRange.startDate);
                        params.put("endTime",focusRange.endDate);
                        params.put("type", String.valueOf(taskStatus));
                        params.put("positionId",focusRange.positionId);
                        params.put("specialId",focusRange.specialId);
                        params.put("brandId",focusRange.brandId);
                    }
                };
            }
        };
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return  createRefreshAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used by the range button; only an OK result replaces the
        // range with the returned "focusRange" extra and restarts loading.
        if (requestCode==100&&resultCode==RESULT_OK){
            focusRange= (FocusRange) data.getSerializableExtra("focusRange");
            startRefreshing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("培训项目");
        getHeadBar().setRightText("选择范围");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRight2Icon(R.drawable.icon_headbar_search);
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toSelectRange =new Intent(mContext,ManagerRangeActivity.class);
                toSelectRange.putExtra("focusRange",focusRange);
                jumpToActivityForResult(toSelectRange,100);
            }
        });
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen reads the same "focusRange" and "taskStatu" keys, so it
                // queries the same range and status with a keyword added.
                Intent toTasksSearch=new Intent(mContext,ManagerTasksSearchActivity.class);
                toTasksSearch.putExtra("focusRange",focusRange);
                toTasksSearch.putExtra("taskStatu",taskStatus);
                jumpToActivity(toTasksSearch);
            }
        });

        listView.setDivider(null);

        // First load, for the range taken from the Intent.
        startRefreshing();
    }

}
