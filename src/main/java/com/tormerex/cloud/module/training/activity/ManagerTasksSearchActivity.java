/*
 * Searches training tasks by keyword inside the range and status passed from the task list. The
 * proxy calls the same "TrainingTask/GetTrainingTasksByOrg" endpoint as the list, with the same
 * range parameters plus the search keyword, and draws rows with the same layout and
 * TrainingItemBinder.bindTask.
 */
package com.tormerex.cloud.module.training.activity;

import android.os.Bundle;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.bean.training.ManagerTask;
import com.tormerex.cloud.module.training.binding.TrainingItemBinder;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;

import java.util.Map;

/**
 * 培训管理端-培训任务搜索
 */
public class ManagerTasksSearchActivity extends SearchActivity2<ManagerTask> {

    /**
     * Status and range are set in onCreate after super.onCreate; they are read only inside the
     * proxy's callbacks, when rows are bound or request parameters are built, not when the proxy
     * is created.
     */
    int taskStatus;
    FocusRange focusRange;

    @Override
    protected SearchActivity2<ManagerTask>.SearchProxy<ManagerTask> createSearchProxy() {
        return new SearchProxy<ManagerTask>(this) {
            @Override
            protected Class<ManagerTask> getItemClass() {
                return ManagerTask.class;
            }

            protected void bindTask(ViewHolder holder, ManagerTask data, int position) {
                TrainingItemBinder.bindTask(ManagerTasksSearchActivity.this,holder,data,position,taskStatus);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object data, int position) {
                bindTask(holder,(ManagerTask)data,position);
            }

            @Override
            protected ViewTypeProvider<ManagerTask> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<ManagerTask>(R.layout.training_item_manager_task_layout);
            }

            @Override
            protected PageRequest2<ManagerTask> initRefreshRequest() {
                return new ListRequest<ManagerTask>(this, "TrainingTask/GetTrainingTasksByOrg", ManagerTask.class){
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        // Each request carries the current search keyword under "keyword" on top
                        // of the base parameters from super and the same range and status keys the
                        // list screen sends.
                        super.initRequestParams(params);
                        params.put("nodeId",focusRange.nodeId);
                        params.put("beginTime",focusRange.startDate);
                        params.put("endTime",focusRange.endDate);
                        params.put("type", String.valueOf(taskStatus));
                        params.put("positionId",focusRange.positionId);
                        params.put("specialId",focusRange.specialId);
                        params.put("brandId",focusRange.brandId);
                        params.put("keyword",searchKeyword);
                    }
                };
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are drawn without dividers, as in the task list.
        listView.setDivider(null);

        // Uses the same "taskStatu" key as ManagerTasksActivity; the status falls back to 0 when
        // the extra is missing.
        taskStatus= getIntent().getIntExtra("taskStatu",0);
        focusRange= (FocusRange) getIntent().getSerializableExtra("focusRange");
    }

}
