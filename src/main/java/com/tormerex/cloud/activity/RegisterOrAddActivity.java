/*
 * Hosts one of two registration screens, chosen by the "type" extra of the launching intent. Type
 * 1 adds RegisterFragment under the quick-experience title. Type 2 adds RegisterScanFragment under
 * the join title. Any other value, including a missing extra, gets the join title and no fragment.
 * Back presses from the system or the header's left button also finish StartAppActivity when
 * AppManager counts exactly two activities.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.fragment.RegisterFragment;
import com.tormerex.cloud.fragment.RegisterScanFragment;

/**
 *
 * @ClassName: RegisterOrAddActivity
 * @Description: 快速注册或加入公司
 */
public class RegisterOrAddActivity extends BaseActivity {

    private RegisterFragment quickExperienceFragment;
    private RegisterScanFragment joinFragment;
    private int type;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked after super.onBackPressed, which finishes this activity. With a count of two,
        // StartAppActivity is closed as well.
        if (AppManager.getActivityCount() == 2) {
            AppManager.finishActivity(StartAppActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_register_or_add);
        // Routing the header's back button through onBackPressed applies the same StartAppActivity
        // handling.
        getHeadBar().setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as 0.
            type = intent.getIntExtra("type", 0);  // type==1快速体验,  type==2 加入
            // Only type 1 gets the quick-experience title; 0, 2 or any other value shows the join
            // title.
            getHeadBar().setTitleText("" + (type == 1 ? "快速体验" : "加入星河云桥"));
            // There is no default case, so a type other than 1 or 2 leaves the container empty.
            switch (type) {
                case 1:
                    if (quickExperienceFragment == null) {
                        quickExperienceFragment = new RegisterFragment();
                    }
                    addFragment(R.id.ll_contenter, quickExperienceFragment);
                    break;
                case 2:
                    if (joinFragment == null) {
                        joinFragment = new RegisterScanFragment();
                    }
                    addFragment(R.id.ll_contenter, joinFragment);
                    break;
            } 
        }
    }
}
