/*
 * Loads the current user's attendance permissions as a Role, picks the next screen from it, then
 * finishes itself. The permission request is posted after a delay; its callback stores the role
 * and calls routeByRole. When anti-cheating is on and this device does not match the bound code, a
 * checker saves this device's code and continues, and other users go to a bind or bind-application
 * screen. Otherwise the tenant's sign-in locations are fetched and the main attendance screen
 * opens. A failed request shows the empty view, with a retry button for retryable errors.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.SignInPoint;
import com.tormerex.cloud.bean.attendance.Role;
import com.tormerex.cloud.cache.DeviceIdHelper;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.module.attendance.AttendanceModule;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class AttendanceHandlerActivity extends BaseActivity {
    private EmptyView emptyView;
    /**
     * Null until the permission request succeeds; routeByRole, saveAttendanceCode and the location
     * callback all read it, so they only run after onRoleLoaded has set it.
     */
    private Role role;

    public void refresh() {

    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_include_empty_layout);
        emptyView = findViewById(R.id.emptyView);
        getContentView().setBackgroundColor(getResources().getColor(R.color.defaultBg_f6));
        // The empty view stays hidden unless one of the requests fails.
        emptyView.setVisibility(View.GONE);
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("打卡");
        refresh();
        // The permission load is posted with a delay of 800 rather than started directly in
        // onCreate.
        post(new Runnable() {
            @Override
            public void run() {
                loadPermission();
            }
        }, 800);
        refresh();
    }

    private void loadPermission() {
        RequestParams params = new RequestParams(App.sessionParams);
        // Starts from the shared session parameters and adds the logged-in user's login name.
        params.put("LoginName", App.getInstance().getLoginInfo().LoginName);
        HttpUtil.request(App.getInstance(), "AttendancesShift/GetUserPermission", params, new ObjectResponseHandler(Role.class, false, false) {
            @Override
            public void onSuccess(Object response) {
                onRoleLoaded((Role) response);
            }

            public void onRoleLoaded(Role role) {
                AttendanceHandlerActivity.this.role=role;
                refresh();
                // A checker's apply-result dot is cleared as soon as the role arrives.
                if(role.IsCheckor==1){
                    //清除小红点
                    RedDotCache.clearDot(DotType.ATTENDANCE_RECEIVE_APPLY_RESULT);
                }
                AttendanceHandlerActivity.this.routeByRole();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo errInfo, String description) {
                // Retryable errors get a retry button that hides the view and requests again;
                // other errors show a server error with no retry. Either way the view is made
                // visible.
                if (errInfo.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadPermission();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        });

    }

    private void routeByRole() {
        refresh();
        // Enters the bind branch only when anti-cheating is on and this device is not confirmed:
        // BindCodeStatus must be 1 and this device's id must equal BindCode. Example:
        // IsAntiCheating 1, BindCodeStatus 1, matching id goes to the else branch; BindCodeStatus
        // 0 enters the branch.
        if (role.IsAntiCheating == 1 && !(role.BindCodeStatus==1&&TextUtils.equals(DeviceIdHelper.getDeviceId2(mContext),this.role.BindCode))) {
            // A checker skips the bind screens: this device's code is saved, and the locations are
            // loaded afterwards.
            if (role.IsCheckor == 1) {
                saveAttendanceCode();
                return;
            }
            Class clazz = null;
            // A missing bind or apply code sends the user to bind; otherwise ApplyCodeStatus 0 or
            // 2 opens the application info and 1 opens bind. Any other status leaves clazz null,
            // so no screen opens and this activity stays.
            if (TextUtils.isEmpty(role.BindCode) || TextUtils.isEmpty(role.ApplyCode)) {
                clazz = AttendanceBindActivity.class;
            } else {
                if (role.ApplyCodeStatus == 0) {
                    clazz = AttendanceBindApplyInfoActivity.class;
                } else if (role.ApplyCodeStatus == 1) {
                    clazz = AttendanceBindActivity.class;
                } else if (role.ApplyCodeStatus == 2) {
                    clazz = AttendanceBindApplyInfoActivity.class;
                }
            }
            if (clazz != null) {
                Intent intent = new Intent(mContext, clazz);
                intent.putExtra("role", role);
                intent.putExtra("showStartAnimation", false);
                jumpToActivity(intent);
                // The next screen is started first and this activity is finished 1000 later rather
                // than at once.
                post(new Runnable() {
                    @Override
                    public void run() {
                        destroyCurrentActivity();
                    }
                },1000);
            }
        } else {
            loadLocationsAndEnter();
        }

    }

    private void loadLocationsAndEnter() {
        RequestParams params = new RequestParams(App.sessionParams);
        HttpUtil.request(App.getInstance(), "Attendances/GetLocationsByTenant", params, new ListResponseHandler<SignInPoint>(SignInPoint.class) {
            @Override
            public void onSuccess(List<SignInPoint> response) {
                Intent intent = new Intent(AttendanceHandlerActivity.this.mContext, AttendanceMainActivity.class);
                intent.putExtra("role", role);
                // Date and position are passed through from this activity's own intent; position
                // defaults to 0.
                intent.putExtra("date", getIntent().getStringExtra("date"));
                intent.putExtra("position", getIntent().getIntExtra("position", 0));
                // The location list travels as the "setting" extra and is read back by the main
                // screen's sign-in and setting tabs.
                intent.putExtra("setting", (ArrayList<SignInPoint>) response);
                intent.putExtra("showStartAnimation", false);
                jumpToActivity(intent);
                post(new Runnable() {
                    @Override
                    public void run() {
                        destroyCurrentActivity();
                    }
                },1000);
            }

            @Override
            public void onError(ErrorInfo errInfo, String ex) {
                if (errInfo.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadLocationsAndEnter();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void saveAttendanceCode() {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("LoginName",App.getInstance().getLoginInfo().LoginName);
        // CurrentDeviceName is the role's bound device name; TargetDeviceName and ApplyCode
        // describe this device.
        params.put("CurrentDeviceName", role.BindDeviceName);
        params.put("BindCode", role.BindCode);
        params.putInt("IsCheckor",role.IsCheckor);
        params.put("TargetDeviceName", AttendanceModule.getDeviceModel());
        params.put("ApplyCode", DeviceIdHelper.getDeviceId2(mContext));
        HttpUtil.request(mContext, "AttendancesShift/SaveAttendanceCode", params, new HttpResultHandler() {

            @Override
            public void onSuccess(String result) {

            }

            // onSuccess is empty; loading the locations is started from handFinish after the
            // dialog closes, not from onSuccess.
            @Override
            protected void handFinish() {
                super.handFinish();
                closeMyDialog();
                loadLocationsAndEnter();
            }

            @Override
            protected void handStart() {
                super.handStart();
                showMyDialog();
            }
        });
    }
}
