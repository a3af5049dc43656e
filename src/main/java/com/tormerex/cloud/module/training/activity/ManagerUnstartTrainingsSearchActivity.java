/*
 * Searches not-started training projects by keyword inside the range and type passed from the list
 * screen. The proxy calls the same "TrainingTask/GetUnStartTrainings" endpoint as that list, with
 * the same range parameters plus the search keyword, and draws rows with the same layout and
 * TrainingItemBinder.bindUnstartTraining.
 */
package com.tormerex.cloud.module.training.activity;

import android.os.Bundle;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.FocusRange;
import com.tormerex.cloud.bean.training.UnstartTraining;
import com.tormerex.cloud.module.training.binding.TrainingItemBinder;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;

import java.util.Map;

/**
 * 培训管理端-未开始项目搜索
 */
public class ManagerUnstartTrainingsSearchActivity extends SearchActivity2<UnstartTraining> {

    /**
     * Type and range are set in onCreate after super.onCreate; they are read only inside the
     * proxy's callbacks, when rows are bound or request parameters are built, not when the proxy
     * is created.
     */
    int trainingType;
    FocusRange focusRange;

    @Override
    protected SearchActivity2<UnstartTraining>.SearchProxy<UnstartTraining> createSearchProxy() {
        return new SearchProxy<UnstartTraining>(this) {
            @Override
            protected Class<UnstartTraining> getItemClass() {
                return UnstartTraining.class;
            }

            protected void bindTraining(ViewHolder holder, UnstartTraining data, int position) {
                // As on the list screen, the binder gets only whether the type is 0.
                TrainingItemBinder.bindUnstartTraining(holder,data,position,trainingType==0);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object data, int position) {
                bindTraining(holder,(UnstartTraining)data,position);
            }

            @Override
            protected ViewTypeProvider<UnstartTraining> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<UnstartTraining>(R.layout.training_item_manager_unstart_project_layout);
            }

            @Override
            protected PageRequest2<UnstartTraining> initRefreshRequest() {
                return new ListRequest<UnstartTraining>(this, "TrainingTask/GetUnStartTrainings", UnstartTraining.class){
                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        // Each request carries the current search keyword under "keyword" on top
                        // of the base parameters from super and the same range and type keys the
                        // list screen sends.
                        super.initRequestParams(params);
                        params.put("nodeId",focusRange.nodeId);
                        params.put("beginTime",focusRange.startDate);
                        params.put("endTime",focusRange.endDate);
                        params.put("type", String.valueOf(trainingType));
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
        // Uses the same "type" key as ManagerUnstartTrainingsActivity; the type falls back to 0
        // when the extra is missing.
        trainingType= getIntent().getIntExtra("type",0);
        focusRange= (FocusRange) getIntent().getSerializableExtra("focusRange");
    }
}
