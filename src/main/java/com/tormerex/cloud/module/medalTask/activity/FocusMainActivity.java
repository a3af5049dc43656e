/*
 * Entry screen for task focus that sends the user to one of three focus screens: person, group or
 * medal. onCreate sets the layout and title, then initView attaches one shared listener, which
 * picks the target activity from the clicked row's id.
 */
package com.tormerex.cloud.module.medalTask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;

/**
 * 任务聚焦主页面
 */
public class FocusMainActivity extends BaseActivity{
    private LinearLayout ll_personFocus;
    private LinearLayout ll_groupFocus;
    private LinearLayout ll_medalFocus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_focus_main_activity);

        getHeadBar().setTitleText("任务聚焦");
        initView();
    }

    private void initView() {
        ll_personFocus = findViewById(R.id.ll_personFocus);
        ll_groupFocus = findViewById(R.id.ll_groupFocus);
        ll_medalFocus = findViewById(R.id.ll_medalFocus);

        ll_personFocus.setOnClickListener(myOnClickListener);
        ll_groupFocus.setOnClickListener(myOnClickListener);
        ll_medalFocus.setOnClickListener(myOnClickListener);
    }

    /**
     * As a field initializer this runs when the activity is constructed, so the listener already
     * exists when initView attaches it in onCreate.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_personFocus: {
                    jumpToActivity(PersonFocusActivity.class);
                    break;
                }
                case R.id.ll_groupFocus: {
                    jumpToActivity(GroupFocusActivity.class);
                    break;
                }
                case R.id.ll_medalFocus: {
                    jumpToActivity(MedalFocusActivity.class);
                    break;
                }
            }

        }
    };
}
