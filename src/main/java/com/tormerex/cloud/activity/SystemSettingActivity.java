/*
 * System settings screen. initViews binds every row and sets its visibility from the login info,
 * debug mode and the supported vendor settings, and one onClick dispatches by view identity.
 * loadUserSettings asks the server whether the visible-to-others row should show. A changed debug
 * host comes back under request 100 and restarts the app.
 */
package com.tormerex.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.bean.UserSetting;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.manufacturer.VendorIntentManager;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.util.DensityUtil;

import java.util.List;

/**
 * 系统设置界面
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {

    private View accountLayout;
    private View passwordLayout;
    private View remindLayout;
    private View cacheLayout;
    private View feedbackLayout;
    private View aboutLayout;
    private View serverLayout;
    private View logLayout;
    private View otherLayout;
    private View scaleLayout;
    private TextView scaleView;
    private TextView accountView;
    private TextView serverView;
    private View visibleLayout;// 对他人可见设置入口
    /**
     * The current display-scale entry. It is replaced when the user picks a new scale, and
     * getCurrentIndex then preselects that choice next time.
     */
    private DensityUtil scaleManager;
    private List<VendorIntentManager.SettingType> thirdPartyApps;// 第三方应用设置
    private TextView exitView;
    private androidx.appcompat.app.AlertDialog otherAppDialog;// 选择设置第三方应用对话框

    private void initViews() {
        getHeadBar().setTitleText("系统设置");
        scaleManager = DensityUtil.getByScale(DensityUtil.getCurrentScale());
        accountView = (TextView) findViewById(R.id.accountView);
        serverView = (TextView) findViewById(R.id.serverView);
        exitView = (TextView) findViewById(R.id.exitView);
        scaleView = (TextView) findViewById(R.id.scaleView);
        scaleLayout = findViewById(R.id.scaleLayout);
        accountLayout = findViewById(R.id.accountLayout);
        passwordLayout = findViewById(R.id.passwordLayout);
        remindLayout = findViewById(R.id.remindLayout);
        cacheLayout = findViewById(R.id.cacheLayout);
        feedbackLayout = findViewById(R.id.feedbackLayout);
        aboutLayout = findViewById(R.id.aboutLayout);
        serverLayout = findViewById(R.id.serverLayout);
        logLayout = findViewById(R.id.logLayout);
        otherLayout = findViewById(R.id.otherLayout);
        visibleLayout = findViewById(R.id.visibleLayout);
        // The account row is clickable only when ExternalUserType is 0. For other values its arrow
        // is hidden and taps are ignored.
        if (App.getInstance().getLoginInfo().ExternalUserType == 0) {
            accountLayout.setOnClickListener(this);
        } else {
            findViewById(R.id.v_goAccount).setVisibility(View.GONE);
        }
        passwordLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        serverLayout.setOnClickListener(this);
        logLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        scaleLayout.setOnClickListener(this);
        exitView.setOnClickListener(this);
        visibleLayout.setOnClickListener(this);
        serverLayout.setVisibility(App.getInstance().isDebugEnabled() ? View.VISIBLE : View.GONE);// 调试模式才有服务器配置
        logLayout.setVisibility(App.getInstance().isDebugEnabled() ? View.VISIBLE : View.GONE);// 调试模式才有查看日志功能
        // Shows the base URL requests currently use, which is useful alongside the debug host
        // setting.
        serverView.setText(HttpUtil.getBaseUrl());
        // Reads the same stored "loginName" key that the startup screen uses for stored-credential
        // login.
        accountView.setText(BaseApplication.getInstance().getString(false, "loginName", (String) null));
        exitView.setVisibility(App.getInstance().getLoginInfo().IsExperience ? View.GONE : View.VISIBLE);// 体验用户不显示退出按钮
        thirdPartyApps = VendorIntentManager.getInstance(this).getSupportedTypes();
        // This line can only show the row; otherwise it keeps the visibility set in the layout.
        if (thirdPartyApps != null && thirdPartyApps.size() > 0) {
            otherLayout.setVisibility(View.VISIBLE);
        }
        scaleView.setText(scaleManager.getScaleName());
        initDebugEntry();
    }

    private void loadUserSettings() {
        // The request params are built from App.sessionParams. The handler runs after initViews,
        // so visibleLayout is already bound.
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(this, "mCommon/GetUserSettings", params, new ObjectResponseHandler(UserSetting.class) {

            @Override
            public void onSuccess(Object data) {
                handleSetting((UserSetting) data);
            }

            private void handleSetting(UserSetting setting) {
                // A value of 1 shows the entry, and any other value hides it.
                visibleLayout.setVisibility(setting.VisibleToOthersEnable == 1 ? View.VISIBLE : View.GONE);
            }

        });
    }

    /**
     * 初始化调试入口
     */
    private void initDebugEntry() {
        // The click listener is attached only in debug mode, matching the row's visibility.
        View v = findViewById(R.id.debugLayout);
        v.setVisibility(App.getInstance().isDebugEnabled() ? View.VISIBLE : View.GONE);
        if (App.getInstance().isDebugEnabled()) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    jumpToActivity(DebugTestActivity.class);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a changed host triggers the restart through AppManager with code 1. Choosing the
        // same host leaves everything as is.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String newHost = data.getStringExtra("host");
            if (!TextUtils.equals(App.getInstance().getBetaHost(), newHost)) {
                App.getInstance().setBetaHost(newHost);
                AppManager.startActivityForResult(mContext, 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == exitView) {//退出登陆，确认对话框
            DialogBuilderFactory
                    .createBuilder(this)
                    .setMessage("如果退出之后进入离线状态,则不进行任何提示和接收任何消息")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppManager.startActivityForResult(mContext, 1);// 重启APP
                            // Asks the VM to collect garbage after starting the restart.
                            System.gc();
                        }
                    }).setNegativeButton("取消", null).show();
        } else if (v == serverLayout) {
            jumpToActivityForResult(BetaHostActivity.class, 100);
        } else if (v == aboutLayout) {
            jumpToActivity(AboutActivity.class);
        } else if (v == feedbackLayout) {
            jumpToActivity(ToastDuDuActivity.class);
        } else if (v == remindLayout) {
            jumpToActivity(MessageRemindActivity.class);
        } else if (v == cacheLayout) {
            jumpToActivity(ClearCacheActivity.class);
        } else if (v == logLayout) {
            jumpToActivity(AppLogActivity.class);
        } else if (v == accountLayout) {
            if (App.getInstance().getLoginInfo().IsExperience) {
                ToastUtil.show("体验用户没有此操作权限");
            } else {
                jumpToActivity(ChangePhoneActivity.class);
            }
        } else if (v == passwordLayout) {
            if (App.getInstance().getLoginInfo().IsExperience) {
                ToastUtil.show("体验用户没有此操作权限");
            } else {
                jumpToActivity(UpdatePwdActivity.class);
            }
        } else if (v == otherLayout) {
            // The dialog is built on the first tap and reused afterwards. Names are filled in list
            // order, so `which` indexes thirdPartyApps directly.
            if (otherAppDialog == null) {
                final String[] nameArray = new String[thirdPartyApps.size()];
                for (int i = 0; i < thirdPartyApps.size(); i++) {
                    nameArray[i] = VendorIntentManager.getInstance(this).getTitle(thirdPartyApps.get(i));
                }
                otherAppDialog = DialogBuilderFactory.createBuilder(this).setItems(nameArray, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A launch that returns false shows the vendor's title followed by the
                        // failure text.
                        if (!VendorIntentManager.getInstance(mContext).launch(thirdPartyApps.get(which))) {
                            ToastUtil.show(nameArray[which] + "启动失败");
                        }
                    }
                }).show();
            } else {
                otherAppDialog.show();
            }
        } else if (v == visibleLayout) {
            jumpToActivity(VisibleUserActivity.class);
        } else if (v == scaleLayout) {
            String[] names = DensityUtil.getScaleNames();
            // The current scale is preselected. Picking one builds a new scale entry, applies it,
            // updates the label and closes the dialog.
            androidx.appcompat.app.AlertDialog.Builder b = DialogBuilderFactory.createBuilder(mContext).setSingleChoiceItems(names, scaleManager.getCurrentIndex(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scaleManager = DensityUtil.getByScale(which);
                    scaleManager.apply();
                    scaleView.setText(scaleManager.getScaleName());
                    dialog.dismiss();
                }
            });
            b.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadUserSettings, because the settings callback writes to
        // visibleLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting_layout);
        initViews();
        loadUserSettings();
    }
}
