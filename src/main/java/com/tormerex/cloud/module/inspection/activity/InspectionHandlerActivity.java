/*
 * Shows an empty placeholder screen and, 800 ms after creation, fetches the inspection
 * configuration from "Inspection/GetInspectionConfig" behind a progress dialog. On success it
 * opens QSCInspectionMainActivity with the fetched setting and finishes itself one second later.
 * On failure the placeholder shows a network error with retry for retryable errors, or a server
 * error otherwise.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.InspectionSetting;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;

public class InspectionHandlerActivity extends BaseActivity {
    /**
     * Hidden until a request fails. Its retry hides it again before fetching once more.
     */
    private EmptyView emptyView;//缺省图

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_include_empty_layout);
        emptyView = findViewById(R.id.emptyView);
        getContentView().setBackgroundColor(getResources().getColor(R.color.defaultBg_f6));
        emptyView.setVisibility(View.GONE);
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("QSC巡检");

        // The fetch starts 800 ms after onCreate rather than at once.
        post(new Runnable() {
            @Override
            public void run() {
                loadInspectionConfig();
            }
        }, 800);
    }

    private void loadInspectionConfig() {
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(mContext, "Inspection/GetInspectionConfig", params, new ObjectResponseHandler<InspectionSetting>(InspectionSetting.class, false, false) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(InspectionSetting obj) {
                openInspectionMain(obj);
            }

            public void openInspectionMain(InspectionSetting obj) {
                Intent intent = new Intent(mContext, QSCInspectionMainActivity.class);
                intent.putExtra("setting", obj);
                intent.putExtra("showStartAnimation", false);//显示启动动画
                jumpToActivity(intent);
                // This screen closes 1000 ms after the main screen is launched, not right away.
                post(new Runnable() {
                    @Override
                    public void run() {
                        destroyCurrentActivity();
                    }
                }, 1000);
            }

            @Override
            public void onError(ErrorInfo error, String msg) {
                // Only retryable errors offer a retry, which repeats the same request. Other
                // errors show the server error with no retry.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadInspectionConfig();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }
}
