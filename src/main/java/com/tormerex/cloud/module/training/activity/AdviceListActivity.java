/*
 * Shows a paged, refreshable list of the user's own advice entries, fetched from
 * TrainingTask/GetMyAdvice and filtered by the "type" extra. RefreshListActivity obtains its list
 * page from createRefreshProxy. The anonymous ListPage supplies the refresh config, the fixed row
 * layout, the row binding and the request, and onCreate sets the title and starts the first load.
 */
package com.tormerex.cloud.module.training.activity;

import android.os.Bundle;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.Advice;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.Map;

/**
 * Description
 *  我的建议
 */
public class AdviceListActivity extends RefreshListActivity {
    private int adviceType;

    @Override
    protected RefreshProxy createRefreshProxy() {
        return  createRefreshList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeadBar().setTitleText("我的建议");
        startRefreshing();
    }

    protected ListPage<Advice> createRefreshList() {
        // adviceType is assigned here, before the ListPage and its request are built, so it is
        // already set by the time the request reads it in initRequestParams.
        adviceType = getIntent().getIntExtra("type", 0);
        return  new ListPage(this) {
            protected RefreshListConfig createRefreshListConfig() {
                // Uses RefreshMode.BOTH, while the apprentice list uses TOP; the empty layout is
                // what the list shows when no rows come back.
                return new RefreshListConfig(RefreshMode.BOTH, null, Advice.class, R.layout.view_include_empty_layout);
            }

            protected void fillItemView(ViewHolder holder, Advice data, int position) {
                holder.setText2(R.id.contentView, data.Content);
                holder.setText2(R.id.timeView, data.CreateTime);
                // The task column joins the training name and the task name with a slash, for
                // example "Safety/Day 1".
                holder.setText2(R.id.taskView, data.TrainingName+"/"+data.TaskName);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object data, int position) {
                // The list passes rows as Object, and the cast depends on the request having
                // parsed them as Advice.class.
                fillItemView(holder, (Advice) data, position);
            }

            @Override
            protected ViewTypeProvider<Advice> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.training_item_advice_layout);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected PageRequest2<Advice> initRefreshRequest() {
                return  new ListRequest<Advice>(this, "TrainingTask/GetMyAdvice", Advice.class) {

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // The type is sent as a string, so the default of 0 goes out as "0".
                        params.put("type", String.valueOf(adviceType));
                    }
                };
            }
        };
    }
}
