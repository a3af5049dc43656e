/*
 * Lets the user pick one of three demo roles, asks the server for that role's experience account,
 * then signs in with it through UserCache. Each tap maps a layout to a userType and calls
 * loginExperienceUser. The progress dialog shown when the request starts is closed on request
 * error or when the login completes. MainActivity is opened from the login listener's onFailed
 * callback, after hints are reset and the demo video flag is set, with showExperienceBack passed
 * along. onResume asks for overlay permission at most once per instance on API 23 and above.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ExperienceUser;
import com.tormerex.cloud.bean.HintType;
import com.tormerex.cloud.bean.LoginCheck;
import com.tormerex.cloud.bean.LoginInfo;
import com.tormerex.cloud.bean.LoginType;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.login.callback.LoginListener;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionMainActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;

/**
 * 选择体验中心体验角色
 * 
 */
public class ExperienceSplashActivity extends BaseActivity implements View.OnClickListener {
	private View bossLayout, managerLayout, employeesLayout;
	/**
	 * Set before the settings screen opens, so returning from it, even with the permission still
	 * denied, does not open it again.
	 */
	private boolean overlayPermissionRequested;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience_splash_layout);
		getHeadBar().setTitleText("选择角色进入体验中心");
		bossLayout = findViewById(R.id.bossLayout);
		managerLayout = findViewById(R.id.managerLayout);
		employeesLayout = findViewById(R.id.employeesLayout);
		bossLayout.setOnClickListener(this);
		managerLayout.setOnClickListener(this);
		employeesLayout.setOnClickListener(this);
		
	}
	
	private void loginExperienceUser(int userType){
		RequestParams params = new RequestParams();
		params.putInt("userType", userType);
        HttpUtil.request(mContext, "eExperience/GetExperienceUser", params, new ObjectResponseHandler<ExperienceUser>(ExperienceUser.class) {

			@Override
            public void onSuccess(ExperienceUser response) {
            	// Signs in with the credentials from the server response as the EXPERIENCE login
            	// type.
            	UserCache.login(mContext, LoginType.EXPERIENCE, response.LogonName, response.Password, true, new LoginListener() {
					
					@Override
					public void onStart() {}
					
					@Override
					public void onSuccess(LoginInfo loginInfo, ArrayList<LoginCheck> loginChecks) {}
					
					@Override
					public void onFailed(LoginType type) {
						// Before MainActivity opens, hint types are reset, guide hints are enabled
						// and the inspection demo video is flagged to show.
						HintType.reset();
						App.getInstance().setGuideHintEnabled(true);
						QSCInspectionMainActivity.showDemoVideo = true;
						Intent intent = new Intent(mContext, MainActivity.class);
						intent.putExtra("showExperienceBack",getIntent().getBooleanExtra("showExperienceBack",false));
						jumpToActivity(intent);
					}
					
					@Override
					public void onError(ErrorInfo error, String message) {}
					
					@Override
					public void onComplete() {
						// The dialog is closed here rather than in handFinish, which is empty, so
						// it stays up across both the request and the login.
						closeMyDialog();
					}
				});
            }
            
            public void onError(ErrorInfo error, String message) {
                super.onError(error, message);
                // A failed request never starts a login, so the dialog must be closed here.
                closeMyDialog();
            };

            protected void handStart() {
                showMyDialog();
            };

            @Override
            protected void handFinish() {
            }
        });
	}

	@Override
	public void onClick(View v) {
		// Boss maps to 1, manager to 3 and employee to 4; clicks from any other view return
		// without a request.
		int userType =0;
		if(v == bossLayout){
			userType =1;
		}else if(v == managerLayout){
			userType =3;
		}else if(v == employeesLayout){
			userType =4;
		}else{
			return;
		}
		loginExperienceUser(userType);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Settings.canDrawOverlays exists from API 23, hence the version check before calling it.
		if (!overlayPermissionRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
			overlayPermissionRequested = true;
			try {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 100);
				ToastUtil.show("请您授予悬浮窗权限");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
