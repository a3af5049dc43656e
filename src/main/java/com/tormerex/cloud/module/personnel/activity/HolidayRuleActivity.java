/*
 * Shows the rules of one leave type passed as the "holiday" extra and lets the user switch its
 * remaining-leave setting. onCreate maps each numeric rule field to a fixed label: 0 picks the
 * first label and any other value the second. Tapping the switch sends the opposite of its current
 * state to "Personnel/SetRemainingVacation". holiday.Enable and the switch change only after the
 * server reports success.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.personnel.Holiday;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.toast.ToastUtil;

public class HolidayRuleActivity extends BaseActivity {

    private TextView unitView;
    private TextView calculationView;
    private TextView typeView;
    private TextView valueView;
    private TextView validView;
    private ImageView enableView;

    /**
     * Leave type from the intent. Its Enable flag is updated here after each successful switch.
     */
    private Holiday holiday;

    private void setRemainingEnabled(final boolean enable) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.add("id", holiday.Id);
        // enable is final so the success callback can store the value that was sent.
        params.add("enable", enable);
        // The handler opens the dialog when the request starts and closes it when it finishes.
        HttpUtil.request(mContext, "Personnel/SetRemainingVacation", params, new HttpResultHandler(true, true) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String msg) {
                // Shows the server's message, then applies the new state locally.
                ToastUtil.show(msg);
                holiday.Enable = enable;
                enableView.setSelected(holiday.Enable);
            }
        });
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_activity_holiday_rule_layout);
        holiday = (Holiday) getIntent().getSerializableExtra("holiday");
        getHeadBar().setTitleText(holiday.Name + "规则详情");
        getHeadBar().applyCustomTheme(getCustomTheme());
        unitView = (TextView) findViewById(R.id.unitView);
        calculationView = (TextView) findViewById(R.id.calculationView);
        typeView = (TextView) findViewById(R.id.typeView);
        valueView = (TextView) findViewById(R.id.valueView);
        validView = (TextView) findViewById(R.id.validView);
        enableView = (ImageView) findViewById(R.id.enableView);
        unitView.setText(holiday.Unit == 0 ? "按天请假" : "按小时请假");
        calculationView.setText(holiday.HolidayType == 0 ? "按工作日计算" : "按自然日计算");
        // Two fields combine here. For example, Rule 0 with Unit 1 gives "按入职日期每年发放固定小时数".
        typeView.setText((holiday.Rule == 0 ? "按入职日期" : "按自然年") + (holiday.Unit == 0 ? "每年发放固定天数" : "每年发放固定小时数"));
        // The left-leave rule is shown as the server's text, unchanged.
        valueView.setText(holiday.LeftRule);
        validView.setText(holiday.ValidityRule == 0 ? "按自然年(1月1日-12月31日)" : "按入职年");
        enableView.setSelected(holiday.Enable);
        enableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current state. The view stays as it is unless the
                // request succeeds.
                setRemainingEnabled(!enableView.isSelected());
            }
        });
    }
}
