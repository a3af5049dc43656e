/*
 * Shows one other user's sign-in calendar for a date range by handing the launching intent's
 * extras to a SignInStatisticsFragment, and titles the head bar with that user's name. The head
 * bar's report button asks the same fragment to print its report.
 */
package com.tormerex.cloud.module.signin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.signin.statistics.SignInStatisticsFragment;

/**
 * 其他人的日历统计详情
 */
public class SignInStatisticsOthersActivity extends BaseActivity {

    private SignInStatisticsFragment calendarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity_statistics_others_layout);
        initCalendar();
    }

    private void initCalendar() {
        Intent intent = getIntent();
        String userName =intent.getStringExtra("userName");
        calendarFragment = new SignInStatisticsFragment();
        Bundle bundle = new Bundle();
        // The fragment reads its range and target user from these argument keys, so they must keep
        // these names; an absent extra is stored as null.
        bundle.putString("startDate", intent.getStringExtra("startDate"));
        bundle.putString("endDate", intent.getStringExtra("endDate"));
        bundle.putString("targetUserId",intent.getStringExtra("targetUserId"));
        bundle.putString("targetTenantId",intent.getStringExtra("targetTenantId"));

        calendarFragment.setArguments(bundle);
        addFragment(R.id.content, calendarFragment);

        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText(userName+ "的签到日历");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("生成报表");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarFragment != null) {
                    calendarFragment.printReport();
                }
            }
        });
    }


    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }
}
