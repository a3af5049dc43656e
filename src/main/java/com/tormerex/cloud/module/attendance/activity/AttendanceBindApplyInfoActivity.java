/*
 * Shows the details of a device-change request, either the current user's own or someone else's.
 * It loads the record from the server and places a MyApplyInfoFragment or an
 * OtherApplyInfoFragment in the content area. The Intent extras pick the mode. A Role loads the
 * user's own request by login name and status, with actions allowed and the back key disabled. A
 * BindApply or an "id" string loads one record by id, as the user's own or another's depending on
 * the user id or the "myself" flag. Loading by record id also clears the matching red-dot entry.
 * Failures appear in the EmptyView, with a retry that repeats the same load when the error is
 * retryable.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.attendance.BindApply;
import com.tormerex.cloud.bean.attendance.MyApplyInfo;
import com.tormerex.cloud.bean.attendance.OtherApplyInfo;
import com.tormerex.cloud.bean.attendance.Role;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.module.attendance.fragment.MyApplyInfoFragment;
import com.tormerex.cloud.module.attendance.fragment.OtherApplyInfoFragment;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;

/**打卡-绑定-查看申请*/
public class AttendanceBindApplyInfoActivity extends BaseActivity {
    
    private EmptyView emptyView;
    private MyApplyInfoFragment myApplyFragment;
    private OtherApplyInfoFragment otherApplyFragment;
    
    /**
     * Cleared only in Role mode, where the head bar shows a close action instead of the left
     * control and onBackPressed then ignores the key.
     */
    private boolean backEnabled = true;
    
    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }
    
    @Override
    public void onBackPressed() {
        if (backEnabled)
            super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_activity_bind_apply_info_layout);
        Role role = (Role) getIntent().getSerializableExtra("role");
        getHeadBar().applyCustomTheme(getCustomTheme());
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        // The extras are checked in order: Role first, then BindApply, then an "id" string. The
        // first one present decides the mode.
        if (role != null) { // 我的申请
            getHeadBar().setTitleText("我的申请");
            getHeadBar().setLeftVisible(false);
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightText("关闭");
            getHeadBar().setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    destroyCurrentActivity();
                }
            });
            loadMyApply(role, null);
            backEnabled = false;
        } else {
            String id;
            BindApply apply = (BindApply) getIntent().getSerializableExtra("apply");
            if (apply != null) { // 申请查看
                getHeadBar().setTitleText("申请详情");
                // A request filed by the logged-in user opens the own-request view, but because it
                // loads by record id it is read-only. Any other user's request opens the
                // other-request view.
                if (TextUtils.equals(apply.UserId, App.getInstance().getLoginInfo().Id)) { // 我的申请
                    id = apply.RecordId;
                    loadMyApply(null, id);
                } else {
                    id = apply.RecordId;
                    loadOtherApply(id);
                }
            } else {
                id = getIntent().getStringExtra("id");
                // With none of the three extras there is nothing to load, so the screen closes at
                // once.
                if (TextUtils.isEmpty(id)) {
                    destroyCurrentActivity();
                    return;
                }
                boolean myself = getIntent().getBooleanExtra("myself", false);
                getHeadBar().setTitleText("申请详情");
                if (myself)
                    loadMyApply(null, id);
                else
                    loadOtherApply(id);
            }
        }
    }
    
    /**加载我的申请*/
    private void loadMyApply(final Role role, final String recordId) {
        // Exactly one selector is sent. With no recordId, the lookup uses CodeStatus from role
        // plus LoginName, so role must be non-null. With a recordId, only RecordId is sent and
        // role may be null, which is what the BindApply and id paths pass.
        RequestParams params = new RequestParams(App.sessionParams);
        if (TextUtils.isEmpty(recordId)) {
            params.putValue("CodeStatus", role.ApplyCodeStatus);
            params.put("LoginName", App.getInstance().getLoginInfo().LoginName);
        } else {
            // In the record-id branch, the ATTENDANCE_RECEIVE_APPLY_RESULT dot for that record is
            // removed before the request, whatever its outcome.
            params.put("RecordId", recordId);
            // 设备申请结果红点处理
            RedDotCache.removeDot(DotType.ATTENDANCE_RECEIVE_APPLY_RESULT, recordId);
        }
        HttpUtil.request(mContext, "AttendancesShift/GetAttendanceCodeDetailByLoginName", params, new ObjectResponseHandler<MyApplyInfo>(MyApplyInfo.class) {
            @Override
            public void onSuccess(MyApplyInfo rawMyApplyInfo) {
                // 状态不是 0/1/2 时直接关闭页面
                if (rawMyApplyInfo.CodeStastus != 0 && rawMyApplyInfo.CodeStastus != 1 && rawMyApplyInfo.CodeStastus != 2) {
                    // Only status values 0, 1 and 2 get a fragment; any other value closes the
                    // screen without showing anything.
                    destroyCurrentActivity();
                    return;
                }
                myApplyFragment = new MyApplyInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("role", role);
                bundle.putSerializable("applyInfo", rawMyApplyInfo);
                // True only in Role mode. For example, opening from a BindApply of one's own
                // passes a recordId, so the fragment receives false.
                bundle.putSerializable("canOperate", TextUtils.isEmpty(recordId)); // 按记录id查看时不可操作
                myApplyFragment.setArguments(bundle);
                addFragment(R.id.content, myApplyFragment);
            };
            
            @Override
            public void onError(ErrorInfo error, String rawServerMessage) {
                super.onError(error, rawServerMessage);
                // A retryable error gets a retry button that hides the EmptyView and repeats this
                // exact load with the same role and recordId. Otherwise, a SERVER_ERROR shows the
                // error's own message, and every other type shows the generic server-error state.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadMyApply(role, recordId);
                        }
                    });
                } else {
                    if (error.getErrorType() == ErrorType.SERVER_ERROR)
                        emptyView.showError(0, error.getMessage());
                    else
                        emptyView.showServerError();
                }
                // Made visible in both branches, only after its content has been chosen.
                emptyView.setVisibility(View.VISIBLE);
            };
            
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
    
    /**加载其他人申请*/
    private void loadOtherApply(final String recordId) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("RecordId", recordId);
        // 设备申请红点处理
        RedDotCache.removeDot(DotType.ATTENDANCE_RECEIVE_APPLY, recordId);
        // The ATTENDANCE_RECEIVE_APPLY dot for this record is removed just before this request. So
        // it is cleared even if loading fails, and removed again on each retry.
        HttpUtil.request(mContext, "AttendancesShift/GetAttendanceCodeDetail", params, new ObjectResponseHandler<OtherApplyInfo>(OtherApplyInfo.class) {
            @Override
            public void onSuccess(OtherApplyInfo rawOtherApplyInfo) {
                otherApplyFragment = new OtherApplyInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("applyInfo", rawOtherApplyInfo);
                // hideHistory is forwarded from this screen's own Intent, defaulting to false,
                // alongside the full response under applyInfo.
                bundle.putSerializable("hideHistory", getIntent().getBooleanExtra("hideHistory", false));
                otherApplyFragment.setArguments(bundle);
                addFragment(R.id.content, otherApplyFragment);
            };
            
            @Override
            public void onError(ErrorInfo error, String rawServerMessage) {
                super.onError(error, rawServerMessage);
                // Same error handling as loadMyApply; here the retry calls loadOtherApply with the
                // same recordId.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            emptyView.setVisibility(View.GONE);
                            loadOtherApply(recordId);
                        }
                    });
                } else {
                    if (error.getErrorType() == ErrorType.SERVER_ERROR)
                        emptyView.showError(0, error.getMessage());
                    else
                        emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
            };
            
            // The progress dialog wraps each request, retries included.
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
