/*
 * Login screen: it restores the saved account, filters typed characters, checks the input and the
 * network, optionally runs a version check, then signs in through UserCache.login. onCreate must
 * call setContentView before initView, because initView looks up every view and wires all click
 * and text listeners. A successful login with a non-empty tenant list opens the join-request
 * detail screen for request 11. The login info and credentials stay in fields until
 * onActivityResult decides whether to go on to MainActivity. Hidden taps on the version label
 * reveal the API base URL.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.bean.LoginCheck;
import com.tormerex.cloud.bean.LoginInfo;
import com.tormerex.cloud.bean.LoginType;
import com.tormerex.cloud.bean.VersionInfo;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.login.callback.LoginListener;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.util.DesCipher;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity{
	private EditText loginNameEdit,passwordEdit;
	private TextView versionText,phoneText;
	private ImageView clearButton;
	private String loginName;
	private String password;
	/**
	 * Credentials and login info from the last onSuccess, kept until request 11 returns. The local
	 * savedPassword in initView is a separate variable.
	 */
	private String savedLoginName;
	private String savedPassword;
	private LoginInfo loginInfo;
	/**
	 * Read from the checkVersion extra. When true, submitLogin runs the version check and
	 * onVersionInfo continues the login.
	 */
	private boolean checkVersionOnLogin;
	
	public void onClick(View v) {
		if (v.getId() == R.id.bt_login) {//登录
			submitLogin();
		}
	}
	/**
	 * Allows only ASCII letters and digits by deleting the last character when it is anything
	 * else. For the login name field it also shows or hides the clear button.
	 */
	private class InputWatcher extends SimpleTextWatcher {
		
		private EditText watchedEdit;
		
		public InputWatcher() {
			super();
		}
		
		public InputWatcher(EditText watchedEdit) {
			super();
			this.watchedEdit = watchedEdit;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only the watcher built with loginNameEdit drives the clear button. The password
			// watcher has no field and skips this step.
			if (watchedEdit != null && watchedEdit == loginNameEdit) {
				clearButton.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
			}
			try {
				String phone = s.toString();
				// On empty text substring(-1, 0) throws, and the catch ignores it. Example: typing
				// "ab#" leaves '#' last, which is outside 48–57, 65–90 and 97–122, so it is
				// deleted. Only the final character is examined.
				String temp = phone.substring(phone.length()-1, phone.length());
				char temp1 = temp.toCharArray()[0];
				if (temp1 >= 48 && temp1 <=57) {//0至9
					return ;
				}
				if (temp1 >=65 && temp1 <=90) {//A到Z
					return ;
				}
				if (temp1 >=97 && temp1 <=122) {//a到z
					return ;
				}
				s.delete(phone.length() - 1, phone.length());
			} catch (Exception e) {
				//文本为空时取末位字符会抛异常，忽略
			}
		}
	}
	
	private void initView(){
		if(getStatusBar() != null)
			getStatusBar().setBackgroundColor(Color.TRANSPARENT);
		checkVersionOnLogin = getIntent().getBooleanExtra("checkVersion", false);
		((TextView) findViewById(R.id.tv_join)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,RegisterOrAddActivity.class);
				intent.putExtra("type", 2);
				jumpToActivityForResult(intent, 6);
			}
		});
		//加入体验
		((TextView) findViewById(R.id.tv_experience)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,RegisterOrAddActivity.class);
				intent.putExtra("type", 1);//1加入体验，2加入机构
				jumpToActivityForResult(intent, 6);		
			}
		});
		//找回密码
		((TextView) findViewById(R.id.tv_find_pwd)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a non-blank name whose untrimmed length is exactly 11. It reads
				// loginNameEdit, which is assigned further down, so it relies on clicks arriving
				// after initView returns.
				if(TextUtils.isEmpty(loginNameEdit.getText().toString().trim())||loginNameEdit.getText().toString().length()!=11){
					ToastUtil.show("请输入正确的手机号码");
				}else{
					Intent intent=new Intent(LoginActivity.this,LoseTheKeyActivity.class);
					intent.putExtra("phone", loginNameEdit.getText().toString().trim());
					jumpToActivity(intent);
				}
			}
		});
		loginNameEdit = (EditText) findViewById(R.id.et_loginName);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginNameEdit.setText(null);
			}
		});
		phoneText = (TextView) findViewById(R.id.tv_phone);
		versionText  = (TextView) findViewById(R.id.tv_version);
		
		versionText.setText("V " + App.getInstance().getVersionName());
		passwordEdit = (EditText) findViewById(R.id.et_password);
		loginNameEdit.addTextChangedListener(new InputWatcher(loginNameEdit));
		passwordEdit.addTextChangedListener(new InputWatcher());
		versionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tap 30 shows a hint and tap 31 shows the API base URL, then the count drops to
				// 21. Each further 10 taps shows the dialog again. onFailed and onDestroy reset
				// the count to 0.
				versionClickCount++;
				if (versionClickCount == 30) {
					ToastUtil.show("再点击一次即可查看链接地址");
				}
				if (versionClickCount >= 31) {
					versionClickCount = 21;
					DialogBuilderFactory.createBuilder(LoginActivity.this)
											.setTitle("数据链接提示")
											.setMessage("链接地址:"+ StoragePaths.apiBaseUrl)
											.show();
				}
			}
		});
		phoneText.setLinkTextColor(getResources().getColor(R.color.defaultBlue));
		// The saved name and password come from BaseApplication storage. login stores the password
		// through DesCipher.encryptDes keyed by the signature hash, and decryptDes turns it back
		// here. A password is only restored when a name was saved.
		String name = BaseApplication.getInstance().getString(false, "loginName", (String) null);
		String savedPassword = BaseApplication.getInstance().getString(false, "loginPassword", (String) null);
		if (!TextUtils.isEmpty(name)) {
			loginNameEdit.setText(name);
			loginNameEdit.setSelection(loginNameEdit.getText().toString().length());
			if (!TextUtils.isEmpty(savedPassword)) {
				passwordEdit.setText(DesCipher.decryptDes(App.getInstance().getSignatureHash(), savedPassword));
			}
		}
		// A "to" extra of "experience" opens the experience splash right after the form is set up.
		if ("experience".equals(getIntent().getStringExtra("to"))) {
			Intent intent = new Intent(mContext, ExperienceSplashActivity.class);
			intent.putExtra("showExperienceBack", true);
			jumpToActivity(intent);
		}
	}
	/**
	 * Checks both fields and the network before showing the progress dialog. The trimmed values
	 * stay in fields because onVersionInfo reuses them when the version check passes.
	 */
	private void submitLogin() {
		loginName = loginNameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(loginName)) {
			ToastUtil.show("账号为空");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show("密码为空");
			return;
		}
		if (!SystemUtil.isNetworkAvailable(mContext)) {
			ToastUtil.show("请检查网络设置");
			return;
		}
		// The dialog is closed by onComplete, or by onVersionInfo when it stops the flow.
		showMyDialog();
		if (checkVersionOnLogin) {
			checkVersion(false);
		} else {
			login(loginName, password);
		}
	}
	private int versionClickCount =0;
	/**
	 * 前往主页并启动核心服务
	 */
	private void gotoMainActivity() {
		jumpToActivity(MainActivity.class);
		CoreService.startIfAvailable(mContext);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both RegisterOrAddActivity buttons use request 6. An OK result moves on to the
		// experience splash.
		if (requestCode == 6 && resultCode == RESULT_OK) {
			jumpToActivity(ExperienceSplashActivity.class);
		}else if (requestCode == 11 && resultCode == RESULT_OK) {
			if(data.getBooleanExtra("continue", false)){
				if (loginInfo != null && loginInfo.isHas == 1) {
					UserCache.handleLoginInfo(loginInfo,savedLoginName,savedPassword,LoginType.LOGIN);
					gotoMainActivity();
					post(new Runnable() {
						@Override
						public void run() {
							destroyCurrentActivity();
						}
					}, 500);
					
				}
			}
		}
	}
	private void login(String name, String pwd) {
		UserCache.login(mContext, LoginType.LOGIN, name, pwd, true, new LoginListener() {
			@Override
			public void onSuccess(LoginInfo info, ArrayList<LoginCheck> tenantList) {
				// Nothing happens here when the tenant list is null or empty. The dialog is still
				// closed by onComplete.
				if(	tenantList!=null&&tenantList.size()>0){
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
						BaseApplication.getInstance().putString(false, "loginName", name);
						BaseApplication.getInstance().putString(false, "loginPassword", DesCipher.encryptDes(App.getInstance().getSignatureHash(), pwd));
					}
					loginInfo = info;
					savedLoginName = name;
					savedPassword = pwd;
					// Only the first tenant is passed on. isHas tells the next screen whether
					// TenantName was added.
					Intent intent = new Intent(mContext, JoinRequestDetailActivity.class);
					intent.putExtra("LoginCheck", tenantList.get(0));
					intent.putExtra("dataSource", info.dataSource);
					if(info != null && info.isHas == 1){
						intent.putExtra("TenantName", info.TenantName);
						intent.putExtra("isHas", true);
					}else{
						intent.putExtra("isHas", false);
					}
					jumpToActivityForResult(intent, 11);	
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailed(LoginType type) {
				// This callback also saves the credentials, then goes straight to MainActivity and
				// finishes this screen after 500 ms.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
					BaseApplication.getInstance().putString(false, "loginName", name);
					BaseApplication.getInstance().putString(false, "loginPassword", DesCipher.encryptDes(App.getInstance().getSignatureHash(), pwd));
				}
				gotoMainActivity();
				versionClickCount = 0;
				post(new Runnable() {
					@Override
					public void run() {
						destroyCurrentActivity();
					}
				}, 500);
			}
			
			@Override
			public void onError(ErrorInfo info, String msg) {
				// Retryable errors get a generic network message. Other errors show the text
				// passed with the error.
				if (info.isRetryable()) {
					ToastUtil.show("网络状况不佳 请检查您的网络");
				} else {
					ToastUtil.show(msg);
				}
			}
			
			@Override
			public void onComplete() {
				closeMyDialog();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with Back also finishes StartAppActivity through AppManager.
		AppManager.finishActivity(StartAppActivity.class);
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		versionClickCount = 0;
		LogManager.debug("clickNum---"+versionClickCount);
	}
	
	/**
	 * A null result shows a login failure. A Mandatory version whose Code is above the installed
	 * one opens UpdateVersionActivity. For example, installed 5 against Code 6 opens the update
	 * screen, while Code 5 continues with login using the fields set by submitLogin. Returns true
	 * in every case.
	 */
	@Override
	protected boolean onVersionInfo(VersionInfo versionInfo) {
		LogManager.debug("onVersionInfo  " + versionInfo);
		if (versionInfo == null) {
			ToastUtil.show("登录失败");
			closeMyDialog();
		} else if (versionInfo.Mandatory && App.getInstance().getVersionCode() < versionInfo.Code) {
			closeMyDialog();
			Intent intent = new Intent(mContext, UpdateVersionActivity.class);
			intent.putExtra("versionInfo", versionInfo);//最新的版本信息
			jumpToActivity(intent);
		} else {
			login(loginName, password);
		}
		return true;
	}
}
