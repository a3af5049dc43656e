/*
 * Fetches the personnel configuration from Personnel/GetConfig, stores it in
 * PersonnelModule.personnelConfig, and then opens the screen chosen by the intent's "type" extra
 * (0 to 4). Types 3 and 4 open only when ManagePermission is set; otherwise a toast is shown.
 * After a successful jump, this routing screen finishes itself one second later. On an error it
 * shows the empty view, with a retry action for retryable errors or a server-error state
 * otherwise.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.personnel.PersonnelConfig;
import com.tormerex.cloud.module.personnel.PersonnelModule;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;

/**
 * 功能：用来拿人事配置进行跳转
 */
public class PersonnelHandlerActivity extends BaseActivity {
    private EmptyView emptyView;
    
	@Override
	protected boolean darkStatusBar() {
		return false;
	}

    @Override
    public CustomTheme getCustomTheme() {
        return CustomTheme.BLUE2;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_include_empty_layout);
		emptyView = (EmptyView)findViewById(R.id.emptyView);
		getContentView().setBackgroundColor(getResources().getColor(R.color.defaultBg_f6));
		// Hidden until a load fails, so the blank page does not flash an error state during the
		// first request.
		emptyView.setVisibility(View.GONE);
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("人事");
		// The config request is posted with a 300 ms delay instead of running directly in
		// onCreate.
		post(new Runnable() {
			
			@Override
            public void run()
            {
				loadConfig();
            }
		},300);
	}

	private void loadConfig(){
		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(this, "Personnel/GetConfig", params, new ObjectResponseHandler<PersonnelConfig>(PersonnelConfig.class, false,false) {
			
			@Override
			protected void handStart() {
				super.handStart();
				// handStart shows the dialog and handFinish closes it, so a retry through
				// loadConfig shows it again.
				showMyDialog();
			}
			
			@Override
			public void onSuccess(PersonnelConfig result) {
				emptyView.setVisibility(View.GONE);
				PersonnelModule.personnelConfig = result;
				Intent jumpIntent = null;
				// A missing "type" defaults to 0, the main personnel screen; types 0 and 2 both
				// open PersonnelMainActivity, and type 2 adds tab 2.
				int type = getIntent().getIntExtra("type", 0);
				if(type == 0){//首页
					jumpIntent = new Intent(mContext, PersonnelMainActivity.class);
				}else if(type == 1){//个人信息
					jumpIntent = new Intent(mContext, PersonnelUserInfoActivity.class);
					jumpIntent.putExtra("isPrivate", getIntent().getBooleanExtra("isPrivate", false));
				}else if(type ==  2){//入离调转
					jumpIntent = new Intent(mContext, PersonnelMainActivity.class);
					jumpIntent.putExtra("tab", 2);
				}else if(type == 3){//用工安全
					if (result.ManagePermission) {
						jumpIntent = new Intent(mContext, PersonnelSafetyActivity.class);
					}else{
						ToastUtil.showToast("您没有权限查看用工安全");
					}
				}else if(type == 4){//员工关怀
					if (result.ManagePermission) {
						jumpIntent = new Intent(mContext, PersonnelCareActivity.class);
					}else{
						ToastUtil.showToast("您没有权限查看员工关怀");
					}
				}
				// No jump happens for an unknown type or a refused permission, so this screen
				// stays open with its empty view hidden.
				if(jumpIntent!=null)
				{
				    jumpIntent.putExtra("showStartAnimation", false);
					jumpToActivity(jumpIntent);
					// Finishing is delayed by 1000 ms after the jump instead of happening right
					// away.
					post(new Runnable() {
						
						@Override
						public void run() {
							destroyCurrentActivity();
						}
					}, 1000);
				}
			}
			
			@Override
			protected void handFinish() {
				super.handFinish();
				closeMyDialog();
			}
			
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				emptyView.setVisibility(View.VISIBLE);
				// Retryable errors get a tappable net-error view; other errors get the
				// server-error view with no retry.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Made INVISIBLE, not GONE, before reloading; a new failure shows it
							// again through onError.
							emptyView.setVisibility(View.INVISIBLE);
							loadConfig();
						}
					});
				}else{
					emptyView.showServerError();
				}
			}
		});
	}

}
