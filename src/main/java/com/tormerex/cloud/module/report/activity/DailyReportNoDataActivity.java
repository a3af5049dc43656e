/*
 * Landing screen for users who have no report data. It has a red header, hosts
 * DailyReportListFragment in ll_container and offers the demo mode both from a header action and
 * from a dialog shown on entry. Both entry points open the multi-tenant or the simple-store main
 * screen with isExperience and fromNoDataActivity set. The target-check screen reads
 * fromNoDataActivity to decide that its exit button leads back here.
 */
package com.tormerex.cloud.module.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.module.report.compare.DailyReportListFragment;
import com.tormerex.core.app.DialogBuilderFactory;

/**无数据界面*/
public class DailyReportNoDataActivity extends BaseActivity {

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.RED;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_daily_report_no_data);

        getHeadBar().setTitleText("每日一报");
        getHeadBar().applyCustomTheme(CustomTheme.RED);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightText("演示中心");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login info picks the destination: multi-tenant accounts go to the
                // multiple-store main screen, all others to the simple-store one.
                Intent intent = new Intent(DailyReportNoDataActivity.this, App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
                // isExperience switches the next screens to demo data, and fromNoDataActivity lets
                // them return here on exit.
                intent.putExtra("isExperience", true);
                intent.putExtra("fromNoDataActivity", true);
                jumpToActivity(intent);

            }
        });
        // The dialog is shown on every onCreate, including recreation after rotation, unlike the
        // fragment below.
        showExperienceDialog();
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // first creation avoids a duplicate.
        if (savedInstanceState == null) {
            addContentFragment();
        }


    }

    private void addContentFragment(){
        addFragment(R.id.ll_container,new DailyReportListFragment());
    }

    private void showExperienceDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.report_dialog_experience, null);
        Button bt_in = (Button) view.findViewById(R.id.bt_in);
        Button bt_out = (Button) view.findViewById(R.id.bt_out);
        // The dialog reference is final so both button listeners can dismiss it. Being cancelable,
        // it can also be closed with back.
        final androidx.appcompat.app.AlertDialog dialog = DialogBuilderFactory.createBuilder(DailyReportNoDataActivity.this)
                .setView(view).setCancelable(true).show();
        bt_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyReportNoDataActivity.this, App.getInstance().getLoginInfo().IsMultiTenant() ? DailyReportMultipleMainActivity.class : DailyReportMain4SimpleStoreActivity.class);
                intent.putExtra("isExperience", true);
                intent.putExtra("fromNoDataActivity", true);
                jumpToActivity(intent);
                // The dialog is dismissed after the jump so it does not remain over this screen
                // when the user returns.
                dialog.dismiss();
            }
        });
        bt_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
