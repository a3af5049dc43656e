/*
 * Keeps the signed-in user's IM session alive in a foreground Android service. It logs into the
 * NIM SDK with the account code, subscribes to the SDK's message, status and recent-contact
 * events, and retries login through reconnectRunnable on one Handler. Static helpers start the
 * service with a "command" extra that onStartCommand dispatches, and static listener sets let
 * other modules hear about status, refreshes, recent contacts and the service lifecycle. A
 * BroadcastReceiver turns clock ticks into day and month change broadcasts, and an elapsed-time
 * alarm is re-armed 5 or 10 minutes ahead. Most shared state (mStatusCode, imLoggedIn, account,
 * the listener sets, instance) is static, so it outlives one service instance until logoutIM or
 * onDestroy resets it.
 */
package com.tormerex.cloud.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.NetworkState;
import com.tormerex.cloud.bean.RedDotGroup;
import com.tormerex.cloud.cache.InputCache;
import com.tormerex.cloud.cache.RecentContactCache;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.cache.UserHonorCache;
import com.tormerex.cloud.login.callback.DoneListener;
import com.tormerex.cloud.login.callback.NetworkStateListener;
import com.tormerex.cloud.login.callback.RecentContactsListener;
import com.tormerex.cloud.login.callback.StatusListener;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.message.MessageHandler;
import com.tormerex.cloud.net.DownloadManager;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NotificationHelper;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;
import com.lidroid.xutils.exception.DbException;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.SessionContentProvider;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.cache.DataCacheManager;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.service.NimService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

public class CoreService extends Service implements NetworkStateListener {
	/**
	 * The notify* methods call these on every registered listener; listeners sit in a HashSet, so
	 * the order they are called in is not fixed.
	 */
	public static interface ServiceListener {
		void onNetworkChanged(CoreService service, NetworkState oldState, NetworkState newState);
		void onAction(CoreService service, String action); // 接收到广播后
		void onActionWithIntent(CoreService service, String action, Intent intent); // 收到启动命令时，含Intent
		void onCreated(CoreService service); // 创建时调用
		void onDestroyed(CoreService service); // 销毁时调用
	}
	
	/**
	 * Static, so registration works before the service exists; adding the same listener twice
	 * keeps one entry, and onDestroy does not clear the set.
	 */
	private static Set<ServiceListener> serviceListeners = new HashSet<>();

	/**
	 * A null listener is ignored; removing a listener that was never added does nothing.
	 */
	public static void registerServiceListener(ServiceListener listener, boolean toRegister) {
		if (listener != null) {
			if (toRegister) {
				serviceListeners.add(listener);
			} else {
				serviceListeners.remove(listener);
			}
		}
	}

	/**
	 * Set in onCreate only for a valid session and cleared first thing in onDestroy, so isRunning
	 * is true only for a fully started service.
	 */
	private static CoreService instance;

	public static boolean isRunning() {
		return instance != null;
	}

	public static void stopCoreService(Context context) {
		context.stopService(new Intent(context, CoreService.class));
	}

	/**
	 * The same three-part test onCreate uses: LoginInfo present, login flag true and not
	 * force-version.
	 */
	public static boolean isServiceEnabled() {
		return App.getInstance().getLoginInfo() != null && App.getInstance().getLoginInfo().login && !App.getInstance().getLoginInfo().isForceVersion();
	}

	/**
	 * Unlike the other starters this does not require isRunning, so it is the path that creates
	 * the service; "start" matches no branch in onStartCommand and only reaches listeners.
	 */
	public static boolean startIfAvailable(Context context) {
		if (isServiceEnabled()) {
			Intent service = new Intent(context, CoreService.class);
			service.putExtra("command", "start");
			context.startService(service);
			return true;
		}
		return false;
	}

	/**
	 * onStartCommand maps "shortcut" to scheduleRefresh, a badge recount 500 ms later; returns
	 * false without sending when the session is disabled or the service is not running.
	 */
	public static boolean startShortcut(Context context) {
		if (isServiceEnabled() && isRunning()) {
			Intent service = new Intent(context, CoreService.class);
			service.putExtra("command", "shortcut");
			context.startService(service);
			return true;
		}
		return false;
	}

	/**
	 * onStartCommand maps "wakeup" to scheduleWakeupAlarm, which re-arms the wake-up alarm.
	 */
	public static void wakeup(Context context) {
		if (isServiceEnabled() && isRunning()) {
			Intent service = new Intent(context, CoreService.class);
			service.putExtra("command", "wakeup");
			context.startService(service);
		}
	}
	
	/**
	 * onStartCommand maps "freeze" to clearing the login flag, saving it, closing all activities
	 * and stopping the service.
	 */
	public static void freeze(Context context) {
		if (isServiceEnabled() && isRunning()) {
			Intent service = new Intent(context, CoreService.class);
			service.putExtra("command", "freeze");
			context.startService(service);
		}
	}

	/**
	 * "task" has no branch in onStartCommand; it only reaches listeners through
	 * notifyActionWithIntent.
	 */
	public static boolean startTask(Context context) {
		if (isServiceEnabled() && isRunning()) {
			Intent service = new Intent(context, CoreService.class);
			service.putExtra("command", "task");
			context.startService(service);
			return true;
		}
		return false;
	}

	/**
	 * Created on the thread that builds the service, which for a Service is the main thread, so
	 * every runnable below runs there and shares the plain fields without locks.
	 */
	private Handler handler = new Handler();
	/**
	 * True when onCreate found no valid session; onStartCommand and onDestroy then skip their work
	 * because nothing was set up.
	 */
	private boolean invalidSession;

	/**
	 * Red-dot groups whose unread counts are added to the IM unread total for the launcher badge.
	 */
	private String[] redDotGroupIds = new String[] { "P100170000", "P100020000", "P100270000", "P100010000" };

	/**
	 * Badge = total IM unread + the unread count of each listed group found in RedDotDBHelper;
	 * e.g. 3 IM unread plus groups with 2 and 0 gives 5, and a group not found adds nothing.
	 */
	private Runnable badgeRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			// 刷新角标
			int imCount = NIMTool.getTotalUnreadCount();

			int count = 0;
			for (String groupId : redDotGroupIds) {
				RedDotGroup group = RedDotDBHelper.getInstance().getGroup(groupId);
				if (group != null)
					count += group.getUnReadCount();
			}

			int badge = imCount + count;
			ShortcutBadger.applyCount(App.getInstance(), badge); // 角标
		}
	};
	/**
	 * Calls each DoneListener, and after each one calls scheduleRefresh, which drops any pending
	 * badge runnable and reposts it, so these collapse into one badge refresh 500 ms after the
	 * last listener; with no listeners no badge refresh is posted here.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// 刷新数据，给各个模块
			for (DoneListener listener : refreshListeners) {
				listener.onDone();
				scheduleRefresh();
			}
		}
	};

	/**
	 * Does nothing when the status says the SDK won't auto-login or the user has logged out. It
	 * logs in again only with network and when forced or the status is INVALID, UNLOGIN or
	 * NET_BROKEN, then reposts itself 5 s later unforced, so it keeps retrying while the status
	 * stays in those three values.
	 */
	private Runnable reconnectRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mStatusCode.wontAutoLogin() && (App.getInstance().getLoginInfo() != null && App.getInstance().getLoginInfo().login)) {
				boolean isNetworkAvailable = SystemUtil.isNetworkAvailable(App.getInstance());
				LogManager.error("CoreService reconnectRunnable mStatusCode = " + String.valueOf(mStatusCode) + " isNetworkAvailable = " + isNetworkAvailable + " forceReconnect = " + forceReconnect);
				// 有网络时，强制重连或未登录、断网状态下重新登录
				if (isNetworkAvailable && (forceReconnect || mStatusCode == StatusCode.INVALID || mStatusCode == StatusCode.UNLOGIN || mStatusCode == StatusCode.NET_BROKEN)) {
					// The account code is passed as both account and password, as in onCreate.
					loginIM(App.getInstance().getLoginInfo().Code, App.getInstance().getLoginInfo().Code);
					scheduleReconnect(5000, false);
				}
			}
		}
	};
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		// Handles the clock, unlock and freeze actions added in registerTimeReceiver; anything
		// else, or an intent without an action, is ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}
			if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) || Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
				LogManager.error("CoreService onReceive " + intent.getAction());
				long localTime = System.currentTimeMillis();
				// A day change is found by comparing the yyyy-MM-dd text of now and of the
				// previous event's local time; e.g. last 23:59 on one date and now 00:00 on the
				// next sends DayChanged. lastDayTime 0 means no earlier value and sends nothing.
				if (lastDayTime != 0 && !DateUtil.formatTime(localTime, "yyyy-MM-dd").equals(DateUtil.formatTime(lastDayTime, "yyyy-MM-dd"))) {
					sendBroadcast(new Intent("com.tormerex.dudu.action.DayChanged"));
					LogManager.error("CoreService sendBroadcast DAYCHANGED_BROADCAST");
				}
				// Saved on every clock action, so a manual clock change to another date also
				// counts as a day change on that event.
				lastDayTime = localTime;
				// Network-time and server-time day checks run only on the per-minute tick, not on
				// manual time, date or zone changes.
				if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
					long netTime = TimeManager.getInstance().getBestTime();
					if (lastNetDayTime != 0 && !DateUtil.formatTime(netTime, "yyyy-MM-dd").equals(DateUtil.formatTime(lastNetDayTime, "yyyy-MM-dd"))) {
						sendBroadcast(new Intent("com.tormerex.dudu.action.NetDayChanged"));
						LogManager.error("CoreService sendBroadcast NETDAYCHANGED_BROADCAST");
					}
					lastNetDayTime = netTime;
					
					long serverTime = TimeManager.getInstance().getServerTime();
					if (lastServerDayTime != 0) {
						if (!DateUtil.formatTime(serverTime, "yyyy-MM-dd").equals(DateUtil.formatTime(lastServerDayTime, "yyyy-MM-dd"))) {
							sendBroadcast(new Intent("com.tormerex.dudu.action.ServerDayChanged"));
							LogManager.error("CoreService sendBroadcast SERVERDAYCHANGED_BROADCAST");
							// The month is checked only inside a server day change, by comparing
							// yyyy-MM; moving from the last day of a month to the first of the
							// next sends both ServerDayChanged and ServerMonthChanged.
							if (!DateUtil.formatTime(serverTime, "yyyy-MM").equals(DateUtil.formatTime(lastServerDayTime, "yyyy-MM"))) {
								sendBroadcast(new Intent("com.tormerex.dudu.action.ServerMonthChanged"));
							}
						}
					}
					lastServerDayTime = serverTime;
				}
				// Listeners hear every clock action, whether or not a day changed.
				notifyAction(intent.getAction());
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				LogManager.error("CoreService onReceive android.intent.action.USER_PRESENT  " + String.valueOf(mStatusCode));
				NimService.a(context, 2);
				// Reconnects after 10 ms, forced only when the last login attempt was more than
				// 180000 ms ago by elapsed time; e.g. 200000 ms since loginIM gives force true.
				scheduleReconnect(10, SystemClock.elapsedRealtime() - lastLoginTime > 3 * 60 * 1000);
			} else if ("com.tormerex.dudu.action.Freeze".equals(intent.getAction())) {
				LogManager.error("CoreService onReceive com.tormerex.dudu.action.Freeze");
				// Goes through the static helper so the freeze is handled by onStartCommand like
				// an outside command; the helper sends only while the session is enabled and the
				// service is running.
				CoreService.freeze(CoreService.this);
			}
		}
	};
	private AlarmManager alarmManager;
	private boolean screenOn;
	/**
	 * Static, starts as INVALID and logoutIM sets it back to INVALID; only onlineStatusObserver
	 * sets it from the SDK. Read by reconnectRunnable and by newly registered status and refresh
	 * listeners.
	 */
	private static StatusCode mStatusCode = StatusCode.INVALID;
	/**
	 * 0 means no earlier value, so no change is reported; onCreate seeds this one, the net and
	 * server values are set on the first tick.
	 */
	private long lastDayTime;
	private long lastNetDayTime;
	private long lastServerDayTime;
	
	private Observer<RevokeMsgNotification> revokeMsgObserver = new Observer<RevokeMsgNotification>() {
		@Override
		public void onEvent(RevokeMsgNotification revokeMsgNotification) {
			if (revokeMsgNotification != null) {
				MessageHelper.getInstance().onRevokeMessage(revokeMsgNotification.getMessage(), revokeMsgNotification.getRevokeAccount());
			}
		}
	};
	/**
	 * Finds the recent contact whose last message id equals the updated message's uuid (no break,
	 * so the last match wins), copies the new status onto it and republishes the list; with no
	 * match nothing is published.
	 */
	private Observer<IMMessage> msgStatusObserver = new Observer<IMMessage>() {
		@Override
		public void onEvent(IMMessage msg) {
			int index = -1;
			for (int i = 0; i < recentContacts.size(); i++) {
				RecentContact r = recentContacts.get(i);
				if (TextUtils.equals(r.getRecentMessageId(), msg.getUuid())) {
					index = i;
				}
			}

			if (index >= 0 && index < recentContacts.size()) {
				RecentContact recent = recentContacts.get(index);
				recent.setMsgStatus(msg.getStatus());
				if (recentListener != null) {
					recentListener.onRecentContactsLoaded(recentContacts);
				}
			}
		}
	};
	
	/**
	 * Removes the first entry matching contact id and session type, clears that session's history
	 * and notifies; returning right after the remove keeps the for-each from continuing over a
	 * changed list, which would throw ConcurrentModificationException.
	 */
	private Observer<RecentContact> recentDeletedObserver = new Observer<RecentContact>() {
		@Override
		public void onEvent(RecentContact recent) {
			if (recent != null) {
				for (RecentContact recentContact : recentContacts) {
					if (TextUtils.equals(recentContact.getContactId(), recent.getContactId()) && recentContact.getSessionType() == recent.getSessionType()) {
						recentContacts.remove(recentContact);
						NIMTool.clearChattingHistory(recent.getContactId(), recent.getSessionType());
						if (recentListener != null) {
							recentListener.onRecentContactsLoaded(recentContacts);
						}
						return;
					}
				}
			}
		}
	};
	/**
	 * Set only after a full, non-waiting load succeeds; once true loadRecentContacts does nothing,
	 * and the observers alone keep the list current.
	 */
	private boolean recentLoaded;
	/**
	 * 最近联系人变化观察者
	 */
	private Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
		@Override
		public void onEvent(List<RecentContact> messages) {
			// For teams, remind is the team's mute flag, false if the team is not cached; for
			// single chats it is the opposite of isNeedMessageNotify. A true remind skips the
			// notification but the contact is still merged into the list.
			for (RecentContact cn : messages) {
				boolean remind;
				if (cn.getSessionType() == SessionTypeEnum.Team) {
					Team team = TeamDataCache.getInstance().getTeamById(cn.getContactId());
					remind = team != null ? team.mute() : false;
				} else {
					remind = !NIMTool.isNeedMessageNotify(cn.getContactId());
				}

				// Any entry with the same contact id and session type is removed and the new one
				// appended, so an updated contact moves to the end and no pair appears twice
				// through this path.
				int index = -1;
				for (int i = 0; i < recentContacts.size(); i++) {
					RecentContact recent = recentContacts.get(i);
					if (cn.getContactId().equals(recent.getContactId()) && cn.getSessionType() == recent.getSessionType()) {
						index = i;
						break;
					}
				}

				if (index >= 0) {
					recentContacts.remove(index);
				}

				recentContacts.add(cn);

				if (!remind) { // 不屏蔽
					int unreadCount = cn.getUnreadCount();
					// Notifies only when there are unread messages and the contact is not the chat
					// currently open in chattingAccount.
					if (unreadCount > 0 && !TextUtils.equals(chattingAccount, cn.getContactId())) {
						Intent intent = new Intent(AppIntents.createActionIntent("NotifyHandlerActivity")); // 不直接创建PendingIntent
						intent.putExtra("imcontact", cn);
						String ticker = UserInfoHelper.getUserTitleName(cn.getContactId(), cn.getSessionType());
						String content = SessionContentProvider.getContent(cn);
						// E.g. 3 unread gives "Name(3)"; 1 unread gives just "Name".
						String title = unreadCount > 1 ? ticker + "(" + unreadCount + ")" : ticker;
						// The id comes from the contact id's hash, so new messages from one
						// contact replace that contact's notification instead of adding another.
						int notifyId = cn.getContactId().hashCode();
						NotificationHelper.showNotification(notifyId, intent, content, title, content, 0);
					}
				}
			}

			if (recentListener != null) {
				recentListener.onRecentContactsLoaded(recentContacts);
			}
		}
	};
	/**
	 * 系统通知观察者
	 */
	private Observer<SystemMessage> systemMsgObserver = new Observer<SystemMessage>() {
		@Override
		public void onEvent(SystemMessage message) {
			messageManager.onSystemMessage(message);
		}
	};
	/**
	 * Each batch goes to MessageHandler, then refreshRunnable is posted 200 ms later so refresh
	 * listeners and the badge catch up.
	 */
	private Observer<List<IMMessage>> receiveMsgObserver = new Observer<List<IMMessage>>() {
		// Accounts with an add-friend attempt under way or done; an account leaves the set only on
		// failure or exception, so after a success it is not tried again while this observer
		// lives.
		private Set<String> pendingAccounts = new HashSet<>(); // 已尝试加为好友的账号

		@Override
		public void onEvent(final List<IMMessage> messages) {
			messageManager.handleMessages(messages);
			handler.postDelayed(refreshRunnable, 200);
			// 单聊消息的发送者不是好友时，自动加为好友
			if (messages.size() > 0) {
				// Only the first message's sender and session type are checked; later messages in
				// the batch are not examined.
				final String account = messages.get(0).getFromAccount();
				if (messages.get(0).getSessionType() == SessionTypeEnum.P2P) {
					if (!TextUtils.isEmpty(account)) {
						if (!pendingAccounts.contains(account)) {
							pendingAccounts.add(account);
							if (!NIMTool.isFriend(account)) {
								NIMTool.addFriend(account, new RequestCallback<Void>() {
									@Override
									public void onSuccess(Void param) {
										LogManager.debug("addFriend onSuccess");
									}

									@Override
									public void onFailed(int code) {
										LogManager.debug("addFriend onFailed " + code);
										pendingAccounts.remove(account);
									}

									@Override
									public void onException(Throwable exception) {
										LogManager.debug("addFriend onException " + exception.getMessage());
										pendingAccounts.remove(account);
									}
								});
							}
						}
					}
				}
			}
		}
	};
	/**
	 * 附件传输进度观察者
	 */
	private Observer<AttachmentProgress> attachmentObserver = new Observer<AttachmentProgress>() {
		@Override
		public void onEvent(AttachmentProgress progress) {
			messageManager.onAttachmentProgress(progress);
		}
	};
	/**
	 * 自定义通知观察者
	 */
	private Observer<CustomNotification> customNotifObserver = new Observer<CustomNotification>() {
		@Override
		public void onEvent(CustomNotification notification) {
			messageManager.onCustomNotification(notification);
		}
	};
	/**
	 * 监听在线状态的变化，主要处理被踢。
	 */
	private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
		// FORBIDDEN exits the app. Any other state that won't auto-login either sends a foreground
		// user to a screen started for result with request code 1, or exits the app when it is in
		// the background. All other states go to status listeners: LOGINED also refreshes and
		// loads recent contacts, UNLOGIN schedules a reconnect in 5 s.
		@Override
		public void onEvent(StatusCode statusCode) {
			LogManager.error("CoreService userStatusObserver " + String.valueOf(statusCode));
			mStatusCode = statusCode;
			if (statusCode == StatusCode.FORBIDDEN) {
				AppManager.exitApp();
				ToastUtil.show("您已被离职");
			} else if (statusCode.wontAutoLogin()) {
				BaseActivity topActivity = AppManager.getTopActivity();
				if (topActivity != null && App.getInstance().isAppForeground()) {
					ToastUtil.show("您的嘟嘟账号在其他设备登录，请重新登录");
					AppManager.startActivityForResult(topActivity, 1);
					return;
				} else {
					AppManager.exitApp();
				}
				ToastUtil.show("您的嘟嘟账号在其他设备登录");
			} else {
				for (StatusListener listener : statusListeners) {
					if (statusCode != null) {
						listener.onStatusChanged(statusCode);
					}
				}
				// mStatusCode was just set to statusCode, so these checks test the new state.
				if (mStatusCode == StatusCode.LOGINED) {
					handler.postDelayed(refreshRunnable, 200);
					// Does nothing once recentLoaded is true.
					loadRecentContacts(false);
				}
				if (mStatusCode == StatusCode.UNLOGIN) {
					scheduleReconnect(5000, false);
				}
			}
		}
	};
	/**
	 * True after observeImEvents(true); used to drop every subscription before subscribing again.
	 */
	private boolean observingIm;
	private boolean forceReconnect;
	private boolean registeredToIM;
	/**
	 * Replaced whole by a successful loadRecentContacts and changed in place by the observers;
	 * setRecentListener hands listeners this list itself.
	 */
	private List<RecentContact> recentContacts = new ArrayList<>();
	private MessageHandler messageManager = new MessageHandler();
	/**
	 * Set in onCreate from the login code and cleared by logoutIM; used in log and error messages.
	 */
	private static String account;
	/**
	 * Becomes true on the first successful login callback and gates the one-time setup there;
	 * logoutIM sets it false.
	 */
	private static boolean imLoggedIn;
	/**
	 * SystemClock.elapsedRealtime of the last loginIM call, so wall-clock changes don't affect the
	 * unlock handler's 3-minute test.
	 */
	private long lastLoginTime;
	/**
	 * Static refresh listeners that refreshRunnable calls; a listener registered while LOGINED is
	 * also called at once.
	 */
	private static Set<DoneListener> refreshListeners = new HashSet<>();
	
	public static boolean isImLoggedIn() {
		return imLoggedIn;
	}
	
	public static StatusCode getStatusCode() {
		return mStatusCode;
	}

	/**
	 * One instance serves every login attempt of the service, so retryCount keeps counting across
	 * attempts.
	 */
	class LoginCallback implements RequestCallback<LoginInfo> {
		int retryCount;

		/**
		 * Setup runs only while imLoggedIn is false: UIKit account, async cache build, name and
		 * avatar upload (an empty avatar string when HeadIco is empty), notifications on, recent
		 * contacts, event subscriptions, badge refresh. If the user logged out meanwhile the
		 * service stops; a null result counts as a failure and retries.
		 */
		@Override
		public void onSuccess(LoginInfo loginInfo) {
			if (loginInfo != null) {
				if (App.getInstance().getLoginInfo() != null && App.getInstance().getLoginInfo().login) {
					LogManager.error("CoreService login onSuccess");
					if (!imLoggedIn) {
						imLoggedIn = true;
						NimUIKit.setAccount(loginInfo.getAccount());
						DataCacheManager.buildDataCacheAsync();
						Map<UserInfoFieldEnum, Object> params = new HashMap<>();
						params.put(UserInfoFieldEnum.Name, App.getInstance().getLoginInfo().UserName);
						if (TextUtils.isEmpty(App.getInstance().getLoginInfo().HeadIco)) {
							params.put(UserInfoFieldEnum.AVATAR, "");
						} else {
							params.put(UserInfoFieldEnum.AVATAR, App.getInstance().getLoginInfo().HeadIco);
						}
						NIMTool.updateUserInfo(params, null);
						NIMTool.toggleNotification(true);
						loadRecentContacts(false);
						observeImEvents(true);
						scheduleRefresh();
					}
				} else {
					LogManager.error("CoreService login onFailed by logout");
					stopSelf();
				}
			} else {
				LogManager.error("CoreService login onFailed loginInfo = null");
				scheduleRetry();
			}
		}

		/**
		 * Codes 302 and 404 also send the one-time server registration request and log an
		 * exception, then retry like any other failure.
		 */
		@Override
		public void onFailed(int code) {
			LogManager.error("CoreService login onFailed " + NIMTool.getMsgByCode(code));
			if (code == 302 || code == 404) {
				registerToIM();
				App.getInstance().logException("login im failed " + code + " account = " + account, "loginIM");
			}
			scheduleRetry();
		}

		@Override
		public void onException(Throwable exception) {
			LogManager.error("CoreService login onException " + exception.getMessage());
			scheduleRetry();
		}

		/**
		 * The exception is logged once, when the count is exactly 10; a forced reconnect is
		 * scheduled in 5 s only while not logged in.
		 */
		public void scheduleRetry() {
			retryCount++;
			if (retryCount == 10) {
				App.getInstance().logException("login im count 10 account = " + account, "loginIM");
			}
			if (!imLoggedIn) {
				scheduleReconnect(5000, true);
			}
		}
	}

	/**
	 * Removing first leaves one pending reconnect, so the latest delay and force flag win; setting
	 * forceReconnect after posting works because the runnable runs later on this same thread.
	 */
	private void scheduleReconnect(long delay, boolean force) {
		handler.removeCallbacks(reconnectRunnable);
		handler.postDelayed(reconnectRunnable, delay);
		forceReconnect = force;
	}

	private LoginCallback loginCallback = new LoginCallback();
	private static RecentContactsListener recentListener;
	private static Set<StatusListener> statusListeners = new HashSet<>();
	/**
	 * The contact id of the chat now open; recentObserver skips notifications for it.
	 */
	public static String chattingAccount;

	/**
	 * 全局注册在线状态监听，注册时立即回调当前状态
	 */
	public static void registerStatusListener(StatusListener listener, boolean toRegister) {
		// Calls back at once with the current status, which is INVALID before any login.
		if (listener != null) {
			if (toRegister) {
				statusListeners.add(listener);
				listener.onStatusChanged(mStatusCode);
			} else {
				statusListeners.remove(listener);
			}
		}
	}

	/**
	 * 全局注册刷新监听
	 */
	public static void registerRefreshListener(DoneListener listener, boolean toRegister) {
		// Calls back at once only when the current status is LOGINED.
		if (listener != null) {
			if (toRegister) {
				refreshListeners.add(listener);
				if (mStatusCode == StatusCode.LOGINED) {
					listener.onDone();
				}
			} else {
				refreshListeners.remove(listener);
			}
		}
	}

	/**
	 * 全局监听最近联系人的加载、删除、修改等
	 */
	public static void setRecentListener(RecentContactsListener listener) {
		// Only one listener is kept, so a new call replaces the last; it gets the current list at
		// once when the service exists.
		recentListener = listener;
		if (listener != null && instance != null) {
			listener.onRecentContactsLoaded(instance.recentContacts);
		}
	}

	/**
	 * With waitingRequest true, as onCreate calls it before login, the locally cached list is only
	 * published and recentLoaded stays false, so the call after login loads again and runs the
	 * team check. Only code 200 with a non-null list is used; anything else keeps the old list.
	 */
	private void loadRecentContacts(final boolean waitingRequest) {
		if (!recentLoaded) {
			NIMTool.queryRecentContacts(new RequestCallbackWrapper<List<RecentContact>>() {
				@Override
				public void onResult(int code, List<RecentContact> recents, Throwable exception) {
					if (code == 200 && recents != null) {
						recentContacts = recents;
						if (!waitingRequest) {
							recentLoaded = true;
							RecentContactCache.retainRecent(recentContacts);
							
							// Team sessions whose team is not cached are looked up; recent entries
							// for teams the user is no longer in are deleted, all returned teams
							// are cached, then the list is republished. Failures of this lookup
							// are ignored.
							List<String> teamIds = new ArrayList<>();
							for (RecentContact recent : recentContacts) {
								if (recent.getSessionType() == SessionTypeEnum.Team && TeamDataCache.getInstance().getTeamById(recent.getContactId()) == null) {
									teamIds.add(recent.getContactId());
								}
							}
							if (teamIds.size() > 0) {
								NIMTool.queryTeamListById(teamIds, new RequestCallback<List<Team>>() {
									@Override
									public void onSuccess(List<Team> teams) {
										if (teams != null && teams.size() > 0) {
											for (int i = 0; i < teams.size(); i++) {
												if (!teams.get(i).isMyTeam()) {
													NIMTool.deleteRecentContact2(teams.get(i).getId(), SessionTypeEnum.Team);
												}
												TeamDataCache.getInstance().addOrUpdateTeam(teams.get(i));
											}
										}
										if (recentListener != null) {
											recentListener.onRecentContactsLoaded(recentContacts);
										}
									}

									@Override
									public void onFailed(int code) {

									}

									@Override
									public void onException(Throwable exception) {

									}
								});
							}
						}
						// Published at once, before the team lookup answers, so listeners can get
						// the list twice.
						if (recentListener != null) {
							recentListener.onRecentContactsLoaded(recentContacts);
						}
					}
				}
			});
		}
	}

	private void loginIM(String account, String password) {
		LogManager.error("push CoreService loginIM " + account);
		lastLoginTime = SystemClock.elapsedRealtime();
		NIMTool.login(account, password, loginCallback);
	}

	/**
	 * Observers are removed before the SDK logout, and the static state is reset so a later
	 * service instance starts from INVALID and not logged in.
	 */
	private void logoutIM() {
		LogManager.debug("push CoreService logoutIM 注销=" + account);
		NimUIKit.setAccount(null);
		observeImEvents(false);
		account = null;
		imLoggedIn = false;
		mStatusCode = StatusCode.INVALID;
		NIMTool.logout();
	}

	/**
	 * registeredToIM lets the request go out at most once per service instance; the response body
	 * is not used.
	 */
	private void registerToIM() {
		if (!registeredToIM) {
			registeredToIM = true;
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("userId", App.getInstance().getLoginInfo().Id);
			HttpUtil.request("mCommon/RegisteUserToIM", params, new HttpResultHandler(false, false) {
				
				@Override
				protected void handStart() {
				}
				
				@Override
				protected void handFinish() {
				}
				
				@Override
				public void onSuccess(String json) {
				}
			});
		}
	}

	// 获得当前账号
	public static String getCurrentAccount() {
		// Prefers the current LoginInfo code and falls back to the static account only when there
		// is no LoginInfo.
		if (App.getInstance().getLoginInfo() != null) {
			return App.getInstance().getLoginInfo().Code;
		}
		return account;
	}
	
	/**
	 * When already subscribed and asked to subscribe, every observer is removed first, then added
	 * again; with register false only the second pass runs. Both passes list the same nine
	 * observers, so a new observer must go into both.
	 */
	private void observeImEvents(boolean register) {
		if (register && observingIm) {
			// 取消所有订阅，防止二次订阅导致消息重复
			NIMTool.observeOnlineStatus(onlineStatusObserver, false);

			NIMTool.observeRecentContact(recentObserver, false);

			NIMTool.observeReceiveSystemMsg(systemMsgObserver, false);

			NIMTool.observeCustomNotification(customNotifObserver, false);

			NIMTool.observeReceiveMessage(receiveMsgObserver, false);

			NIMTool.observeAttachmentProgress(attachmentObserver, false);

			NIMTool.observeMsgStatus(msgStatusObserver, false);

			NIMTool.observeRecentContactDeleted(recentDeletedObserver, false);

			NIMTool.observeRevokeMessage(revokeMsgObserver, false);
		}
		NIMTool.observeOnlineStatus(onlineStatusObserver, register);

		NIMTool.observeRecentContact(recentObserver, register);

		NIMTool.observeReceiveSystemMsg(systemMsgObserver, register);

		NIMTool.observeCustomNotification(customNotifObserver, register);

		NIMTool.observeReceiveMessage(receiveMsgObserver, register);

		NIMTool.observeAttachmentProgress(attachmentObserver, register);

		NIMTool.observeMsgStatus(msgStatusObserver, register);
		
		NIMTool.observeRecentContactDeleted(recentDeletedObserver, register);
		
		NIMTool.observeRevokeMessage(revokeMsgObserver, register);
		
		observingIm = register;
	}

	/**
	 * Registering and unregistering must pair, since unregisterReceiver throws
	 * IllegalArgumentException for a receiver not registered; onCreate registers and onDestroy
	 * unregisters only for a valid session.
	 */
	private void registerTimeReceiver(boolean register) {
		if (register) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_DATE_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction("com.tormerex.dudu.action.Freeze");
			registerReceiver(timeReceiver, filter);
		} else {
			unregisterReceiver(timeReceiver);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Without a valid login it sets invalidSession and stops at once. Otherwise the order is:
	 * notify listeners, set instance, seed lastDayTime, start the helper service, go foreground,
	 * mark started, set account, open the local cache, publish cached recent contacts, log in, arm
	 * the backup reconnect, alarm and receiver, clear temp files.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		if (App.getInstance().getLoginInfo() != null && App.getInstance().getLoginInfo().login && !App.getInstance().getLoginInfo().isForceVersion()) {
			LogManager.error("CoreService onCreate");
			notifyCreated();

			instance = this;
			lastDayTime = System.currentTimeMillis();
			// The helper is started as a foreground service from O on, as a plain service from
			// JELLY_BEAN_MR2 up to O, and not at all below that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(new Intent(this, EmptyService.class));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				startService(new Intent(this, EmptyService.class));
			}
			// Goes foreground with this fixed notification id on the "channel_im" channel.
			startForeground(832428, NotificationHelper.createNotification(this, "channel_im"));

			AppService.setCoreServiceStarted(this, true);
			account = App.getInstance().getLoginInfo().Code;

			NimUIKit.setAccount(account);
			NIMTool.openLocalCache(account);
			
			loadRecentContacts(true);
			loginIM(account, account);
			// If after 10 s the status is still INVALID, UNLOGIN or NET_BROKEN, reconnectRunnable
			// logs in again.
			scheduleReconnect(10000, false);
			scheduleWakeupAlarm();
			registerTimeReceiver(true);
			FileUtils.clearTempFiles();
		} else {
			invalidSession = true;
			stopSelf();
		}
	}

	/**
	 * instance is cleared first so isRunning is false during teardown; the rest runs only for a
	 * valid session. removeCallbacksAndMessages(null) drops pending reconnect, refresh and badge
	 * runnables so none runs after destroy.
	 */
	@Override
	public void onDestroy() {
		LogManager.error("CoreService onDestroy");
		instance = null;
		if (!invalidSession) {
			notifyDestroyed();
			HttpUtil.cancelAll();

			logoutIM();

			UserCache.clear();
			cancelWakeupAlarm();
			UserHonorCache.clearHonors();
			InputCache.resetInputs();
			RecentContactCache.resetRecent();
			RedDotDBHelper.reset();
			registerTimeReceiver(false);
			handler.removeCallbacksAndMessages(null);
			App.sessionParams.clear();
			ImageLoader.getInstance().clearMemoryCache();
			NotificationHelper.cancelAll();
			AppService.setCoreServiceStarted(this, false);
			try {
				// pauseAll can throw DbException; it is printed and ignored so super.onDestroy
				// still runs.
				DownloadManager.getInstance(App.getInstance()).pauseAll();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * Skipped for an invalid session or a null intent, which a START_STICKY restart can deliver;
	 * without LoginInfo the service stops. Every path returns START_STICKY.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!invalidSession && intent != null) {
			if (App.getInstance().getLoginInfo() != null) {
				String command = intent.getStringExtra("command");
				notifyActionWithIntent(command, intent);
				LogManager.error("CoreService onStartCommand = " + command);
				if ("freeze".equals(command)) {
					ToastUtil.show("你已被设为离职状态");
					// The cleared login flag is saved as JSON under "loginInfo", so
					// isServiceEnabled is false from now on, also after a restart.
					App.getInstance().getLoginInfo().login = false;
					BaseApplication.getInstance().putString("loginInfo", JsonUtils.toJson(App.getInstance().getLoginInfo()));
					AppManager.finishAllActivity();
					stopSelf();
					return START_STICKY;
				} else if ("shortcut".equals(command)) {
					scheduleRefresh();
				} else if ("wakeup".equals(command)) {
					scheduleWakeupAlarm();
				}
				return START_STICKY;
			}
			stopSelf();
		}
		return START_STICKY;
	}

	/**
	 * Drops a pending badge refresh before posting, so a burst of calls gives one recount 500 ms
	 * after the last.
	 */
	private void scheduleRefresh() {
		handler.removeCallbacks(badgeRefreshRunnable);
		handler.postDelayed(badgeRefreshRunnable, 500);
	}

	/**
	 * Sets a one-shot ELAPSED_REALTIME_WAKEUP alarm that starts AppService with "wakeup"; the same
	 * request code 100 and intent replace the earlier alarm and let cancelWakeupAlarm match it.
	 * The NimService call runs when the screen was off last time or is off now, and the "wakeup"
	 * preference, default true, allows it.
	 */
	private void scheduleWakeupAlarm() {
		Intent alarmIntent = new Intent(this, AppService.class);
		alarmIntent.putExtra("command", "wakeup");
		PendingIntent pendingIntent = PendingIntent.getService(this, 100, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		boolean needWakeup = BaseApplication.getInstance().getBoolean2("wakeup", true);
		boolean isScreenOn = pm.isScreenOn();
		long wait;
		LogManager.error("CoreService set wakeup " + screenOn + " - " + isScreenOn);
		// screenOn starts false, so the first call always takes this branch when the preference
		// allows it.
		if (!screenOn || !isScreenOn) {
			if (needWakeup) {
				NimService.a(this, 2);
			}
		}
		// Keeps this reading so the next call can tell whether the screen was off last time.
		screenOn = isScreenOn;
		if (alarmManager == null) {
			alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		}
		// Screen on waits 600000 ms (10 min), screen off 300000 ms (5 min).
		wait = isScreenOn ? 10 * 60 * 1000 : 5 * 60 * 1000;
		long time = SystemClock.elapsedRealtime() + wait;
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
	}

	private void cancelWakeupAlarm() {
		// A null alarmManager means this instance never set an alarm, so there is nothing to
		// cancel.
		if (alarmManager != null) {
			Intent alarmIntent = new Intent(this, AppService.class);
			alarmIntent.putExtra("command", "wakeup");
			PendingIntent pendingIntent = PendingIntent.getService(this, 100, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			alarmManager.cancel(pendingIntent);
			LogManager.error("CoreService cancelWakeUpAlarm");
		}
	}

	/**
	 * Listeners always hear the change; any new state other than NONE schedules an unforced
	 * reconnect in 5 s, replacing one already pending.
	 */
	@Override
	public void onNetworkChanged(NetworkState oldState, NetworkState newState) {
		LogManager.error("CoreService onConnectChanged = " + oldState + " " + newState);
		notifyNetworkChanged(oldState, newState);
		if (newState != NetworkState.NONE) {
			scheduleReconnect(5000, false);
		}
	}

	/**
	 * Called from timeReceiver for every clock action.
	 */
	public void notifyAction(String action) {
		for (ServiceListener listener : serviceListeners) {
			listener.onAction(this, action);
		}
	}
	
	/**
	 * Called from onStartCommand before the command is acted on, so listeners see "freeze" before
	 * the service stops.
	 */
	public void notifyActionWithIntent(String action, Intent intent) {
		for (ServiceListener listener : serviceListeners) {
			listener.onActionWithIntent(this, action, intent);
		}
	}
	
	public void notifyNetworkChanged(NetworkState oldState, NetworkState newState) {
		for (ServiceListener listener : serviceListeners) {
			listener.onNetworkChanged(this, oldState, newState);
		}
	}
	
	/**
	 * Called in onCreate before instance is set, so a listener asking isRunning inside onCreated
	 * gets false.
	 */
	public void notifyCreated() {
		for (ServiceListener listener : serviceListeners) {
			listener.onCreated(this);
		}
	}
	
	/**
	 * Called only for a valid session, after instance is cleared and before logout and cache
	 * clearing.
	 */
	public void notifyDestroyed() {
		for (ServiceListener listener : serviceListeners) {
			listener.onDestroyed(this);
		}
	}
}
