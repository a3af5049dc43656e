/*
 * Sets up Umeng push and ties delivery to the logged-in user through an alias. initPush always
 * pre-initialises the SDK. It fully initialises, registers and installs a message handler only
 * when autoInit and privacy consent are both true. enablePush binds the login code as the alias
 * and keeps it in a static field, and disablePush unbinds it and clears that field. Custom
 * messages are handled on the main thread and reach App.receivePush only when the current login
 * code matches the stored alias.
 */
package com.tormerex.cloud.im.tool;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.util.LogManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.umeng.message.entity.UMessage;

public class UMTool {

	/**
	 * Alias last bound by enablePush. It is null before that call and after disablePush.
	 */
	private static String alias = null;

	private static PushAgent mPushAgent;

	/**
	 * Created only in the full-init branch of initPush, the same branch that installs the handler
	 * which posts to it.
	 */
	private static Handler mHandle;

	/**
	 * 初始化umeng推送
	 * @param applicationContext ApplicationContext
	 * @param autoInit 是否初始化并注册推送
	 * @param hasPrivacy 是否已经同意隐私协议
	 */
	public static void initPush(final Context applicationContext, boolean autoInit, boolean hasPrivacy) {
		UMConfigure.setLogEnabled(false);

		String appKey = "YOUR_UMENG_APP_KEY";
		String channel = "dudu";
		String appSecret = "YOUR_UMENG_MESSAGE_SECRET";

		// preInit runs in every case. The full init, the registration and the message handler wait
		// for both autoInit and hasPrivacy.
		UMConfigure.preInit(applicationContext, appKey, channel);

		if(autoInit && hasPrivacy) {
			UMConfigure.init(applicationContext, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, appSecret);
			PushAgent.getInstance(applicationContext).register(new UPushRegisterCallback() {

				public void onFailure(String code, String msg) {
					LogManager.debug("push UMTool register onFailure " + code + " " + msg);
				}

				public void onSuccess(String token) {
					LogManager.debug("push UMTool register onSuccess " + token);
				}
			});

			mHandle = new Handler(applicationContext.getMainLooper());

			// 设置接受到消息时处理
			final UmengMessageHandler messageHandler = new UmengMessageHandler() {
				@Override
				public void dealWithCustomMessage(final Context context, final UMessage msg) {
					// Posting to the main looper runs the alias check and the App.receivePush call
					// on the main thread.
					mHandle.post(new Runnable() {
						@Override
						public void run() {
							LogManager.debug("push UMTool dealWithCustomMessage ");
							String customMsg;
							// Handles a message only when the login code equals the alias set by
							// enablePush. The click is tracked before the custom payload is handed
							// on with the source tag "UM".
							if (App.getInstance().getLoginInfo() != null && TextUtils.equals(App.getInstance().getLoginInfo().Code, alias)) {
								// 是发给本人的
								// 接收处理
								UTrack.getInstance(context.getApplicationContext()).trackMsgClick(msg);
								customMsg = msg.custom;
								App.getInstance().receivePush(customMsg, "UM");
							}
						}
					});
				}
			};
			getPushAgent().setMessageHandler(messageHandler);

		}
	}

	// 取消 别名与设备的绑定
	public static void disablePush() {
		// Deletes the stored alias under the same "dudu" type that enablePush adds it with, then
		// disables push.
		LogManager.debug("push UMTool disablePush alias=" + alias);

		// alias 在 enablePush 后才有值
		getPushAgent().deleteAlias(alias, "dudu", new UPushAliasCallback() {
			@Override
			public void onMessage(boolean b, String s) {
				LogManager.debug("push UMTool removeAlias " + b + " " + s);
			}
		});

		getPushAgent().disable(new UPushSettingCallback() {
			@Override
			public void onSuccess() {
				LogManager.debug("push UMTool disable onSuccess ");
			}

			@Override
			public void onFailure(String s, String s1) {
				LogManager.debug("push UMTool disable onFailure " + s + " " + s1);
			}
		});
		// Cleared as soon as the calls are issued, without waiting for their callbacks.
		alias = null;
	}

	/**
	 * 启用推送，设置 Alias
	 */
	public static void enablePush() {
		// Needs a logged-in user, because getLoginInfo() is dereferenced here without a null
		// check.
		getPushAgent().addAlias(App.getInstance().getLoginInfo().Code, "dudu", new UPushAliasCallback() {
			@Override
			public void onMessage(boolean b, String s) {
				LogManager.debug("push UMTool addAlias " + b + " " + s);
			}
		});

		getPushAgent().enable(new UPushSettingCallback() {
			@Override
			public void onSuccess() {
				LogManager.debug("push UMTool enable onSuccess " + App.getInstance().getLoginInfo().Code);
			}

			@Override
			public void onFailure(String s, String s1) {
				LogManager.debug("push UMTool enable onFailure " + s + " " + s1);
			}
		});

		// Stored right after both calls are issued, so the message handler matches this code even
		// before addAlias reports back.
		alias = App.getInstance().getLoginInfo().Code;
		LogManager.debug("push UMTool enablePush alias=" + alias);
	}

	/**
	 * Lazily caches the PushAgent obtained for the App instance.
	 */
	public static PushAgent getPushAgent() {
		if (mPushAgent == null) {
			mPushAgent = PushAgent.getInstance(App.getInstance());
		}
		return mPushAgent;
	}

}
