/*
 * Filters, on the device and by name keyword, the apprentice list passed in by
 * ApprenticeListActivity, without any server request. createSearchProxy copies into fields the
 * same extras the list screen sends, including the serialized "apprentices" list. The proxy's
 * AsyncPageRequest then returns the items whose Name contains searchKeyword. Matching rows are
 * drawn by the same TrainingItemBinder call as the main list, but against the list that was passed
 * in.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Context;
import android.os.Bundle;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.Apprentice;
import com.tormerex.cloud.module.training.binding.TrainingItemBinder;
import com.tormerex.cloud.refresh.AsyncPageRequest;
import com.tormerex.cloud.refresh.PageRequest2;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 学员搜索列表
 */
public class ApprenticeListSearchActivity extends SearchActivity2<Apprentice> {
    int listType;
    int taskStatus;
    String taskId;
    String practicalId;
    String practicalName;
    String trainingName;
    boolean fromMaster;
    int totalScore;
    String passScore;
    List<Apprentice> apprentices;

    @Override
    protected SearchProxy<Apprentice> createSearchProxy() {
        listType = getIntent().getIntExtra("type", 0);
        taskStatus = getIntent().getIntExtra("taskStatu", 0);
        taskId = getIntent().getStringExtra("taskId");
        practicalId = getIntent().getStringExtra("practicalId");
        practicalName = getIntent().getStringExtra("practicalName");
        trainingName = getIntent().getStringExtra("trainingName");
        totalScore = getIntent().getIntExtra("totalScore", 0);
        passScore = getIntent().getStringExtra("passScore");
        fromMaster = getIntent().getBooleanExtra("fromMaster", false);
        // Unchecked cast of the serialized extra to a List of Apprentice; loadData below scans
        // this list.
        apprentices = (List<Apprentice>) getIntent().getSerializableExtra("apprentices");
        return new SearchProxy<Apprentice>(this) {
            @Override
            protected Class<Apprentice> getItemClass() {
                return Apprentice.class;
            }

            protected void fillItemView(ViewHolder holder, Apprentice data, int position) {
                // Passes the full list that was passed in, not just the filtered matches, as the
                // list argument to the binder.
                TrainingItemBinder.bindApprenticeRow(ApprenticeListSearchActivity.this, holder, apprentices, data, listType, taskId, taskStatus, trainingName, totalScore, passScore, practicalId, practicalName, fromMaster);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object data, int position) {
                fillItemView(holder, (Apprentice) data, position);
            }

            @Override
            protected ViewTypeProvider<Apprentice> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.training_item_apprentice_layout);
            }

            @Override
            protected PageRequest2<Apprentice> initRefreshRequest() {
                return  new AsyncPageRequest<Apprentice>(this) {
                    @Override
                    protected ArrayList<Apprentice> loadData(Context context, int requestPage, int requestPageSize) {
                        ArrayList<Apprentice> pageData = new ArrayList<>();
                        for (Apprentice item : apprentices) {
                            // String.contains is case-sensitive and matches anywhere in the name,
                            // so the keyword "an" matches "Dan" but not "Ann".
                            if (item.Name.contains(searchKeyword))
                                pageData.add(item);
                        }
                        return pageData;
                    }
                };
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the divider, as ApprenticeListActivity does, so that search results look like the
        // main list.
        listView.setDivider(null);
    }
}
