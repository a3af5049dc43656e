/*
 * Sets up the Android application process and holds app-wide state that other classes read through
 * the static instance. Every process sets the storage paths, injects patch jars and starts IM,
 * push and background services. Only the main process also detects a version change, measures the
 * screen, restores the saved login into session parameters, and picks API hosts. It also
 * configures the image loader, signature key, interface versions, notification channels and
 * lifecycle listeners. Order matters: instance is set first so later calls to getInstance work,
 * and versionChanged is set before loadLoginInfo reads it.
 */
package com.tormerex.cloud.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.MainActivity;
import com.tormerex.cloud.activity.NotifyHandlerActivity;
import com.tormerex.cloud.activity.StartAppActivity;
import com.tormerex.cloud.bean.HintType;
import com.tormerex.cloud.bean.LoginInfo;
import com.tormerex.cloud.bean.PatchPackage;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.im.tool.UMTool;
import com.tormerex.cloud.menu.MenuActivityNames;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.push.PushReceiver;
import com.tormerex.cloud.schedule.ScheduleProvider;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NotificationHelper;
import com.tormerex.cloud.util.PatchInjector;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.Native;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.service.AppService;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.service.MyService;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class App extends BaseApplication {
	
	/**
	 * Built by loadLoginInfo; stays an empty map when no saved login exists or it is not logged
	 * in, and is passed to RequestParams by logException and syncUserData.
	 */
	public static Map<String, String> sessionParams;
	public static Object monitor;
	private LoginInfo loginInfo;
	/**
	 * Assigned at the start of onProcessStarted; static callers get null before that.
	 */
	private static App instance;

	private float density;
	private int screenMinSize;
	private int screenMaxSize;
	private int statusBarHeight;
	private String signatureHash;
	/**
	 * True only when the persisted version_code differs from the current build on this
	 * main-process start, including a first install where the stored default is -1.
	 */
	private boolean versionChanged;
	/**
	 * Written by the X5 view-init callback, so it stays false until that callback reports success.
	 */
	public static boolean x5ViewInited = false;
	private boolean checkVersionEnabled;
	private ScheduleProvider schedule;

	/**
	 * Filled only in the main process; getHintTarget returns null elsewhere or for an unmapped
	 * type.
	 */
	private HashMap<HintType, String> hintTargets = new HashMap<>();
	private boolean debugEnabled;
	private boolean guideHintEnabled = true;
	
	
	/**
	 * Created only in the main process, so logException and syncUserData must be called there.
	 */
	private Handler mainHandler;
	
	
	@Override
	public void onProcessStarted(String processName) {
		// debugEnabled is still false at this point; loadLoginInfo may switch debug logging on
		// later.
		LogManager.setDebug(isDebugEnabled());
		LogManager.info("App onCreate " + processName);
		instance = this;

		boolean isMainProcess = TextUtils.equals(getMainProcessName(), processName);

		// The privacy-consent flag is read once here, and controls both the push setup and whether
		// X5 starts now or waits for init().
		boolean agreePrivacy = getBoolean2("agreePrivacy",false);

		StoragePaths.initPaths(this);

		// Patch jars are injected in every process, before any module below is initialised.
		loadPatches();

		//各进程都要初始化的代码
		NIMTool.init(this,null);
		UMTool.initPush(this,agreePrivacy,isMainProcess);
		
		if (isMainProcess) {
			//仅主进程初始化的代码
			int versionCode = BaseApplication.getInstance().getInt2("version_code", -1);
			LogManager.info("BuildConfig.VERSION_CODE = 3050902");
			if (versionCode != 3050902) {
				BaseApplication.getInstance().putInt("version_code", 3050902);
				versionChanged = true;
			}
			
			DensityUtil.init();
			initScreenMetrics();
			// Handler binds to the looper of the thread running this method, so posted requests
			// run there.
			mainHandler = new Handler();
			// Must precede initBetaHosts, because loadLoginInfo can set debugEnabled, which
			// decides whether the stored beta host is used.
			loadLoginInfo();
			initBetaHosts();
			initImageLoader();
			initSignatureHash();
			initInterfaceVersions();
			AudioPlayer.init(this);
			NIMTool.initMainProcessProvider();
			ModuleType.loadAllModules();
			NotificationHelper.createChannels(this);
			CoreService.registerServiceListener(new ServiceLifeCycleListener(), true);
			BaseActivity.setLifeCycleListener(new AppLifecycleCallback());
			AppManager.setListener(new AppManagerListenerImpl());
			initHintTargets();

			if(agreePrivacy){
				initX5();
			}
			

			
			Native.init(this);

			HttpUtil.init(this);
			RefreshView.setDefaultLoadController(new RefreshFooterView());
		}

		// Both services start in every process, not just the main one.
		AppService.start(this);
		MyService.startService(this);
	}

	/**
	 * Injects each applied patch whose local path ends in .jar (case-insensitive). A path with a
	 * non-empty stored marker under "injectPatch_state:" plus the path, for example
	 * "injectPatch_state:/p/a.jar", is skipped. Debuggable builds also inject a local test jar
	 * aimed at the settings activity.
	 */
	private void loadPatches() {
		List<PatchPackage> patchPackages = PatchPackageManager.getInstance().getAndApplyPatchPackages();
		if (patchPackages != null && !patchPackages.isEmpty()) {
			for (PatchPackage pp : patchPackages) {
				LogManager.info("patchPackage " + pp.localPath);
				if (!TextUtils.isEmpty(pp.localPath) && pp.localPath.toLowerCase().endsWith(".jar")) {
					LogManager.info("injectPatch path" + pp.localPath);
					// 跳过加载异常的补丁
					LogManager.info("injectPatch 异常检测");
					if (!TextUtils.isEmpty(BaseApplication.getInstance().getString2("injectPatch_state:" + pp.localPath, ""))) {
						LogManager.info("injectPatch fail " + pp.localPath);
						continue;
					}
					PatchInjector.injectPatch(this, pp.localPath, pp.Remark);
				}
			}
		}
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			String path = StoragePaths.patchDir + "/local/test.jar";//本地测试
			String remark = "com.tormerex.cloud.activity.SystemSettingActivity";
			PatchInjector.injectPatch(this, path, remark);
		}
	}
	
	/**
	 * Maps each guide-hint stage to the simple class name of the activity the hint points to next,
	 * forming a chain from entering main through inspection, foundation, exam and training to the
	 * daily report.
	 */
	private void initHintTargets() {
		hintTargets.put(HintType.INTO_MAIN, "InspectionHandlerActivity");
		hintTargets.put(HintType.BACK_FROM_INSPECTION, "FoundationUpgradeMainActivity");
		hintTargets.put(HintType.BACK_FROM_FOUNDATION, "ExamMainActivity");
		hintTargets.put(HintType.BACK_FROM_EXAMIONATION, MenuActivityNames.trainingMainActivity);
		hintTargets.put(HintType.BACK_FROM_TRAINING, "DailyReportTempActivity");
	}
	
	/**
	 * Min and max sides ignore orientation: a 1080x2340 display gives 1080 and 2340 either way. If
	 * the status bar dimension lookup throws, statusBarHeight stays 0.
	 */
	private void initScreenMetrics() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		screenMinSize = Math.min(dm.widthPixels, dm.heightPixels);
		screenMaxSize = Math.max(dm.widthPixels, dm.heightPixels);
		try {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
		}
	}

	private static String betaHost;
	private static Set<String> betaHosts;
	/**
	 * In debug mode the stored beta_host is used, falling back to apiBaseUrl when empty. Otherwise
	 * the host is reset to apiBaseUrl and saved. With no stored set, a two-entry default is built
	 * in memory and persisted only when addBetaHost runs.
	 */
	private void initBetaHosts() {
		if (getInstance().isDebugEnabled()) {
			betaHost = BaseApplication.getInstance().getString3("beta_host");
		} else {
			betaHost = StoragePaths.apiBaseUrl;
			saveBetaHost();
		}
		betaHosts = BaseApplication.getInstance().getStringSet3(false, "beta_hosts", null);
		if (TextUtils.isEmpty(betaHost)) {
			betaHost = StoragePaths.apiBaseUrl;
		}
		if (betaHosts == null) {
			betaHosts = new HashSet<>();
			betaHosts.add(StoragePaths.apiBaseUrl);
			betaHosts.add("https://newtestapp.example/");
		}
	}
	
	/**
	 * Uses the decimal hashCode of the first signing certificate. A result shorter than 8
	 * characters gets zeros appended while its length is at most 8, so "1234567" becomes
	 * "123456700". A negative hash keeps its leading minus sign.
	 */
	private void initSignatureHash() {
		PackageManager pm = getPackageManager();
		try {
			signatureHash = "" + pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode();
		} catch (Exception e) {
			// no signing certificate to read (an unsigned run): the package name gives the key
			signatureHash = "" + getPackageName().hashCode();
		}
		if (signatureHash.length() < 8) {
			StringBuilder sb = new StringBuilder(signatureHash);
			do {
				sb.append("0");
			} while (sb.length() <= 8);
			signatureHash = sb.toString();
		}
	}
	
	/**
	 * Registers, per endpoint path, the interface version that HttpUtil attaches for that call.
	 */
	private void initInterfaceVersions() {
		HttpUtil.putInterfaceVersion("Login/Login", "3");
		HttpUtil.putInterfaceVersion("mCommon/getUsersOrTenants", "2");
		HttpUtil.putInterfaceVersion("mCommon/getTenants", "2");
		HttpUtil.putInterfaceVersion("Login/LoginMenus", "2");
		HttpUtil.putInterfaceVersion("Attendances/GetLocationsByTenant", "2");
	}

	public static App getInstance() {
		return instance;
	}
	
	/**
	 * Runs only for experience logins when hintType.isHint() is false, and expects login info to
	 * be loaded. It posts the show onto the activity after 200 ms when showExpressions is set, or
	 * 50 ms otherwise.
	 */
	public static void showGuideHint(final BaseActivity activity, final HintType hintType, boolean showExpressions, final GuideHintManager.GuideHintCallback callback) {
		if (activity == null || !App.getInstance().getLoginInfo().IsExperience || hintType.isHint()) {
			return;
		}
		activity.post(new Runnable() {
			@Override
			public void run() {
				GuideHintManager.getInstance(activity).show(hintType, callback);
			}
		}, showExpressions ? 200 : 50);
	}
	
	public LoginInfo getLoginInfo() {
		return loginInfo;
	}
	
	public ScheduleProvider getSchedule() {
		return schedule;
	}
	
	public String getHintTarget(HintType hintType) {
		return hintTargets.get(hintType);
	}
	
	public String getUserHead(String encryptId, String name) {
		return UserCache.getUserHead(encryptId, name);
	}
	
	public void dispatchMessage(int type, Bundle data) {
		if ( type == 1) {
			List<BaseActivity> activities = AppManager.getActivitiesByClass(MainActivity.class);
			if (activities.size() > 0) {
				((MainActivity) activities.get(0)).scheduleTodoRefresh();
			}
		} else if ( type == 2) {
			List<BaseActivity> activities = AppManager.getActivitiesByClass(MainActivity.class);
			if (activities.size() > 0) {
				((MainActivity) activities.get(0)).scheduleUnreadRefresh();
			}
		} else if ( type == 3) {
			List<BaseActivity> activities = AppManager.getActivitiesByClass(MainActivity.class);
			if (activities.size() > 0) {
				((MainActivity) activities.get(0)).scheduleDynamicRefresh();
			}
		}
	}
	
	/**
	 * Marks the login as ended, persisting it only for non-experience accounts so the next
	 * loadLoginInfo sees login false. It stops the core service and relaunches StartAppActivity
	 * with CLEAR_TOP, carrying command and each params entry as a string extra.
	 */
	public void restartApp(BaseActivity activity, int command, Map<String, String> params) {
		if (getInstance().getLoginInfo() != null) {
			boolean isExperience = getInstance().getLoginInfo().IsExperience;
			getInstance().getLoginInfo().login = false;
			if (!isExperience) {
				BaseApplication.getInstance().putString("loginInfo", JsonUtils.toJson(getInstance().getLoginInfo()));
			}
		}
		
		CoreService.stopCoreService(getInstance());

		Intent intent = new Intent(activity, StartAppActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("command", command);
		if (params != null) {
			for (String key : params.keySet()) {
				intent.putExtra(key, params.get(key));
			}
		}
		activity.jumpToActivity(intent);
	}
	
	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
	
	public void setSchedule(ScheduleProvider schedule) {
		this.schedule = schedule;
	}
	
	/**
	 * Keeps LogManager's debug output in step with the flag.
	 */
	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
		LogManager.setDebug(isDebugEnabled());
	}
	
	public AppModule getModule(String key) {
		return ModuleType.findModuleByName(key);
	}
	
	public String getUserName(String encryptId, String defaultValue) {
		return UserCache.getUserName(encryptId, defaultValue);
	}

	public void setGuideHintEnabled(boolean guideHintEnabled) {
		this.guideHintEnabled = guideHintEnabled;
	}

	public void initX5(){
		QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
			@Override
			public void onCoreInitFinished() {
				LogManager.info("QbSdk onCoreInitFinished");
			}

			@Override
			public void onViewInitFinished(boolean b) {
				LogManager.info("QbSdk onViewInitFinished " + b);
				x5ViewInited = b;
			}
		});
	}

	@Override
	public void init() {	// 同意隐私协议后
		initX5();
	}

	/**
	 * Changes the host only in memory; saveBetaHost persists it.
	 */
	public void setBetaHost(String newHost) {
		betaHost = newHost;
	}

	public void receivePush(String message,String property) {
		PushReceiver.receivePush(message,property);
	}

	public void setCheckVersionEnabled(boolean checkVersionEnabled) {
		this.checkVersionEnabled = checkVersionEnabled;
	}

	@Override
	protected String getLoginName() {
		return loginInfo != null ? loginInfo.LoginName : null;
	}

	/**
	 * Persists the whole set after each add; it needs initBetaHosts to have run, which happens
	 * only in the main process.
	 */
	public void addBetaHost(String newHost) {
		betaHosts.add(newHost);
		BaseApplication.getInstance().putStringSet(false, "beta_hosts", betaHosts);
	}

	/**
	 * Builds the report on the main handler's thread from the session params plus a fallback log
	 * name, and ignores the server's reply.
	 */
	public void logException(final String exception, final String activity) {	// 日志上报
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams(getInstance().sessionParams);
				params.put("logName", loginInfo != null ? loginInfo.LoginName : "123456789");
				params.put("message", exception);
				params.put("track", "empty");
				params.put("activty", activity);
				
				HttpUtil.request("MobileBase/AddExceptionLog", params, new HttpResultHandler(false, false) {
					@Override
					public void onSuccess(String value) {
					}
				});
			}
		});
	}

	@Override
	public Activity getCurrentActivity() {
		return AppManager.getTopActivity();
	}

	/**
	 * Same posting pattern as logException; the device description from getDeviceInfo travels as
	 * MobileModel.
	 */
	public void syncUserData(final String cmd, final String data) {	// 用户数据上传，后台查询
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams(getInstance().sessionParams);
				params.put("Data", data);
				params.put("MobileModel", getDeviceInfo());
				params.put("DataType", cmd);

				HttpUtil.request("mCommon/SyncUserData", params, new HttpResultHandler(false, false) {
					@Override
					public void onSuccess(String value) {
					}
				});
			}
		});
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Compared against the running process name in onProcessStarted to decide main-process-only
	 * setup.
	 */
	public String getMainProcessName(){
		return "com.tormerex.cloud";
	}

	public int getVersionCode(){
		return 3050902;
	}

	public String getVersionName(){
		return "3.5.9.2";
	}

	public StatusBarNotificationConfig getStatusBarConfig(){
		// Both preferences default to true when never set.
		boolean sound = BaseApplication.getInstance().getBoolean2("voice", true);
		boolean vibrate = BaseApplication.getInstance().getBoolean2("vibration",true);

		StatusBarNotificationConfig statusBarNotificationConfig = new StatusBarNotificationConfig();
		statusBarNotificationConfig.notificationEntrance = NotifyHandlerActivity.class; // 点击通知，自定义中转Activity
		statusBarNotificationConfig.notificationSmallIconId = App.getNotifyIcon();
		// 快速免打扰模式的时间段
		statusBarNotificationConfig.downTimeBegin = "23:00";
		statusBarNotificationConfig.downTimeEnd = "07:00";
		// Quiet hours are filled in but left switched off.
		statusBarNotificationConfig.downTimeToggle = false;
		// 声音是否开启
		statusBarNotificationConfig.ring = sound;
		// 震动是否开启
		statusBarNotificationConfig.vibrate = vibrate;

		return statusBarNotificationConfig;
	}

	public static int getNotifyIcon() {
		// Before Lollipop a coloured icon is used; later versions get the white one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return R.drawable.ic_notify;
		}
		return R.drawable.ic_notify_white;
	}

	/**
	 * Same persistence as restartApp, with the login and experience checks merged. It sends the
	 * HOME intent from the top activity and then finishes every activity; with no top activity
	 * only the service stop happens.
	 */
	public void goHome() {
		if (getInstance().getLoginInfo() != null && !getInstance().getLoginInfo().IsExperience) {
			getInstance().getLoginInfo().login = false;
			BaseApplication.getInstance().putString("loginInfo", JsonUtils.toJson(getInstance().getLoginInfo()));
		}
		
		CoreService.stopCoreService(getInstance());
		
		BaseActivity currentActivity = AppManager.getTopActivity();
		if (currentActivity != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			currentActivity.startActivity(intent);
			AppManager.finishAllActivity();
		}
	}

	/**
	 * Resets loginInfo and sessionParams on every call, then rebuilds them from the saved JSON.
	 */
	public void loadLoginInfo() {
		// 数据初始化
		loginInfo = null;
		String loginInfoStr = BaseApplication.getInstance().getString3("loginInfo");
		if (!TextUtils.isEmpty(loginInfoStr)) {
			loginInfo = JsonUtils.toObject(loginInfoStr, LoginInfo.class);
		}
		sessionParams = new HashMap<>();
		if (loginInfo != null) {
			// Wrapping the name in '#' matches only a whole entry of the '#'-delimited list: name
			// "138" gives "#138#", which is not contained, so debug stays off.
			if ("#13800000000#".contains("#"+loginInfo.LoginName+"#")) {
				debugEnabled = true;
				LogManager.setDebug(true);
			}
			// A missing token forces the restored login to logged-out, as does a version change
			// when the version code equals 3000000.
			if ((versionChanged && getVersionCode() == 3000000) || TextUtils.isEmpty(loginInfo.token)) {
				loginInfo.login = false;
			}
			// Session parameters are filled only for a logged-in user; otherwise requests carry an
			// empty map.
			if (loginInfo.login) {
				sessionParams.put("currentUserId", loginInfo.Id);
				sessionParams.put("tenantId", loginInfo.TenantId);
				sessionParams.put("orgCatgory", String.valueOf(loginInfo.OrgCatgory));
				sessionParams.put("companyId", loginInfo.CompanyId);
				sessionParams.put("dataSource", loginInfo.dataSource);
				sessionParams.put("versionCode", String.valueOf(getVersionCode()));
			}
		}
	}

	// 判断当前应用的是否在前台显示
	public boolean isAppForeground() {
		// Finds this process by pid and reports foreground only for IMPORTANCE_FOREGROUND; a null
		// list or no matching pid gives false.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();// 获得运行的ActivityManager.RunningAppProcessInfo列表

		if (list != null) {
			for (RunningAppProcessInfo ra : list) {
				if (android.os.Process.myPid() == ra.pid) {
					return ra.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	private OSS ossClient;

	/**
	 * Synchronized lazy creation builds the client once with 15 s timeouts, 5 concurrent requests
	 * and 2 retries. Later calls return the same instance.
	 */
	public synchronized OSS getOssClient() {
		if (ossClient == null) {
			ClientConfiguration conf = new ClientConfiguration();
			conf.setConnectionTimeout(15 * 1000);
			conf.setSocketTimeout(15 * 1000);
			conf.setMaxConcurrentRequest(5);
			conf.setMaxErrorRetry(2);

			String ossKey = Native.a("qm1S66ydkh7OIikM",false);
			String ossSecret = Native.a("haAUIzMKTjJRqKGJ5QoMxW2S5orWWe",false);
			ossClient = new OSSClient(this, StoragePaths.ossEndpoint,
					new OSSPlainTextAKSKCredentialProvider(ossKey, ossSecret), conf);
		}
		return ossClient;
	}

	// 初始化imageLoader
	public void initImageLoader() {
		// 创建全局的ImageLoader配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)// 设置当前线程的优先级
				.denyCacheImageMultipleSizesInMemory()// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())// 设置缓存文件的名字
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 设置图片下载和显示的工作队列排序
				.diskCache(new UnlimitedDiskCache(new File(StoragePaths.imageDir)))// 自定义缓存路径
				.memoryCache(new WeakMemoryCache()) // 内存缓存
				.imageDownloader(new BaseImageDownloader(this, 30 * 1000, 30 * 1000))
				.build();// 开始构建
		// 单例模式，构造的ImageLoader，设置配置参数
		ImageLoader.getInstance().init(config);
		// 去除ImageLoader的细粒度的信息输出（error level）
		L.writeLogs(false);
	}
	
	/**
	 * Builds one descriptive line from brand, model, SDK level with release, incremental build,
	 * display id and CPU ABI, using Chinese labels.
	 */
	public String getDeviceInfo() {
		String brand = "品牌: " + android.os.Build.BRAND;
		String model = ", 型号: " + android.os.Build.MODEL;
		String ver = ", 版本: SDK" + android.os.Build.VERSION.SDK_INT;
		ver += "-" + android.os.Build.VERSION.RELEASE;
		ver += "; " + Build.VERSION.INCREMENTAL;
		ver += "; " + Build.DISPLAY;
		String cpu = ", CPU: " + android.os.Build.CPU_ABI;
		return brand + model + ver + cpu;
	}
	
	public float getScreenDensity() {
		return density;
	}

	public int getScreenMinSize() {
		return screenMinSize;
	}
	
	public int getScreenMaxSize() {
		return screenMaxSize;
	}
	
	public int getStatusBarHeight() {
		return statusBarHeight;
	}
	
	public String getSignatureHash() {
		return signatureHash;
	}
	
	public boolean isGuideHintEnabled() {
		return guideHintEnabled;
	}

	public boolean isCheckVersionEnabled() {
		return checkVersionEnabled;
	}

	public String getBetaHost() {
		return betaHost;
	}
	
	public void saveBetaHost() {
		BaseApplication.getInstance().putString(false, "beta_host", betaHost);
	}
	
	public Set<String> getBetaHosts() {
		return betaHosts;
	}
}
