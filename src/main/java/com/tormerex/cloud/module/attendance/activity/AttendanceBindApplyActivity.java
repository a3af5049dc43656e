/*
 * Lets a user whose account is already bound to another device request a switch to the current
 * device, with a reason sent to the server for review. The Role extra supplies the bound device
 * name and BindCode, and the optional "reapply" flag only changes the title and the success
 * message. The apply button checks the trimmed reason and then hands it to submitApply to post. On
 * success, a dialog sets RESULT_OK before closing, so a caller that started this screen for a
 * result can tell the request went through.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.attendance.Role;
import com.tormerex.cloud.cache.DeviceIdHelper;
import com.tormerex.cloud.module.attendance.AttendanceModule;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

/**更新绑定设备申请*/
public class AttendanceBindApplyActivity extends BaseActivity {
    
    private Role role;
    /**
     * False unless the Intent carries "reapply" as true. It changes wording only; the request sent
     * is identical either way.
     */
    private boolean reapply;
    
    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_activity_bind_apply_layout);
        role = (Role) getIntent().getSerializableExtra("role");
        reapply = getIntent().getBooleanExtra("reapply", false);
        setupViews();
    }

    private void setupViews() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText(reapply ? "重新申请" : "提交申请");
        TextView infoView = (TextView) findViewById(R.id.infoView);
        final TextView editView = (TextView) findViewById(R.id.editView);
        TextView applyView = (TextView) findViewById(R.id.applyView);
        infoView.setText("账号：" + App.getInstance().getLoginInfo().LoginName + "  目前已绑定设备：" + role.BindDeviceName + "\n即将更换目前使用的新设备：" + AttendanceModule.getDeviceModel() + "，输入理由后点击按钮提交申请");
        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is trimmed first, so one made only of spaces counts as empty and is
                // rejected with a toast rather than sent.
                String reason = editView.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    ToastUtil.show("请输入理由");
                    return;
                }
                submitApply(reason);
            }
        });
        // LengthFilter caps the input at 200 characters. The watcher below then warns on every
        // edit that leaves the text at that cap, for example typing the 200th character or pasting
        // longer text that gets cut to 200.
        editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
        editView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 200)
                    ToastUtil.show("最多输入200个字符");
            };
        });
    }
    
    private void submitApply(String reason) {
        // Uses the same session base and device fields as the first-binding request. Here the
        // reason goes in ReMark, and the call goes to the apply endpoint instead of saving the
        // code directly.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("LoginName", App.getInstance().getLoginInfo().LoginName);
        params.put("TargetDeviceName", AttendanceModule.getDeviceModel());
        params.put("CurrentDeviceName", role.BindDeviceName);
        params.put("ApplyCode", DeviceIdHelper.getDeviceId2(mContext));
        params.put("BindCode", role.BindCode);
        params.put("ReMark", reason);
        HttpUtil.request(mContext, "AttendancesShift/ApplyAttendanceCode", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String obj) {
                DialogBuilderFactory.createBuilder(mContext)
                .setTitle("提示").setMessage(reapply ? "重新提交申请成功，请耐心等待结果！" : "提交申请成功，请耐心等待结果！")
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK is set only here, after the server accepted the request and
                        // the user dismissed the dialog; leaving any other way keeps the default
                        // result.
                        setResult(RESULT_OK);
                        destroyCurrentActivity();
                    }
                }).show();
            }
            
            // The progress dialog is shown at request start and closed at finish, covering both
            // success and failure.
            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }
            
            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
            }
        });
    }
}
