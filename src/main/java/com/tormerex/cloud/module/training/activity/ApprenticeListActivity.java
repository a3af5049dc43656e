/*
 * Lists the apprentices of one training task in one of two modes, chosen by the "type" extra. Type
 * 100 lists practical items that still need scoring, fetched from
 * TrainingTask/GetPracticalUnscoredList with the practicalId; any other value lists apprentices by
 * status from TrainingTask/GetApprentices with the type itself. createRefreshList copies every
 * Intent extra into fields, and each row is drawn by TrainingItemBinder.bindApprenticeRow. The
 * search button forwards the same extras, plus the rows already loaded, to
 * ApprenticeListSearchActivity. Results from child screens either reload this list or are handed
 * back to this screen's caller.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.training.Apprentice;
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
 * Description
 * 1、学员列表
 * 2、实操待评分
 */
public class ApprenticeListActivity extends RefreshListActivity {
    private int listType; //100=实操待评分
    private String taskId;
    private String trainingName;
    private String practicalId;
    private String practicalName;
    private int taskStatus;
    private int totalScore; //总分
    private String passScore; //及格分

    /**
     * Indexed by listType % 3, so type 0 gives the first name, 1 the second and 2 the third, while
     * 4, for example, wraps round to the second.
     */
    private String[] statusNames = {"未出师", "已出师", "异常记录"};
    private boolean fromMaster;
    @Override
    protected RefreshProxy createRefreshProxy() {
        return createRefreshList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on createRefreshList having stored listType by the time super.onCreate returns;
        // until then listType is still 0, which would pick the first status name.
        if (listType == 100)
            getHeadBar().setTitleText(practicalName);
        else
            getHeadBar().setTitleText(statusNames[listType%3]);

        getHeadBar().setRightVisible(true);
        getHeadBar().setRightIcon(R.drawable.icon_headbar_search);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ApprenticeListSearchActivity.class);
                intent.putExtra("type", listType);
                // The key is spelled "taskStatu", and the search screen reads the same spelling,
                // so both sides must change together.
                intent.putExtra("taskStatu", taskStatus);
                intent.putExtra("taskId", taskId);
                intent.putExtra("practicalId", practicalId);
                intent.putExtra("practicalName", practicalName);
                intent.putExtra("trainingName", trainingName);
                intent.putExtra("totalScore", totalScore);
                intent.putExtra("passScore", passScore);
                intent.putExtra("fromMaster", fromMaster);
                // Sends the rows already loaded here, because the search screen only filters this
                // list on the device and makes no request of its own.
                intent.putExtra("apprentices", getList());
                // Request code 121 identifies the search screen in onActivityResult.
                startActivityForResult(intent, 121);
            }
        });
        listView.setDivider(null);
        startRefreshing();
    }
    protected ListPage<Apprentice> createRefreshList() {
        // All extras are read here so the fields are set before the ListPage and its request below
        // are built; missing ints default to 0, missing booleans to false and missing strings stay
        // null.
        listType = getIntent().getIntExtra("type", 0);
        taskStatus = getIntent().getIntExtra("taskStatu", 0);
        taskId = getIntent().getStringExtra("taskId");
        practicalId = getIntent().getStringExtra("practicalId");
        practicalName = getIntent().getStringExtra("practicalName");
        trainingName = getIntent().getStringExtra("trainingName");
        totalScore = getIntent().getIntExtra("totalScore", 0);
        passScore = getIntent().getStringExtra("passScore");
        fromMaster = getIntent().getBooleanExtra("fromMaster", false);
        return new ListPage(this) {
            protected RefreshListConfig createRefreshListConfig() {
                // Uses RefreshMode.TOP, whereas the advice list and the ranking list use BOTH.
                return new RefreshListConfig(RefreshMode.TOP, null, Apprentice.class, R.layout.view_include_empty_layout);
            }

            protected void fillItemView(ViewHolder holder, Apprentice data, final int position) {
                // Hands the binder the whole loaded list from getList() together with every
                // context field, for each row.
                TrainingItemBinder.bindApprenticeRow(ApprenticeListActivity.this, holder, getList(), data, listType, taskId, taskStatus, trainingName, totalScore, passScore, practicalId, practicalName, fromMaster);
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
            protected RefreshConfig initRefreshConfig() {
                return createRefreshListConfig();
            }

            @Override
            protected PageRequest2<Apprentice> initRefreshRequest() {
                // listType 100 switches the endpoint to the list of unscored practicals.
                return  new ListRequest<Apprentice>(this, listType == 100 ? "TrainingTask/GetPracticalUnscoredList" : "TrainingTask/GetApprentices", Apprentice.class) {

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        params.put("taskId", taskId);
                        // For 100 this sends practicalId with the practical's id; otherwise it
                        // sends type as a string, so listType 1 sends type="1". taskId is sent in
                        // both cases.
                        params.put(listType == 100 ? "practicalId" : "type", listType == 100 ? practicalId : String.valueOf(listType));
                    }
                };
            }
        };

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // RESULT_OK under request code 100 reloads the list. Under 121, the search screen, the
            // returned data becomes this activity's own result without finishing it.
            if (requestCode == 100)
                startRefreshing();
            else if (requestCode == 121)
                setResult(RESULT_OK, data);

        }
    }
}
