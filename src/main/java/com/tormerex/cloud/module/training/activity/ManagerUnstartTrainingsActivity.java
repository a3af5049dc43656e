/*
 * Lists training projects that have not started within a chosen management range, loaded page by
 * page from "TrainingTask/GetUnStartTrainings" with RefreshMode.BOTH. The range and a type code
 * come from the launching Intent; the range can be replaced through ManagerRangeActivity, after
 * which the list reloads. The head bar also opens ManagerUnstartTrainingsSearchActivity with the
 * current range and type, and rows are drawn by TrainingItemBinder.bindUnstartTraining.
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
import com.tormerex.cloud.bean.training.UnstartTraining;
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
 * 培训管理端-未开始项目列表
 */
public class ManagerUnstartTrainingsActivity extends RefreshListActivity {

    /**
     * Type code sent as the request's "type"; 0 when the "type" extra is missing. The row binder
     * only learns whether it equals 0.
     */
    private int trainingType;
    /**
     * Current range filter; replaced on a successful return from the range picker and read again
     * by every request.
     */
    private FocusRange focusRange;

    /**
     * Reads both fields from the Intent before building the page object that uses them, then wires
     * the layout, binder, refresh config and request together.
     */
    protected ListPage<UnstartTraining> createRefreshAdapter() {
        trainingType= getIntent().getIntExtra("type",0);
        focusRange= (FocusRange) getIntent().getSerializableExtra("focusRange");
        return new ListPage<UnstartTraining>(this){

            protected RefreshListConfig createRefreshListConfig() {
                return new RefreshListConfig(RefreshMode.BOTH,null,UnstartTraining.class,R.layout.view_include_empty_layout);
            }

            protected void bindTraining(ViewHolder holder, UnstartTraining data, int position) {
                // Only the comparison trainingType == 0 reaches the binder, so type 0 passes true
                // and any other type, say 2, passes false.
                TrainingItemBinder.bindUnstartTraining(holder,data,position,trainingType==0);
            }

            @Override
            protected void bindItemData(ViewHolder holder, UnstartTraining data, int position) {
                bindTraining(holder,data,position);
            }

            @Override
            protected ViewTypeProvider<UnstartTraining> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<UnstartTraining>(R.layout.training_item_manager_unstart_project_layout);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected PageRequest2<UnstartTraining> initRefreshRequest() {
                return new ListRequest<UnstartTraining>(this, "TrainingTask/GetUnStartTrainings", UnstartTraining.class){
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
                        params.put("type", String.valueOf(trainingType));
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
        return createRefreshAdapter();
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
                // The search screen reads the same "focusRange" and "type" keys, so it queries the
                // same range and type with a keyword added.
                Intent toSearch = new Intent(mContext, ManagerUnstartTrainingsSearchActivity.class);
                toSearch.putExtra("focusRange",focusRange);
                toSearch.putExtra("type",trainingType);
                jumpToActivity(toSearch);
            }
        });

        // First load, for the range taken from the Intent.
        startRefreshing();
    }

}
