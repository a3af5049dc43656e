/*
 * Startup screen that decides where the app goes at launch. It runs on both a fresh start and a
 * new intent, and the intent's "command" extra picks the route. A normal start (command 0) may run
 * a silent version check, and versionCheckRunnable polls every 50 ms until onVersionInfo sets
 * versionChecked or 2500 ms pass. loginRunnable then either enters the main screen and logs in
 * again in the background, or opens the login page. The `timeout` field tells the login page
 * whether it still has to check the version itself. Results from the host-selection and
 * join-request screens come back through onActivityResult.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.PatchPackageManager;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.LoginCheck;
import com.tormerex.cloud.bean.LoginInfo;
import com.tormerex.cloud.bean.LoginType;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.login.callback.LoginListener;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DesCipher;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StartAppActivity extends BaseActivity {
	private ImageView adView;
	private ImageView logoView;
	private View passView;
	private Intent intent;
	/**
	 * Copied from the "command" extra. 0 is a normal start, 1 and 3 open the login page, 2 opens
	 * experience mode, and 5 logs in with stored credentials. Any other value does nothing.
	 */
	private int command;
	private boolean loggedIn;// 是否已登录的状态
	/**
	 * Set true only by onVersionInfo, and only when the answer arrives before the timeout and no
	 * mandatory update is needed. init resets it.
	 */
	private boolean versionChecked;
	/**
	 * When true, the polling runnable shows the ad and pass views before continuing.
	 */
	private boolean adLoaded;
	/**
	 * Polls the version-check state every 50 ms from startTime. For example, if a logged-in user's
	 * check finishes at startTime+800, the runnable reposts itself after 2550-800=1750 ms, so the
	 * splash lasts about 2.5 s.
	 */
	private Runnable versionCheckRunnable = new Runnable() {
		@Override
		public void run() {
			// Dropping its own queued copies first keeps a single polling loop alive, even when
			// init runs again from onNewIntent.
			removeCallbacks(this);
			if (versionChecked) {
				if (loggedIn && SystemClock.elapsedRealtime() - startTime < 2500) {
					post(this, startTime + 2550 - SystemClock.elapsedRealtime());// 已登录且启动不足2500ms，则延迟到启动后约2550ms再处理
					return;
				} else {
					if (adLoaded) {
						adView.setVisibility(View.VISIBLE);
						passView.setVisibility(View.VISIBLE);
						// The ad stays up for 2000 ms unless the user taps adView, which runs
						// loginRunnable at once.
						post(loginRunnable, 2000);
						// 保存广告日期
						BaseApplication.getInstance().putString("adDate", DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd"));
						LogManager.debug("StartAppActivity adLoaded and delay start");
						return;
					} else if (SystemClock.elapsedRealtime() - startTime > 2500) {
						loginRunnable.run();
						LogManager.debug("StartAppActivity adLoad timeout and start");
						return;
					} else {
						post(this, 50);
						LogManager.debug("StartAppActivity delay check adLoad");
						return;
					}
				}
			} else {
				// No version answer within 2500 ms. Setting timeout to true makes onVersionInfo
				// ignore a late answer and makes the login page repeat the check.
				if (SystemClock.elapsedRealtime() - startTime > 2500) {
					timeout = true;
					LogManager.debug("StartAppActivity timeout login start " + startTime + " " + SystemClock.elapsedRealtime());
					if (App.getInstance().isDebugEnabled()) {
						LogManager.debug("StartAppActivity versionCheck timeout android intoHost");
						intoHost();
					} else {
						intoLogin(true);
						LogManager.debug("StartAppActivity versionCheck timeout android intoLogin");
					}
					return;
				}
			}
			LogManager.debug("StartAppActivity delay check versionCheck");
			post(this, 50);
		}
	};
	/**
	 * Cancels both runnables first, so a tap on the ad and a pending scheduled run don't both
	 * navigate.
	 */
	private Runnable loginRunnable = new Runnable() {
		@Override
		public void run() {
			removeCallbacks(versionCheckRunnable);
			removeCallbacks(loginRunnable);
			LogManager.debug("StartAppActivity start login " + loggedIn);
			if (loggedIn) {
				// 已经登录状态 直接进入
				intoMain();
				// The main screen opens first, then the stored login is replayed with the password
				// decrypted using the signature hash. autoLogin=true means failures neither
				// navigate nor show toasts.
				loginAndEnter(App.getInstance().getLoginInfo().LoginName, DesCipher.decryptDes(App.getInstance().getSignatureHash(), App.getInstance().getLoginInfo().PassWord), false, true);
			} else {
				// A timeout of null (no silent check, for example with no network) or true asks
				// the login page to check the version. A value of false means the check is already
				// done.
				intoLogin(timeout == null || timeout);
			}
		}
	};
	/**
	 * Held between a successful loginAndEnter and the request-12 result, so the login can be saved
	 * once the join request is confirmed.
	 */
	private LoginInfo loginInfo;
	private String loginName;
	private String loginPassword;

	/**
	 * Resets the flags and views, then routes by command. It serves both onCreate and onNewIntent,
	 * so it must not assume the fields are fresh.
	 */
	private void init() {
		versionChecked = false;
		adLoaded = false;
		adView.setVisibility(View.INVISIBLE);
		passView.setVisibility(View.INVISIBLE);
		// The user counts as logged in only when a LoginInfo exists and its login flag is set.
		loggedIn = App.getInstance().getLoginInfo() != null && App.getInstance().getLoginInfo().login;
		if (loggedIn) {
			if (TextUtils.isEmpty(App.getInstance().getLoginInfo().LogoIco)) {//应用logo没有配置
				logoView.setImageResource(R.drawable.logo_unset);
				logoView.setScaleType(ImageView.ScaleType.CENTER);
				// The placeholder drawable is set, but the logo stays hidden.
				logoView.setVisibility(View.INVISIBLE);
			} else {
				logoView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(App.getInstance().getLoginInfo().LogoIco, logoView, BitmapUtils.plainOptions());
			}
		} else {
			logoView.setVisibility(View.INVISIBLE);
		}
		command = intent.getIntExtra("command", 0);
		switch (command) {
		case 0:
			// A debug build with no login goes to host selection first. Its result (request 100)
			// then starts checkVersionOrIntoLogin.
			if (App.getInstance().isDebugEnabled() && !loggedIn) {
				intoHost();
			} else {
				checkVersionOrIntoLogin();
			}
			break;
		case 1:
		case 3:
			intoLogin(false);
			break;
		case 2:
			intoExperience();
			break;
		case 5:
			// The stored password is encrypted and is decrypted with the same key as in
			// loginRunnable. If either value is empty, the login page opens instead. Here
			// showDialog=true and autoLogin=false, so failure and error callbacks act.
			String loginName = BaseApplication.getInstance().getString(false, "loginName", (String) null);
			String password = BaseApplication.getInstance().getString(false, "loginPassword", (String) null);
			if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
				intoLogin(false);
			} else {
				loginAndEnter(loginName, DesCipher.decryptDes(App.getInstance().getSignatureHash(), password), true, false);
			}
			break;
		default:
			break;
		}
		LogManager.debug("StartAppActivity command = " + command + "  isLogin = " + UserCache.isLoggedIn());
	}

	@Override
	protected boolean showHeadBar() {
		return false;
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_app_layout);
		intent = getIntent();
		passView = findViewById(R.id.passView);
		adView = (ImageView) findViewById(R.id.adView);
		logoView = (ImageView) findViewById(R.id.logoView);
		adView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogManager.debug("StartAppActivity pass");
				loginRunnable.run();
			}
		});
		init();
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.intent = intent;
		init();
	}

	// 走checkVersion静默检查并且超时，则进入登录页面进行检查
	private long startTime;// 启动时间
	private Boolean timeout;// 版本检查是否超时，null 表示未进行静默检查
	/**
	 * When no silent check is in progress (timeout is null or true), the answer is not acted on
	 * here. For example, if the installed code is 40 and a mandatory version has Code 42, the
	 * pending runnables are cancelled and the update screen opens. A non-mandatory or equal
	 * version instead registers any patch packages and marks the check done. The method always
	 * returns true.
	 */
	@Override
	protected boolean onVersionInfo(com.tormerex.cloud.bean.VersionInfo versionInfo) {
		LogManager.debug("StartAppActivity onVersionInfo  " + versionInfo + "  timeout " + timeout);
		if (timeout == null || timeout) {
		} else if (versionInfo != null && versionInfo.Mandatory && App.getInstance().getVersionCode() < versionInfo.Code) {
			removeCallbacks(versionCheckRunnable);
			removeCallbacks(loginRunnable);
			Intent intent = new Intent(mContext, UpdateVersionActivity.class);
			intent.putExtra("versionInfo", versionInfo);
			jumpToActivity(intent);
		} else {
			// 安装补丁
			if (versionInfo != null && versionInfo.packages != null && versionInfo.packages.size() > 0) {
				PatchPackageManager.getInstance().init(mContext, versionInfo.Code, versionInfo.packages);
			}
			versionChecked = true;
		}
		return true;

	};

	/**
	 * showDialog brackets the request with a progress dialog from onStart to onComplete.
	 * autoLogin=true silences onFailed and onError, because the caller has already navigated.
	 */
	private void loginAndEnter(final String loginName, final String password, final boolean showDialog, final boolean autoLogin) {
		UserCache.login(mContext, LoginType.START, loginName, password, true, new LoginListener() {

			@Override
			public void onStart() {
				if (showDialog) {
					showMyDialog();
				}
			}

			@Override
			public void onSuccess(LoginInfo loginInfo, ArrayList<LoginCheck> checkResults) {
				// Only a non-empty check list acts here. The first check opens
				// JoinRequestDetailActivity under request 12, and the login data is kept for the
				// result. With a null or empty list, success navigates nowhere.
				if (checkResults != null) {
					if (checkResults.size() > 0) {
						StartAppActivity.this.loginInfo = loginInfo;
						StartAppActivity.this.loginName = loginName;
						StartAppActivity.this.loginPassword = password;
						
						Intent intent = new Intent(mContext, JoinRequestDetailActivity.class);
						intent.putExtra("LoginCheck", checkResults.get(0));
						intent.putExtra("dataSource", loginInfo.dataSource);
						// isHas == 1 is the only value that passes the tenant name and isHas=true.
						if (loginInfo != null && loginInfo.isHas == 1) {
							intent.putExtra("TenantName", loginInfo.TenantName);
							intent.putExtra("isHas", true);
						} else {
							intent.putExtra("isHas", false);
						}
						
						jumpToActivityForResult(intent, 12);
					}
				}
			}

			@Override
			public void onFailed(LoginType type) {
				if (!autoLogin) {
					intoMain();
				}
			}

			@Override
			public void onError(ErrorInfo error, String message) {
				if (!autoLogin) {
					// Retryable errors show a generic network message, others show the server's
					// message. Either way this activity then closes.
					if (error.isRetryable()) {
						ToastUtil.show("网络状况不佳 请检查您的网络");
					} else {
						ToastUtil.show(message);
					}
					destroyCurrentActivity();
				}
			}

			@Override
			public void onComplete() {
				if (showDialog) {
					closeMyDialog();
				}
			}

		});
	}
	
	/**
	 * The flag tells LoginActivity whether it should run its own version check.
	 */
	private void intoLogin(boolean checkVersion) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("checkVersion", checkVersion);
		jumpToActivity(intent);
	};

	/**
	 * Resets timeout to null and records startTime before anything is scheduled. With a network,
	 * timeout becomes false, the check starts, and polling begins after 50 ms. Without one,
	 * loginRunnable runs after 1500 ms with timeout still null.
	 */
	private void checkVersionOrIntoLogin() {
		timeout = null;
		startTime = SystemClock.elapsedRealtime();
		if (SystemUtil.isNetworkAvailable(mContext)) {
			LogManager.debug("StartAppActivity checkVersionOrIntoLogin");
			timeout = false;
			checkVersion(false);// 检查更新
			String date = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
			String lastAdDate = BaseApplication.getInstance().getString("adDate");
			if (!TextUtils.equals(date, lastAdDate)) {//今天还没有显示过广告
			}
			post(versionCheckRunnable, 50);
		} else {
			post(loginRunnable, 1500);
		}
	}

	/**
	 * The chosen host returns under request code 100.
	 */
	private void intoHost() {
		Intent intent = new Intent(mContext, BetaHostActivity.class);
		intent.putExtra("back", false);
		jumpToActivityForResult(intent, 100);
	}

	private void intoExperience() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("to", "experience");
		jumpToActivity(intent);
	}

	/**
	 * Forwards the notification extras to the main screen only when showMessage is true, then
	 * starts the core service.
	 */
	private void intoMain() {
		Intent intent2 = new Intent(mContext, MainActivity.class);
		boolean showMessage = intent.getBooleanExtra("showMessage", false);
		if (showMessage) {
			intent2.putExtra("showMessage", showMessage);
			intent2.putExtra("imcontact", intent.getSerializableExtra("imcontact"));
			intent2.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT"));
		}
		jumpToActivity(intent2);
		CoreService.startIfAvailable(mContext);
	}

	/**
	 * Empty on purpose, so Back does nothing on the splash screen.
	 */
	@Override
	public void onBackPressed() {
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Saves the chosen host, then runs the normal version-check flow against it.
		if (requestCode == 100 && resultCode == RESULT_OK) {// 内网访问设置结果
			String host = data.getStringExtra("host");
			App.getInstance().setBetaHost(host);
			checkVersionOrIntoLogin();
		}
		// continue=true saves the login as LoginType.LOGIN and enters main, but only when isHas ==
		// 1; otherwise nothing happens. continue=false returns to the login page.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			boolean isContinue = data.getBooleanExtra("continue", false);
			LogManager.debug("isContinue-------" + isContinue);
			if (isContinue) {
				if (loginInfo != null && loginInfo.isHas == 1) { 
					// 保存登录信息
					UserCache.handleLoginInfo(loginInfo, loginName, loginPassword, LoginType.LOGIN);
					intoMain();
				}
			} else {
				intoLogin(false);
			}
		}
	}

}
