/*
 * Apprentice home screen with six tappable sections, four of which show counts fetched from
 * TrainingTask/GetApprenticeStatistics once, when the screen is created. onClick maps the tapped
 * section to the screen it opens and to the extras that screen reads; a view that matches no
 * section opens nothing.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.training.ApprenticeConfig;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;

public class TrainingApprenticeActivity extends BaseActivity implements View.OnClickListener {

    private View taskLayout;
    private View historyLayout;
    private View orderLayout;
    private View medalLayout;
    private View adviceLayout;
    private View complaintLayout;
    // 显示数字和文字的view
    private TextView taskCountView;
    private TextView medalCountView;
    private TextView adviceCountView;
    private TextView complaintCountView;
    /**
     * Last statistics response, stored before its fields are copied into the four count views.
     */
    private ApprenticeConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_activity_apprentice_layout);
        getHeadBar().setTitleText("我是徒弟");

        taskLayout = findViewById(R.id.taskLayout);
        taskLayout.setOnClickListener(this);
        historyLayout = findViewById(R.id.historyLayout);
        historyLayout.setOnClickListener(this);
        orderLayout = findViewById(R.id.orderLayout);
        orderLayout.setOnClickListener(this);
        medalLayout = findViewById(R.id.medalLayout);
        medalLayout.setOnClickListener(this);
        adviceLayout = findViewById(R.id.adviceLayout);
        adviceLayout.setOnClickListener(this);
        complaintLayout = findViewById(R.id.complaintLayout);
        complaintLayout.setOnClickListener(this);

        taskCountView = (TextView) findViewById(R.id.taskCountView);
        medalCountView = (TextView) findViewById(R.id.medalCountView);
        adviceCountView = (TextView) findViewById(R.id.adviceCountView);
        complaintCountView = (TextView) findViewById(R.id.complaintCountView);
        loadStatistics();
    }

    private void loadStatistics() {
        // Request parameters start from the app's session parameters; no other parameter is added.
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(mContext, "TrainingTask/GetApprenticeStatistics", params, new ObjectResponseHandler<ApprenticeConfig>(ApprenticeConfig.class, false, false) {

            public void onConfigLoaded(ApprenticeConfig data) {
                config = data;
                // Each count is shown with its unit text, e.g. CurrentTask 3 gives "3个任务".
                taskCountView.setText(config.CurrentTask + "个任务");
                medalCountView.setText(config.Medal + "枚");
                adviceCountView.setText(config.Advice + "条建议");
                complaintCountView.setText(config.Appeal + "条新回复");
            };

            @Override
            public void onSuccess(ApprenticeConfig result) {
                onConfigLoaded(result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view that matches no section, so the final check opens nothing.
        Intent it = null;
        if (v == taskLayout) {
            it = new Intent(mContext, TrainingTasksActivity.class);
            // Opens the task list with userRole 1 and taskStatu 0.
            it.putExtra("userRole", 1);
            it.putExtra("taskStatu", 0);
        } else if (v == historyLayout)
            it = new Intent(mContext, TrainingGrowthActivity.class);
        else if (v == medalLayout) {
            it = new Intent(mContext, MedalListActivity.class);
            // MedalListActivity forwards this 1 as the "type" parameter of its medal request.
            it.putExtra("type", 1);
        } else if (v == orderLayout) {
            it = new Intent(mContext, ApprenticeOrderActivity.class);
            it.putExtra("type", 1);

        } else if (v == adviceLayout) {
            it = new Intent(mContext, AdviceListActivity.class);
            it.putExtra("type", 1);
        } else if (v == complaintLayout) {
            it = new Intent(mContext, ComplaintListActivity.class);
            // The complaint list alone gets type 0; the medal, order and advice screens get 1.
            it.putExtra("type", 0);
        }
        if (it != null)
            jumpToActivity(it);
    }

}
