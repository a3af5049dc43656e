/*
 * Shows the device-binding screen for the attendance feature, driven by a Role passed in the
 * launching Intent under "role". Whether role.BindCode is empty decides the whole screen. An empty
 * code means a first binding: the button posts the binding straight to the server and the cancel
 * button is hidden. A non-empty code means another device is already bound: the button opens
 * AttendanceBindApplyActivity with the same Role so the user can request a change. After a
 * successful first binding, a dialog leads on to AttendanceHandlerActivity. The back key is
 * disabled, so the screen can only be left through the head-bar close action, the cancel button or
 * the flows the bind button starts.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

public class AttendanceBindActivity extends BaseActivity {
    
    /**
     * Read in onCreate and dereferenced in both setupViews and submitBindCode, so the launching
     * Intent must carry a non-null "role".
     */
    private Role role;

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }
    
    /**
     * Left empty so the back key cannot dismiss this screen; the user has to use one of the
     * explicit exits instead.
     */
    @Override
    public void onBackPressed() {
        /* 返回键不做处理 */
    }
       
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_activity_bind_layout);
        // Must run before setupViews, which reads BindCode and BindDeviceName from this object to
        // choose the layout.
        role = (Role) getIntent().getSerializableExtra("role");
        setupViews();
    }
    
    private void setupViews() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("绑定设备");
        getHeadBar().setRightText("关闭");
        // The left head-bar control is hidden and a right-hand close action is shown in its place,
        // which keeps a way out while the back key does nothing.
        getHeadBar().setLeftVisible(false);
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyCurrentActivity();
            }
        });
        
        TextView hintView = (TextView) findViewById(R.id.hintView);
        TextView infoView = (TextView) findViewById(R.id.infoView);
        Button bindView = (Button) findViewById(R.id.bindView);
        Button cancelView = (Button) findViewById(R.id.cancelView);
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same BindCode test as the layout branch below, so the action always
                // matches the text shown. An empty code binds immediately; a non-empty one hands
                // the Role to the change-request screen and closes this one.
                if (TextUtils.isEmpty(role.BindCode))
                    submitBindCode();
                else {
                    Intent intent = new Intent(mContext, AttendanceBindApplyActivity.class);
                    intent.putExtra("role", role);
                    jumpToActivity(intent);
                    destroyCurrentActivity();
                }
            }
        });
        if (TextUtils.isEmpty(role.BindCode)) {
            hintView.setText("检测到您初次使用打卡功能，为防止打卡作弊，需进行初次设备绑定。");
            infoView.setText("当前账号：" + App.getInstance().getLoginInfo().LoginName + "\n当前设备："+AttendanceModule.getDeviceModel() + "  点击按钮确认完成绑定");
            // In the first-binding case there is no cancel button, so the head-bar close action is
            // the only way to leave without binding.
            cancelView.setVisibility(View.GONE);
        } else {
            bindView.setText("确认更换");
            hintView.setText("检测到当前账号已绑定过其他的设备，是否需要更换当前新设备？（需要提交理由给管理员审核）");
            infoView.setText("账号：" + App.getInstance().getLoginInfo().LoginName + "  已绑定设备：" + role.BindDeviceName + "\n当前设备："+AttendanceModule.getDeviceModel());
            cancelView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    destroyCurrentActivity();
                }
            });
        }
    }
    
    /**提交绑定用code*/
    private void submitBindCode() {
        // Starts from App.sessionParams and adds the login name, both the recorded and the target
        // device names, BindCode, the IsCheckor flag, and this device's id as ApplyCode.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("LoginName", App.getInstance().getLoginInfo().LoginName);
        params.put("CurrentDeviceName", role.BindDeviceName);
        params.put("BindCode", role.BindCode);
        params.putValue("IsCheckor", role.IsCheckor);
        params.put("TargetDeviceName", AttendanceModule.getDeviceModel());
        params.put("ApplyCode", DeviceIdHelper.getDeviceId2(mContext));
        HttpUtil.request(mContext, "AttendancesShift/SaveAttendanceCode", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String obj) {
                // 提示绑定成功，跳转到打卡页面
                ToastUtil.show(obj);
                // The server's success text is toasted first. The dialog's only button then opens
                // the attendance screen and closes this one.
                DialogBuilderFactory.createBuilder(mContext)
                .setTitle("提示").setMessage("绑定成功！可以开始打卡啦！")
                .setPositiveButton("去打卡", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jumpToActivity(AttendanceHandlerActivity.class);
                        destroyCurrentActivity();
                    }
                }).show();
            }
            
            // showMyDialog and closeMyDialog bracket the request through handStart and handFinish,
            // so the progress dialog covers the whole call.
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
