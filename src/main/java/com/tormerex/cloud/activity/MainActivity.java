/*
 * Runs the app's main screen: four bottom tabs (work, recent chats, dynamic, my), each a fragment
 * shown or hidden inside one container, with the work fragment built at start and the others built
 * on their first tap. Server pushes are dispatched by code and task type to refresh fragments,
 * cached login data, banners and company info. Several refreshes are debounced by removing a
 * pending runnable and reposting it with a delay. onCreate builds the views, registers listeners
 * with CoreService and UserCache (both removed in onDestroy), opens chats from notification
 * intents, checks the app version and staggers startup work at 500 ms, 3 s and 12 s. onResume runs
 * one-time permission prompts and a daily expiry check, and activity results lead to group chat
 * creation, quick menus, photos and short videos.
 */
package com.tormerex.cloud.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.app.FloatingBall;
import com.tormerex.cloud.app.GuideHintManager;
import com.tormerex.cloud.app.PatchPackageManager;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.Banner;
import com.tormerex.cloud.bean.CompanyInfoChange;
import com.tormerex.cloud.bean.CompanyNameChange;
import com.tormerex.cloud.bean.CustomModule;
import com.tormerex.cloud.bean.ExpiredeInfo;
import com.tormerex.cloud.bean.HintType;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.LoginType;
import com.tormerex.cloud.bean.QuickMenu;
import com.tormerex.cloud.bean.UpdateHonorBean;
import com.tormerex.cloud.bean.UserInfoChangePush;
import com.tormerex.cloud.bean.VersionInfo;
import com.tormerex.cloud.bean.push.PushMessage;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.login.callback.DoneListener;
import com.tormerex.cloud.login.callback.ReadyListener;
import com.tormerex.cloud.execute.UserHonorTask;
import com.tormerex.cloud.fragment.DynamicFragment;
import com.tormerex.cloud.fragment.HomeFragment;
import com.tormerex.cloud.fragment.MyFragment;
import com.tormerex.cloud.fragment.RecentContactFragment;
import com.tormerex.cloud.im.P2PMessageActivity;
import com.tormerex.cloud.im.RichMediaMessageActivity;
import com.tormerex.cloud.im.TeamMessageActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.menu.MenuEntry;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DesCipher;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.util.WindowUtil;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both click and checked-change listeners, but tab switching runs through onClick on
 * each RadioButton; onCheckedChanged has an empty body.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/** 当前选择标记 */
	public int currentTab = 0;
	/** Tab按钮区域 */
	private RadioGroup footBarGroup;
	/** 新消息视图 */
	public View instantView;
	/** 我视图 */
	public View myView;
	/** 加号区域 */
	private View addButton;
	/** 工作 */
	private HomeFragment workFragment;
	/** 群消息 */
	private RecentContactFragment groupFragment;
	/** 动态 */
	private DynamicFragment dynamicFragment;
	/** 我的 */
	private MyFragment myFragment;
	/**
	 * Badge with the total unread IM count, written only by refreshUnreadCount.
	 */
	private TextView unreadView;

	/**
	 * Created in onCreate and used by syncTriger and the honor push branch, then cancelled in
	 * onDestroy, so those paths assume onCreate already ran.
	 */
	private UserHonorTask syncManager;
	
	/**
	 * Request codes matched in onActivityResult; codes 169, 288 and 121 are forwarded to the
	 * dynamic fragment, 300 comes from the add button, and 121 is started here after a 120 video
	 * result.
	 */
	private static final int ACTIVITY_REQUEST_CODE_SELECT_MENU_USERS = 100;
	private static final int ACTIVITY_REQUEST_CODE_SET_HEADIMAGE = 169;
	private static final int ACTIVITY_REQUEST_CODE_PICK_IMAGE = 288;
	private static final int ACTIVITY_REQUEST_CODE_CREATE_MENU = 300;
	private static final int ACTIVITY_REQUEST_CODE_TAKE_PHOTO = 301;
	private static final int ACTIVITY_REQUEST_CODE_TAKE_VIDEO = 120;
	private static final int ACTIVITY_REQUEST_CODE_CREATE_INSTANT = 121;
	
	private Runnable userMenuRefresher = new Runnable() {
		@Override
		public void run() {
			if(workFragment != null){
				LogManager.debug("mUserMenuRunnable run");
				workFragment.loadTodoMenus(true);
				workFragment.refreshDragMenu();
				workFragment.refreshDragMenu();
			}
			updateDynamicTabName();
		}
	};
	/** 刷新代办列表的任务 */
	private Runnable todoRefresher = new Runnable() {
		public void run() {
			if(workFragment != null){
				LogManager.debug("mTodoRunnable run");
				// Passes false, where userMenuRefresher passes true for the same call.
				workFragment.loadTodoMenus(false);
			}
		}
	};
	private Runnable unreadRefresher = new Runnable() {
		@Override
		public void run() { refreshUnreadCount(); }
	};
	private Runnable dynamicRefresher = new Runnable() {
		@Override
		public void run() {
			if(workFragment != null)
				workFragment.refreshHomeData();
		}
	};
	/**
	 * Registered with CoreService in onCreate and removed in onDestroy; each onDone only schedules
	 * the unread refresh, so a burst of callbacks collapses into one badge update.
	 */
	private DoneListener coreServiceListener = new DoneListener() {
		@Override
		public void onDone() {
			scheduleUnreadRefresh();
		}
	};
	/**
	 * Registered with UserCache by dataInjecter; each onReady drops any pending userMenuRefresher
	 * and reposts it 500 ms later.
	 */
	private ReadyListener networkChangeListener = new ReadyListener() {
		@Override
		public void onReady() {
			removeCallbacks(userMenuRefresher);
			post(userMenuRefresher, 500);
		}
	};
	
	public void showHint(HintType hintType, boolean isHint){
		App.showGuideHint(mContext, hintType, isHint, null);
	}
	
	/** 延迟刷新待办列表 */
	public void scheduleTodoRefresh() {
		// Removing before posting debounces the refresh: three calls 100 ms apart give one run,
		// 500 ms after the last call. The two methods below follow the same pattern.
		removeCallbacks(todoRefresher);
		post(todoRefresher, 500);
	}	
	public void scheduleUnreadRefresh() {
		removeCallbacks(unreadRefresher);
		post(unreadRefresher, 500);
	}
	public void scheduleDynamicRefresh(){
		removeCallbacks(dynamicRefresher);
		post(dynamicRefresher, 500);
	}
	
	/**
	 * Per-instance flags so each prompt is tried at most once while this activity lives; the
	 * notification prompt is further gated by a persisted flag.
	 */
	private boolean batteryPromptShown;
	private boolean notificationPromptShown;

	/**
	 * Posted 800 ms after every onResume for non-experience users, but the started field lets only
	 * its first run reach the checks, so later resumes return at once.
	 */
	private Runnable permissionChecker = new Runnable() {
	    boolean started = false;
		@Override
		public void run() {
		    if (!started) {
		        started = true;
		    }else return;
			// Stays true unless opening the battery request screen threw and the fallback dialog
			// was shown; only then is the notification-access prompt skipped in this run.
			boolean ignore = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 判断是否高于6.0
				if (!batteryPromptShown //对话框未弹出
						&& !((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {// 未加入后台白名单
					// First tries the system request screen for this package; if starting it
					// throws, a dialog offers the general battery-optimization settings list
					// instead.
					try {
						final Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
						intent.setData(Uri.parse("package:com.tormerex.cloud"));
						jumpToActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						DialogBuilderFactory.createBuilder(MainActivity.this)
								.setMessage("为了保持消息的即时性，请将易通助手添加到白名单")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {
											final Intent intent = new Intent(
													Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
											jumpToActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setCancelable(true).show();
						ignore = false;
					}
					// Set after either path, so the battery check is not repeated even if the user
					// declined.
					batteryPromptShown = true;
				}
			}
			if (ignore) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
						&& !notificationPromptShown //对话框未弹出
						&& !SystemUtil.isNotificationListenerEnabled(mContext)) {//未开启通知使用权
					// Persisted app-wide flag, so the notification-access dialog is shown once
					// across launches, not just once per activity.
					if (!BaseApplication.getInstance().getFlag("showNotificationSettings")) {//未显示过
						BaseApplication.getInstance().putBoolean("showNotificationSettings", true);
						DialogBuilderFactory.createBuilder(MainActivity.this)
								.setMessage("为了保持消息的即时性，请授予易通助手通知使用权")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {
											final Intent intent = new Intent(
													Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
											jumpToActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton("取消", null).setCancelable(false).show();
						notificationPromptShown = true;
					}
				}
			}
		}
	};
	

	
	/**
	 * The my-tab dot shows if the stored newApp flag is set or, only for admins (IsAdmin
	 * non-zero), the per-user newWorkmate flag is set; INVISIBLE keeps its layout space.
	 */
	public void updateMyRedDot(){
		boolean redPoint = BaseApplication.getInstance().getBoolean("newApp", false);//新应用
		boolean newWorkmate = App.getInstance().getLoginInfo().IsAdmin!=0 ? BaseApplication.getInstance().getUserBoolean(true, "newWorkmate", false) : false;//新成员
		myView.setVisibility((redPoint || newWorkmate) ? View.VISIBLE : View.INVISIBLE);
	}
	
 	@Override
	protected boolean onVersionInfo(VersionInfo versionInfo) {
 		updateMyRedDot();
 		if(versionInfo != null){
 			int ignoreVersion = BaseApplication.getInstance().getInt("IGNORE_VERSION", 0);
 			LogManager.debug("MainActivity onVersionInfo ignoreVersion = " + ignoreVersion + "  " + versionInfo.Mandatory + " - " + versionInfo.Code);
 			// 3050902 为当前版本号
 			if(3050902 < versionInfo.Code && (versionInfo.Mandatory || ignoreVersion < versionInfo.Code)){
	    		/// 强制更新或非强制且大于上次忽略的版本号
		    	Intent intent = new Intent(mContext, UpdateVersionActivity.class);
		    	intent.putExtra("versionInfo", versionInfo);
		    	jumpToActivity(intent);/// 启动APP更新
		    	// Stored right after launching, so a declined non-mandatory update with the same
		    	// Code is not offered again; a mandatory one is offered on every check.
		    	BaseApplication.getInstance().putInt("IGNORE_VERSION", versionInfo.Code);
	    	}else if(versionInfo.packages!=null && versionInfo.packages.size()>0){//检查补丁
	    		PatchPackageManager.getInstance().init(mContext, versionInfo.Code, versionInfo.packages);
	    	}
 		}
		return true;
	}

	/**
	 * Opens the chat session named by notification extras: the first IMMessage in the
	 * NOTIFY_CONTENT list wins over the imcontact RecentContact, and nothing opens unless one of
	 * them yields a non-empty id and a session type.
	 */
	private void handleNotificationIntent(Intent intent) {
		// 查看消息通知的跳转
		if (intent.getBooleanExtra("showMessage", false) && (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") || getIntent().hasExtra("imcontact"))) {
			RecentContact contact = (RecentContact) getIntent().getSerializableExtra("imcontact");
			ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");//多条消息的情况
			String contactId = null;
			SessionTypeEnum sessionType = null;
			// With several notified messages only the first one's session is opened.
			if (messages != null && messages.size()>0){
				IMMessage message = messages.get(0);
				contactId = message.getSessionId();
				sessionType = message.getSessionType();
			}else if(contact!=null){
				contactId = contact.getContactId();
				sessionType = contact.getSessionType();
			}
			if(!TextUtils.isEmpty(contactId) && sessionType != null)
			switch (sessionType) {
			case P2P:
				// The two fixed system ids and any id starting with company_ open the rich-media
				// screen; every other P2P id opens the ordinary chat screen.
				if("kedududuSys1".equalsIgnoreCase(contactId) || "kedududuSys2".equalsIgnoreCase(contactId) || contactId.startsWith("company_"))
					RichMediaMessageActivity.start(mContext, contactId);
				else
					P2PMessageActivity.start(mContext, contactId);
				break;
			case Team:
				TeamMessageActivity.start(mContext, contactId);
				break;
			// Session types other than P2P and Team are ignored.
			default:
				break;
			}
		}
	}
	
 	/** 请求账号有效期到期提醒接口 */
	private AlertDialog expiredDialog;
	/**
	 * Asks the server whether the account is near expiry. The date is stored per user only inside
	 * onSuccess, so onResume skips the call for the rest of that day even when no reminder is due;
	 * the dialog appears only when IsRemind is 1, showing IntervalDays.
	 */
	private void requestExpiredInfo(final String date){
		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(mContext, "mCommon/GetIsAccountNonExpired", params, 
			new ObjectResponseHandler<ExpiredeInfo>(ExpiredeInfo.class) {
				@Override
				public void onSuccess(ExpiredeInfo expired) {
					BaseApplication.getInstance().putUserString(true, "requestExpirede", date);

					if(expired.IsRemind==1){
						// Kept in a field so the OK button's listener can dismiss it.
						expiredDialog = DialogBuilderFactory.createBuilder(mContext).setView(R.layout.dialog_expirede_layout).show();
						TextView infoView = (TextView) expiredDialog.findViewById(R.id.infoView);
						Button okView = (Button) expiredDialog.findViewById(R.id.okView);
						
						infoView.setText("尊敬的客户，您的软件使用有效期还有"+expired.IntervalDays+"天，请及时续费");
						
						okView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								expiredDialog.dismiss();
							}
						});
					}
				}
			});
	}
	
	@Override
	protected void onPushReceive(int taskType, String code, Intent data) {
		super.onPushReceive(taskType, code, data);
		
		if(workFragment!=null)
			workFragment.refreshDragMenu();
		
		if (TextUtils.equals(code, "P100170000") || TextUtils.equals(code, "P100010000") || TextUtils.equals(code, "P100020000") || TextUtils.equals(code, "P100270000")) {
			removeCallbacks(todoRefresher);
			post(todoRefresher, 500);
		} else if(TextUtils.equals(code, "P100200000") || TextUtils.equals(code, "P100230000")){
			if(myFragment != null){
				myFragment.refreshRedDots();
			}
			updateMyRedDot();
		} else if(TextUtils.equals(code, "P100190000")){
			// The instant dot is shown only if the per-user newInstant flag is set (default true
			// here); the dynamic list is reloaded only for taskType 3.
			if(instantView != null){
				if(BaseApplication.getInstance().getUserBoolean(true, "newInstant", true))
					instantView.setVisibility(View.VISIBLE);
			}
			if(dynamicFragment != null && taskType == 3){
				dynamicFragment.reload(true);
			}
		} else if (TextUtils.equals(code, "P100160000")) {
			// taskType 1 shows the new-content tip; taskType 2 re-requests the honor sync and
			// reloads the honor list.
			if (taskType == 1) {
				if (dynamicFragment != null) {
					dynamicFragment.showNewTip(true);
				}
			} else if (taskType == 2) {
				syncManager.request(true);
				if (dynamicFragment != null) {
					dynamicFragment.loadHonors();
				}
			}
		} else if (TextUtils.equals(code, "P100180000")) {
			// Sub-branches by taskType: 1 reloads the login cache, 2 banners, 3 honor figures, 4
			// company name, 8 company name and logo; other task types do nothing.
			if (taskType == 1) {
				if (data != null) {
					PushMessage<UserInfoChangePush> pushMessage = JsonUtils.toObject(data.getStringExtra("pushMessage"),new JsonType<PushMessage<UserInfoChangePush>>() {});
					UserInfoChangePush oneModel = pushMessage == null ? null : pushMessage.getOneModel();
					if (oneModel != null && !TextUtils.isEmpty(oneModel.Type)) {
						LogManager.debug("---------------------updateContacts---------------------" + oneModel.Type);
						// Type "900" and a missing Id end the handler; any other change re-runs an
						// UPDATE login with the stored login name and the password decrypted with
						// the signature hash, refreshing the local cache.
						if ("900".equals(oneModel.Type) || TextUtils.isEmpty(oneModel.Type) || TextUtils.isEmpty(oneModel.Id)) {
							return;
						}
						//信息修改，需要刷新本地缓存
						UserCache.login(App.getInstance(), LoginType.UPDATE, App.getInstance().getLoginInfo().LoginName,
								DesCipher.decryptDes(App.getInstance().getSignatureHash(), App.getInstance().getLoginInfo().PassWord), true, null);
					}
				}
			} else if (taskType == 2) {
				// The cached banner list is cleared and refilled in place only for a non-null
				// response, so a null result keeps the old banners.
				HttpUtil.request(this, "Login/GetBanners", new RequestParams(App.sessionParams), new ListResponseHandler<Banner>(Banner.class) {
					@Override
					public void onSuccess(List<Banner> banners) {
						if (banners != null) {
							UserCache.getBanners().clear();
							UserCache.getBanners().addAll(banners);
							if(workFragment!=null){
								workFragment.refreshBanner();
							}
						}
					}
				});
			} else if (taskType == 3) {
				// Built without session params: a fresh login call with the version code and
				// decrypted credentials, whose response is used only to copy HonorCount and
				// AllHonorScore into the login info.
				RequestParams params = new RequestParams();
				params.put("versionCode", String.valueOf(3050902));
				params.put("name", App.getInstance().getLoginInfo().LoginName);
				params.put("pwd", DesCipher.decryptDes(App.getInstance().getSignatureHash(), App.getInstance().getLoginInfo().PassWord));
				params.put("startFrom", "infoChanged");
				HttpUtil.request(this, "Login/Login", params, new ObjectResponseHandler<UpdateHonorBean>(UpdateHonorBean.class) {
					@Override
					public void onSuccess(UpdateHonorBean bean) {
						if (bean != null && bean.user != null) {
							App.getInstance().getLoginInfo().HonorCount = bean.user.HonorCount;
							LogManager.debug("bean.AllHonorScore----" + bean.user.AllHonorScore);
							App.getInstance().getLoginInfo().AllHonorScore = bean.user.AllHonorScore;
							LogManager.debug("App.getInstance().getLoginInfo().AllHonorScore----" + App.getInstance().getLoginInfo().AllHonorScore);
							if(myFragment!=null){
								myFragment.refreshHonorScore();//荣誉数量发生变化，刷新荣誉区域
							}
						}
					}
				});
			} else if (taskType == 4) {
				if (data != null) {
					PushMessage<CompanyNameChange> pushMessage = JsonUtils.toObject(data.getStringExtra("pushMessage"),new JsonType<PushMessage<CompanyNameChange>>() {});
					if (pushMessage != null) {
						CompanyNameChange companyNameChange = pushMessage.getOneModel();
						// The new company name is applied only when both Id and Name are
						// non-empty.
						if (companyNameChange != null && !TextUtils.isEmpty(companyNameChange.Id) && !TextUtils.isEmpty(companyNameChange.Name)) {
							 LogManager.debug("---------------------CompanyNameChange---------------------" + companyNameChange.Name);
							 App.getInstance().getLoginInfo().CompanyName = companyNameChange.Name;
							 LogManager.debug("--------------------- App.getInstance().getLoginInfo().CompanyName---------------------" + App.getInstance().getLoginInfo().CompanyName);
						}
					}
				}
			} else if (taskType == 8) {
				if (data != null) {
					PushMessage<CompanyInfoChange> pushMessage = JsonUtils.toObject(data.getStringExtra("pushMessage"),new JsonType<PushMessage<CompanyInfoChange>>() {});
					if (pushMessage != null && !TextUtils.isEmpty(pushMessage.message)) {
						// The message is split on a literal "|" (escaped because split takes a
						// regex): "Name|logo" gives name and logo, "A|B|C" uses the first two
						// parts, and "Name|" yields one part because trailing empties are dropped,
						// so it is ignored.
						String [] arr = pushMessage.message.split("\\|");
						if (arr.length >= 2) {
							App.getInstance().getLoginInfo().CompanyName = arr[0];
							App.getInstance().getLoginInfo().LogoIco = arr[1];
							LogManager.debug("logo修改-------" + App.getInstance().getLoginInfo().LogoIco + "----公司名-----" + App.getInstance().getLoginInfo().CompanyName);
							if (dynamicFragment != null) {
								dynamicFragment.showHonorsIfEmpty();
							}
						}
					}
				}
			}
		}else if (TextUtils.equals(code, "P100390000")){//模块名称变更
			// A module rename push; only the module keyed "Affairs" relabels the dynamic tab.
			PushMessage<CustomModule> pushMessage = data == null ? null : JsonUtils.toObject(data.getStringExtra("pushMessage"),new JsonType<PushMessage<CustomModule>>() {});
			CustomModule customModule= pushMessage == null ? null : pushMessage.getOneModel();
			if (customModule != null && "Affairs".equals(customModule.Key)) {
				updateDynamicTabName();
			}
		}
		
	}
	
	@Override
	protected boolean showGuideView() { return true; }

	@Override
	protected boolean showStatusBar() { return false; }

	@Override
	protected boolean showHeadBar() { return false; }
	
	/**
	 * Posted 500 ms after onCreate; the listener is registered first, so it is in place before the
	 * menu update is started.
	 */
	private Runnable dataInjecter = new Runnable() {
		@Override
		public void run() {
			UserCache.registerMenuUpdateListener(networkChangeListener, true);
			UserCache.updateLoginMenus();
		}
	};
	
	/**
	 * Posted 3 s after onCreate.
	 */
	private Runnable customInjecter = new Runnable() {
		
		@Override
		public void run() {
			UserCache.updateFreeze();
		}
	};
	
	/**
	 * Posted 12 s after onCreate; relies on syncManager, which onCreate sets before posting this.
	 */
	private Runnable syncTriger = new Runnable() {
		@Override
		public void run() {
			syncManager.request(true);
		}
	};
	
	/** 初始化界面 */
	private void initViews(){
		workFragment = new HomeFragment();
		addFragment(R.id.ll, workFragment);
		addButton = findViewById(R.id.addView);
		addButton.setOnClickListener(this);
		footBarGroup = (RadioGroup) findViewById(R.id.radioGroup);
		footBarGroup.setOnCheckedChangeListener(this);
		instantView = findViewById(R.id.view_instant);
		myView = findViewById(R.id.view_my);
		unreadView = (TextView) findViewById(R.id.view_im);
		RadioButton tabWorkButton = (RadioButton) findViewById(R.id.rb_footbar_work);
		RadioButton tabGroupButton = (RadioButton) findViewById(R.id.rb_footbar_group);
		RadioButton tabDynamicButton = (RadioButton) findViewById(R.id.rb_footbar_dynamic);
		RadioButton tabMyButton = (RadioButton) findViewById(R.id.rb_footbar_my);
		tabWorkButton.setOnClickListener(this);
		tabGroupButton.setOnClickListener(this);
		tabDynamicButton.setOnClickListener(this);
		tabMyButton.setOnClickListener(this);
		
		// Labels the tab before any dynamic fragment exists; the null check in
		// updateDynamicTabName covers that.
		updateDynamicTabName();
		
		if(App.getInstance().getLoginInfo().IsExperience){//登录用户为经验用户
			ViewStub experienceStub = (ViewStub) findViewById(R.id.experienceStub);
			experienceStub.setLayoutResource(R.layout.view_experience_btn_layout);
			experienceStub.inflate();
			
			// These views exist only after the stub is inflated, so for other users the fields
			// stay null and their onClick cases never fire.
			experienceBackView = findViewById(R.id.experienceBackView);
			experienceRightRoleView = findViewById(R.id.experienceRightRoleView);
			experienceExitView = findViewById(R.id.experienceExitView);
			
			boolean isShowBackBtn = getIntent().getBooleanExtra("showExperienceBack", false);
			experienceBackView.setVisibility(isShowBackBtn ? View.VISIBLE : View.GONE);
			experienceExitView.setVisibility(isShowBackBtn ? View.GONE : View.VISIBLE);
			
			experienceBackView.setOnClickListener(this);
			experienceRightRoleView.setOnClickListener(this);
			experienceExitView.setOnClickListener(this);
		
		}
	}
	/** 按自定义模块名称更新动态Tab标题 */
	private void updateDynamicTabName(){
		RadioButton tabDynamicButton = (RadioButton) findViewById(R.id.rb_footbar_dynamic);
		if (tabDynamicButton != null) {
			CustomModule module = UserCache.findCustomModule("Affairs");
			tabDynamicButton.setText(module == null ? "动态" : module.Name);
		}
		if(dynamicFragment != null)
			dynamicFragment.updateTitle();
	}
	/** 刷新未读数 */
	private void refreshUnreadCount(){
		int count = NIMTool.getTotalUnreadCount();
		if (count > 0){
			unreadView.setVisibility(View.VISIBLE);
			String unreadNum = String.valueOf(count);
			if (count < 100) {
				unreadView.setText(unreadNum);
			} else {
				unreadView.setText("99+");
			}
		} else{
			unreadView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rb_footbar_work:
				// A repeat tap on the work tab does nothing.
				if (currentTab == 0)
					return;
				currentTab = 0;
				// The work and my tabs use a light status bar font; the chat and dynamic tabs try
				// a dark one.
				WindowUtil.setStatusBarDarkFont(getWindow(), false);
				showFragment(workFragment);
				hideFragment(groupFragment);
				hideFragment(dynamicFragment);
				hideFragment(myFragment);
				break;
			case R.id.rb_footbar_group:
				// 第二次点击刷新最近联系人列表
				if (currentTab == 1) {
					if (groupFragment != null) {
						groupFragment.refreshContacts();
					}
				} else {
					currentTab = 1;
					hideFragment(workFragment);
					if (groupFragment == null) {
						groupFragment = new RecentContactFragment();
						addFragment(R.id.ll, groupFragment);
					}
					// When the dark font can't be set, the chat fragment adjusts its own layout to
					// the status bar.
					if (!WindowUtil.setStatusBarDarkFont(getWindow(), true)){
						groupFragment.fitStatusBar();
					}
					showFragment(groupFragment);
					hideFragment(dynamicFragment);
					hideFragment(myFragment);
				}
				break;
			case R.id.rb_footbar_dynamic:
				// When the dynamic tab is already visible, a tap on tab 2 scrolls to top and
				// reloads if newInstant is set (default true here), or only scrolls if not; honors
				// reload on every such tap and the method returns without touching other
				// fragments.
				if (dynamicFragment != null && dynamicFragment.isVisible()) {
					if(BaseApplication.getInstance().getUserBoolean(true, "newInstant",true)){
						if(currentTab==2){
							dynamicFragment.scrollToTop();
							dynamicFragment.reload(true);
						}
					}else if(currentTab==2){
						dynamicFragment.scrollToTop();
					}
					dynamicFragment.loadHonors();//每次点击动态下的图标都刷新数据
					return;
				}
				
				LogManager.debug("onCheckedChanged");
				currentTab = 2;
				hideFragment(workFragment);
				hideFragment(groupFragment);
				if (dynamicFragment == null) {
					dynamicFragment= new DynamicFragment();
					addFragment(R.id.ll, dynamicFragment);
				}
				if(!WindowUtil.setStatusBarDarkFont(getWindow(), true)){
					dynamicFragment.dismissHeadMask();
				}
				dynamicFragment.showNewTip(true);
				showFragment(dynamicFragment);
				hideFragment(myFragment);
				// A pending per-user un_read_system flag triggers one reload on switching in, then
				// is cleared.
				if(BaseApplication.getInstance().getUserBoolean(true, "un_read_system", false)){
					dynamicFragment.reload(false);
					BaseApplication.getInstance().putUserBoolean(true, "un_read_system", false);
				}
				break;
			case R.id.rb_footbar_my:
				if (currentTab == 3)
					return;
				currentTab = 3;
				WindowUtil.setStatusBarDarkFont(getWindow(), false);
				hideFragment(workFragment);
				hideFragment(groupFragment);
				hideFragment(dynamicFragment);
				if (myFragment == null) {
					myFragment = new MyFragment();
					addFragment(R.id.ll, myFragment);
				}
				showFragment(myFragment);
				break;
			case R.id.addView:
				// Disabled until onResume re-enables it, so extra taps before the menu screen
				// opens don't start it again.
				addButton.setEnabled(false);
				jumpToActivityForResult(CreateMenuActivity.class, ACTIVITY_REQUEST_CODE_CREATE_MENU);
				break;
		case R.id.experienceBackView:
			// Removes this activity from AppManager before the call with 5; the exit button makes
			// the same call with 3.
			AppManager.removeActivity(this);
			AppManager.startActivityForResult(mContext, 5);
			break;
		case R.id.experienceRightRoleView:
			// Stops the core service, then destroys this activity.
			CoreService.stopCoreService(App.getInstance());
			destroyCurrentActivity();
			break;
		case R.id.experienceExitView:
			AppManager.startActivityForResult(mContext, 3);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(savedInstanceState != null)
			savedInstanceState.clear();
		super.onCreate(savedInstanceState);
		WindowUtil.setStatusBarDarkFont(getWindow(), false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Enabled here and disabled in onDestroy, bracketing version checks to this activity's
		// life.
		App.getInstance().setCheckVersionEnabled(true);
		setContentView(R.layout.activity_main);
		initViews();
		//注册service监听
		CoreService.registerRefreshListener(coreServiceListener, true);
		// Handles a notification that launched the activity; later ones arrive through
		// onNewIntent.
		handleNotificationIntent(getIntent()); // 初始化时接收状态栏通知
		//检查APP版本
		if(SystemUtil.isNetworkAvailable(mContext)){
			// Only checks with a network; results come back through onVersionInfo.
			checkVersion(false);
		}
		// Must exist before syncTriger runs and before any honor push arrives.
		syncManager = new UserHonorTask();
		
		//界面显示500ms后加载用户数据
		this.post(dataInjecter, 500);
		//界面显示3s后加载自定义数据
		this.post(customInjecter, 3000);
		//界面显示12s后启动同步任务
		this.post(syncTriger, 12000);
	
		//清除旧版本遗留补丁文件
		PatchPackageManager.getInstance().recyclePatchFiles();
	}

	@Override
	protected void onDestroy() {
		syncManager.cancel();
		App.getInstance().setCheckVersionEnabled(false);
		FloatingBall.destroy();
		GuideHintManager.release();
		UserCache.registerMenuUpdateListener(networkChangeListener, false);
		CoreService.registerRefreshListener(coreServiceListener, false);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 拦截Back
			if (dynamicFragment != null && !dynamicFragment.isHidden()) {
				if(dynamicFragment.isRefreshing()){
					dynamicFragment.stopRefresh();
					return true;
				}
				if(dynamicFragment.isReplyShowing()){
					dynamicFragment.resetReplyBox(true);
					return true;
				}
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		addButton.setEnabled(true);
		if(App.getInstance().getLoginInfo().IsExperience){
			if(App.getInstance().isGuideHintEnabled()){
				if(!HintType.INTO_MAIN.isHint()){
					showHint(HintType.INTO_MAIN, true);
				}
			}
		}else{
			this.post(permissionChecker,800);
			if(App.getInstance().getLoginInfo().UserType!=4){
				// Today is taken from server time, not the device clock, as yyyy-MM-dd; a stored
				// value equal to that string skips the request.
				String today = DateUtil.formatTime(TimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
				String requestExpirede = BaseApplication.getInstance().getUserString(true, "requestExpirede", null);
				if(!TextUtils.equals(requestExpirede, today)){
					requestExpiredInfo(today);
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		instantView.setVisibility(!BaseApplication.getInstance().getUserBoolean(true, "newInstant", false) ? View.INVISIBLE : View.VISIBLE);
		updateMyRedDot();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNotificationIntent(intent); 
	}
	
	/** 经验账号按钮 */
	private View experienceBackView;
	private View experienceRightRoleView;
	private View experienceExitView;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogManager.debug("resultCode        " + requestCode);
		if(Activity.RESULT_OK == resultCode){
			if(requestCode == ACTIVITY_REQUEST_CODE_PICK_IMAGE || requestCode == ACTIVITY_REQUEST_CODE_SET_HEADIMAGE){
				if(dynamicFragment == null)
					return;
				dynamicFragment.onActivityResult(requestCode, resultCode, data);
			}
			else if(requestCode == ACTIVITY_REQUEST_CODE_SELECT_MENU_USERS){
				onSelectUsersResult(data);
			} else if (requestCode == ACTIVITY_REQUEST_CODE_CREATE_MENU) {
				// Opens the quick menu picked in CreateMenuActivity.
				QuickMenu menu = (QuickMenu) data.getSerializableExtra("menu");
				MenuEntry.openQuickMenu(mContext, menu);
			} else if (requestCode == ACTIVITY_REQUEST_CODE_TAKE_PHOTO) { //拍照
				String path = data.getStringExtra("path");
				File file = new File(path);
				if (file.exists()) {
					// Moves the captured photo to the user image path built from the login name
					// and default format; the toast is shown even if the file is missing.
					file.renameTo(new File(BitmapUtils.createUserImagePath(App.getInstance().getLoginInfo().LoginName, BitmapUtils.defaultFormat)));
				}
				ToastUtil.show("已经完成抓拍，请到检查评论中选择照片");
			} else if (requestCode == ACTIVITY_REQUEST_CODE_TAKE_VIDEO) {//拍摄录像（短视频）
				String path = data.getStringExtra("path");
				long duration = data.getLongExtra("duration",0);
				// Passes the video path and duration (0 if absent) to the compose screen; its
				// result returns as code 121 and goes to the dynamic fragment.
				Intent intent = new Intent(mContext, AddInstantByShortVideoActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("duration", duration);
				jumpToActivityForResult(intent, ACTIVITY_REQUEST_CODE_CREATE_INSTANT);
			}else if(requestCode == ACTIVITY_REQUEST_CODE_CREATE_INSTANT){//接收创建动态返回
				if(dynamicFragment == null) return;
				dynamicFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	};
	
	/** 选择人结果 */
	private void onSelectUsersResult(Intent data) {
		ArrayList selectUsers = (ArrayList) data.getSerializableExtra("selectUsers");
		ArrayList selectOrgs = (ArrayList) data.getSerializableExtra("selectOrgs");
		ArrayList selectPositionOrgs = (ArrayList) data.getSerializableExtra("selectPositionOrgs");
		ArrayList selectRoles = (ArrayList) data.getSerializableExtra("selectRoles");

		RequestParams params = new RequestParams(App.sessionParams);
		ContactsIntents.putDefaultSelectionParams(params, selectUsers, selectOrgs, selectPositionOrgs, selectRoles);

		HttpUtil.request(mContext, "Foundation/GetUserByOrgOrPosition", params, new ListResponseHandler<String>(String.class) {
			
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

			@Override
			public void onSuccess(List<String> users) {
				createGroupChat(users);
			}
		});
	}
	
	/** 创建群聊天 */
	private void createGroupChat(List<String> users){
		if(users.size() > 499){
			ToastUtil.show("群组成员不得超过500人，创建群组失败");
			return;
		}
		List<String> members = UserCache.normalizeIds(users); //转换成云信账号
		LogManager.warn("XYZ:转换为云信账户：" + JsonUtils.toDebugJson(members));
		if(members != null){
			 Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
	        fields.put(TeamFieldEnum.Name, App.getInstance().getLoginInfo().UserName + "的群");
	        fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
	        fields.put(TeamFieldEnum.InviteMode, TeamInviteModeEnum.All);
	        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
	        fields.put(TeamFieldEnum.TeamUpdateMode, TeamUpdateModeEnum.Manager);
	        fields.put(TeamFieldEnum.TeamExtensionUpdateMode, TeamExtensionUpdateModeEnum.Manager);
	        // Compares against the creator's Code so the creator is added once.
	        if(!members.contains(App.getInstance().getLoginInfo().Code)){ //避免重复添加自己
	        	members.add(App.getInstance().getLoginInfo().Code);
	        }
			showMyDialog();
			// At most 180 members go into the create call; e.g. 300 members give 180 at creation
			// and the other 120 in one addMembers call whose outcome is ignored.
			NIMTool.createTeam(fields, members.size()>180 ? members.subList(0,180):members, TeamTypeEnum.Advanced, new RequestCallback<CreateTeamResult>() {
				@Override
				public void onSuccess(CreateTeamResult param) {
					LogManager.debug("NIM createTeam onSuccess " + param.getTeam().getId());
					if(members.size()>180){
						NIMTool.addMembers(param.getTeam().getId(), members.subList(180,members.size()), new RequestCallback<List<String>>() {
							@Override public void onSuccess(List<String> param) {}
							@Override public void onFailed(int code) {}
							@Override public void onException(Throwable exception) {}
						});
					}
					// Opens the new team chat right after creation, without waiting for
					// addMembers; the loading dialog is closed in each of the three callbacks.
					TeamMessageActivity.start(MainActivity.this, param.getTeam().getId());
					closeMyDialog();
				}
				@Override
				public void onFailed(int code) {
					LogManager.debug("NIM createTeam onFailed " + code);
					ToastUtil.show("创建群失败：" + NIMTool.getMsgByCode(code));
					closeMyDialog();
				}
				@Override
				public void onException(Throwable exception) {
					LogManager.debug("NIM createTeam onException " + exception.getMessage());
					ToastUtil.show("创建群失败：" + exception.getMessage());
					closeMyDialog();
				}
			});
		}
	}
	
}
