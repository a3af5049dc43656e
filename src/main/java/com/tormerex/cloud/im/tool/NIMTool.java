/*
 * A static wrapper around the NIM SDK and its UIKit: `init` builds the SDK options and starts the
 * client, and `initMainProcessProvider` then registers the custom attachment parser, view holders
 * and providers and starts the UIKit. `initMainProcessProvider` uses the context that `init`
 * stored, so `init` has to run first. Most other methods look up a NIM service and forward their
 * arguments, handing the caller's callback to the returned request. The `send*` helpers wrap a
 * custom attachment in a message and pass it to `sendMessage`, which asks for read receipts on
 * team messages. A per-session @ status lives in application storage under "at_status-" plus the
 * session id; `setAtMe` writes it, `isAtMe` reads it and `clearAtMe` removes it.
 */
package com.tormerex.cloud.im.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DuduMorning;
import com.tormerex.cloud.bean.DuduNews;
import com.tormerex.cloud.bean.Regulation;
import com.tormerex.cloud.bean.Worklog;
import com.tormerex.cloud.bean.WorklogComment;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.im.CustomAttachParser;
import com.tormerex.cloud.im.CustomAttachmentType;
import com.tormerex.cloud.im.TeamMessageAckActivity;
import com.tormerex.cloud.im.action.DiskFileAction;
import com.tormerex.cloud.im.action.FileAction;
import com.tormerex.cloud.im.attachment.ApprovalFileAttachment;
import com.tormerex.cloud.im.attachment.DailyReportFileAttachment;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.im.attachment.EveryDayReportAttachment;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.im.attachment.InspectionAttachment;
import com.tormerex.cloud.im.attachment.InspectionNewProFocAttachment;
import com.tormerex.cloud.im.attachment.InspectionProFocAttachment;
import com.tormerex.cloud.im.attachment.InspectionRectifyAnalysisAttachment;
import com.tormerex.cloud.im.attachment.InspectionReportAttachment;
import com.tormerex.cloud.im.attachment.InspectionTendencyAnalysisAttachment;
import com.tormerex.cloud.im.attachment.NewsAttachment;
import com.tormerex.cloud.im.attachment.RegulationAttachment;
import com.tormerex.cloud.im.attachment.RichMediaAttachment;
import com.tormerex.cloud.im.attachment.SignInReportCardAttachment;
import com.tormerex.cloud.im.attachment.StickerAttachment;
import com.tormerex.cloud.im.attachment.TrainEnrollAttachment;
import com.tormerex.cloud.im.attachment.TrainingGrowthAttachment;
import com.tormerex.cloud.im.attachment.TrainingReportAttachment;
import com.tormerex.cloud.im.attachment.WorklogAttachment;
import com.tormerex.cloud.im.attachment.WorklogCommentAttachment;
import com.tormerex.cloud.im.viewholder.EveryDayReportAttachmentView;
import com.tormerex.cloud.im.viewholder.MsgViewHolderApprovalFile;
import com.tormerex.cloud.im.viewholder.MsgViewHolderDailyReportFile;
import com.tormerex.cloud.im.viewholder.MsgViewHolderDiskFile;
import com.tormerex.cloud.im.viewholder.MsgViewHolderExam;
import com.tormerex.cloud.im.viewholder.MsgViewHolderFile;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspection;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspectionNewProFoc;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspectionProFoc;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspectionRectifyAnalysis;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspectionReport;
import com.tormerex.cloud.im.viewholder.MsgViewHolderInspectionTendencyAnalysis;
import com.tormerex.cloud.im.viewholder.MsgViewHolderNews;
import com.tormerex.cloud.im.viewholder.MsgViewHolderRegulation;
import com.tormerex.cloud.im.viewholder.MsgViewHolderSignInReportCard;
import com.tormerex.cloud.im.viewholder.MsgViewHolderSticker;
import com.tormerex.cloud.im.viewholder.MsgViewHolderTip;
import com.tormerex.cloud.im.viewholder.MsgViewHolderTrainEnrollReportCard;
import com.tormerex.cloud.im.viewholder.MsgViewHolderTrainingGrowth;
import com.tormerex.cloud.im.viewholder.MsgViewHolderTrainingReport;
import com.tormerex.cloud.im.viewholder.MsgViewHolderWorklog;
import com.tormerex.cloud.im.viewholder.MsgViewHolderWorklogComment;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.contact.ContactProvider;
import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nim.uikit.business.recent.SessionContentProvider;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.impl.cache.FriendDataCache;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; every member is static, so the two static fields below are shared by
 * every caller in the process.
 */
public class NIMTool {

	/**
	 * Set by `init` and reused by `initMainProcessProvider` for `StorageUtil` and UIKit setup; it
	 * stays null until `init` has run.
	 */
	private static Context mContext;

	/**
	 * Built lazily by `getCustomization` and then kept, so every chat-launch intent carries the
	 * same customization instance.
	 */
	private static SessionCustomization mSessionCustomization;

	/**
	 * Passes the system message's target id and sender account as the team id and inviter, so the
	 * message has to be a team invitation.
	 */
	public static void acceptInvite(SystemMessage message, RequestCallback<Void> callback) {
		NIMClient.getService(TeamService.class).acceptInvite(message.getTargetId(), message.getFromAccount()).setCallback(callback);
	}

	/**
	 * `DIRECT_ADD` adds the account without a verification round trip; `startChat` relies on this
	 * to make a non-friend a friend before opening a one-to-one chat.
	 */
	public static void addFriend(String account, RequestCallback<Void> callback) {
		VerifyType type = VerifyType.DIRECT_ADD;
		NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, type)).setCallback(callback);
	}

	/**
	 * Forwards to the team service; the callback receives the list of members that are now
	 * managers.
	 */
	public static void addManagers(String teamId, List<String> accounts, RequestCallback<List<TeamMember>> callback) {
		NIMClient.getService(TeamService.class).addManagers(teamId, accounts).setCallback(callback);
	}

	/**
	 * Forwards to the team service; the callback receives a list of account strings from the SDK.
	 */
	public static void addMembers(String teamId, List<String> accounts, RequestCallback<List<String>> callback) {
		NIMClient.getService(TeamService.class).addMembers(teamId, accounts).setCallback(callback);
	}

	/**
	 * Adds the account to the blacklist; the outcome arrives only through the callback.
	 */
	public static void addToBlackList(String account, RequestCallback<Void> callback) {
		NIMClient.getService(FriendService.class).addToBlackList(account).setCallback(callback);
	}

	/**
	 * The message text is sent along with the join request; the callback receives the `Team` on
	 * success.
	 */
	public static void applyJoinTeam(String teamId, String msg, RequestCallback<Team> callback) {
		NIMClient.getService(TeamService.class).applyJoinTeam(teamId, msg).setCallback(callback);
	}

	/**
	 * 对应{@link NIMTool#isAtMe(String)}
	 * 
	 * @param sessionId
	 */
	public static boolean clearAtMe(String sessionId) {
		// The key prefix has to match `isAtMe` and `setAtMe` exactly, and the same boolean is
		// passed in all three, so all three touch the same storage entry.
		return BaseApplication.getInstance().remove(true, "at_status-" + sessionId);
	}

	/**
	 * Clears the local history of the session through the message service.
	 */
	public static void clearChattingHistory(String sessionId, SessionTypeEnum sessionType) {
		NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, sessionType);
		// Only team sessions keep an @ status, so only they drop it, and a cleared team chat does
		// not keep showing an @ mark.
		if (sessionType == SessionTypeEnum.Team) {
			clearAtMe(sessionId);
		}
	}

	/**
	 * Resets the unread count of one session, identified by id and session type together.
	 */
	public static void clearUnreadCount(String id, SessionTypeEnum type) {
		NIMClient.getService(MsgService.class).clearUnreadCount(id, type);
	}

	/**
	 * The SDK call takes the fields, the team type, a fixed string literal and the account list,
	 * in that order, which differs from this method's parameter order.
	 */
	public static void createTeam(Map<TeamFieldEnum, Serializable> fields, List<String> accounts, TeamTypeEnum type, RequestCallback<CreateTeamResult> callback) {
		NIMClient.getService(TeamService.class).createTeam(fields, type, "1111", accounts).setCallback(callback);
	}

	/**
	 * Like `acceptInvite`, it reads the team id and inviter from the system message and also sends
	 * the given reason.
	 */
	public static void declineInvite(SystemMessage message, String reason, RequestCallback<Void> callback) {
		NIMClient.getService(TeamService.class).declineInvite(message.getTargetId(), message.getFromAccount(), reason).setCallback(callback);
	}

	/**
	 * Removes the recent-contact entry by object; `deleteRecentContact2` does the same with an id
	 * and session type.
	 */
	public static void deleteRecentContact(RecentContact recent) {
		NIMClient.getService(MsgService.class).deleteRecentContact(recent);
	}

	public static void deleteRecentContact2(String contactId, SessionTypeEnum sessionType) {
		NIMClient.getService(MsgService.class).deleteRecentContact2(contactId, sessionType);
	}

	public static void dismissTeam(String teamId, RequestCallback<Void> callback) {
		NIMClient.getService(TeamService.class).dismissTeam(teamId).setCallback(callback);
	}

	/**
	 * Runs synchronously: it reads the friend account list and then asks the user service for
	 * locally held info on those accounts, with no network call.
	 */
	public static List<NimUserInfo> getAllFriends() {
		List<String> accounts = NIMClient.getService(FriendService.class).getFriendAccounts();
		return NIMClient.getService(UserService.class).getUserInfoList(accounts);
	}

	// 自定义消息在通知栏及会话列表中显示的内容
	public static String getCustomContent(MsgAttachment attachment) {
		// The `instanceof` checks run in order and the first match decides the label. The result
		// feeds both the notification text built in `init` and the session list through
		// `SessionContentProvider`.
		if (attachment instanceof StickerAttachment) {
			return "[贴图]";
		} else if (attachment instanceof RichMediaAttachment) {
			// Unlike the fixed labels, the rich-media preview is the attachment's own
			// `head.Content` text, so it changes with each message.
			return ((RichMediaAttachment) attachment).head.Content;
		} else if (attachment instanceof DiskFileAttachment) {
			return "[网盘文件]";
		} else if (attachment instanceof RegulationAttachment) {
			return "[制度推荐]";
		} else if (attachment instanceof NewsAttachment) {
			return "[餐饮观察]";
		} else if (attachment instanceof InspectionAttachment) {
			return "[巡检]";
		} else if (attachment instanceof WorklogAttachment) {
			return "[日志]";
		} else if (attachment instanceof WorklogCommentAttachment) {
			return "[日志评论]";
		} else if (attachment instanceof TrainEnrollAttachment) {
			return "[培训签到]";
		} else if (attachment instanceof ApprovalFileAttachment) {
			return "[审批文件]";
		} else if (attachment instanceof DailyReportFileAttachment) {
			return "[每日一报报表]";
		} else if (attachment instanceof ExamAttachment) {
			ExamAttachment examAttachment = (ExamAttachment) attachment;
			// The exam sub-type picks the label; the two analysis types share one label, and any
			// other type value falls through to the generic exam label.
			int type = examAttachment.getType();
			if (type == CustomAttachmentType.ExamAnalysisInfo) {
				return "[考试分析]";
			} else if (type == CustomAttachmentType.ExamAnalysisList) {
				return "[考试分析]";
			} else if (type == CustomAttachmentType.ExamResult) {
				return "[考试结果]";
			} else if (type == CustomAttachmentType.ExamReport) {
				return "[考核报告]";
			}
			return "[考试]";
		} else if (attachment instanceof InspectionReportAttachment) {
			return "[巡检报告]";
		} else if (attachment instanceof SignInReportCardAttachment) {
			return "[打卡报告]";
		} else if (attachment instanceof InspectionProFocAttachment) {
			return "[巡检问题聚焦]";
		} else if (attachment instanceof InspectionNewProFocAttachment) {
			InspectionNewProFocAttachment proFocAttachment = (InspectionNewProFocAttachment) attachment;
			String position = proFocAttachment.getPosition();
			String isMultiTenant = proFocAttachment.getIsMultiTenant();
			// `TextUtils.equals` is null-safe, so a null position or flag just fails each test.
			// Example: position "0" with `isMultiTenant` "1" gives the store-focus label, and "0"
			// with any other flag gives the inspection-focus label.
			if (TextUtils.equals("0", position)) {
				if (TextUtils.equals(isMultiTenant, "1")) {
					return "[门店聚焦]";
				} else {
					return "[巡检聚焦]";
				}
			} else if (TextUtils.equals("1", position)) {
				// Position "1" gives the personnel-focus label and "2" the failed-item label.
				return "[人员聚焦]";
			} else if (TextUtils.equals("2", position)) {
				return "[不合格项目聚焦]";
			} else if (TextUtils.equals("3", position)) {
				return "[区域聚焦]";
			} else if (TextUtils.equals("3", position)) {
				return "[品牌聚焦]";
			} else {
				// Any other position value, including null, gets the generic problem-focus label.
				return "[巡检问题聚焦]";
			}
		} else if (attachment instanceof InspectionRectifyAnalysisAttachment) {
			return "[巡检整改分析]";
		} else if (attachment instanceof InspectionTendencyAnalysisAttachment) {
			return "[巡检趋势分析]";
		} else if (attachment instanceof TrainingGrowthAttachment) {
			return "[阶梯内训营-成长轨迹]";
		} else if (attachment instanceof TrainingReportAttachment) {
			return "[阶梯内训营-成绩单]";
		}else if (attachment instanceof EveryDayReportAttachment) {
			return "[每日一报]";
		}
		else
			return null;
	}

	public static SessionCustomization getCustomization() {
		// Not created until the first chat is opened; later calls return the same object, so
		// changes made to it reach every chat that follows.
		if (mSessionCustomization == null) {
			mSessionCustomization = new SessionCustomization() {
				@Override
				public MsgAttachment createStickerAttachment(String category, String item) {
					// Stickers chosen in the chat panel become `StickerAttachment`, which
					// `initMainProcessProvider` maps to `MsgViewHolderSticker` and
					// `getCustomContent` labels as a sticker.
					return new StickerAttachment(category, item);
				}

				@Override
				public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
					// Only delegates to the superclass; no activity results are handled here.
					super.onActivityResult(activity, requestCode, resultCode, data);
				}
			};
			// Turns on the sticker panel, which is what makes `createStickerAttachment` above get
			// called.
			mSessionCustomization.withSticker = true;

			// Two extra input actions for the chat panel, a local file action and a disk file
			// action.
			ArrayList<BaseAction> actions = new ArrayList<>();
			actions.add(new FileAction());
			actions.add(new DiskFileAction());
			mSessionCustomization.actions = actions;
		}
		return mSessionCustomization;
	}

	public static NimUserInfo getLocalUserInfo(String account) {
		// Reads only the SDK's local user store and makes no network request; `getSearverUserInfo`
		// is the version that goes to the server.
		return NIMClient.getService(UserService.class).getUserInfo(account);
	}

	public static String getMsgByCode(int code) {
		// Turns an SDK result code into a Chinese message for the user; `startChat` uses it when
		// adding a friend fails.
		String msg;
		switch (code) {
		case 200:
			msg = "操作成功";
			break;
		case 201:
			msg = "客户端版本不对，需升级sdk";
			break;
		case 302:
			msg = "用户名或密码错误";
			break;
		case 403:
			msg = "非法操作或没有权限";
			break;
		case 404:
			msg = "对象不存在";
			break;
		case 405:
			msg = "参数长度过长";
			break;
		case 406:
			msg = "对象只读";
			break;
		case 414:
			msg = "参数错误";
			break;
		case 415:
			msg = "客户端网络问题";
			break;
		case 416:
			msg = "频率控制";
			break;
		case 422:
			msg = "账号被禁用";
			break;
		case 408:
			msg = "客户端请求超时";
			break;
		case 500:
			msg = "服务器内部错误";
			break;
		case 503:
			msg = "服务器繁忙";
			break;
		case 509:
			msg = "无效协议";
			break;
		case 801:
			msg = "群人数达到上限";
			break;
		case 802:
			msg = "没有权限";
			break;
		case 803:
			msg = "群不存在";
			break;
		case 804:
			msg = "用户不在群";
			break;
		case 805:
			msg = "群类型不匹配";
			break;
		case 806:
			msg = "创建群数量达到限制";
			break;
		case 807:
			msg = "群成员状态错误";
			break;
		case 808:
			// Codes 808 and 810 also map to positive outcomes here, not to errors.
			msg = "申请成功";
			break;
		case 809:
			msg = "已经在群内";
			break;
		case 810:
			msg = "邀请成功";
			break;
		case 998:
			msg = "解包错误";
			break;
		case 999:
			msg = "打包错误";
			break;
		default:
			// An unknown code is shown as its decimal text; for example, 123 gives "123".
			msg = code + "";
			break;
		}
		return msg;
	}

	public static StatusCode getOnlineStatus() {
		// Returns the client's current connection status straight from `NIMClient`, with no
		// caching.
		return NIMClient.getStatus();
	}

	public static void getSearverUserInfo(List<String> accountList, RequestCallback<List<NimUserInfo>> callback) {
		// Asks the server for the listed accounts; the callback receives the fetched `NimUserInfo`
		// list.
		NIMClient.getService(UserService.class).fetchUserInfo(accountList).setCallback(callback);
	}

	public static int getTotalUnreadCount() {
		// Sums unread counts across all sessions, which with the option set in `init` includes
		// revoked messages.
		return NIMClient.getService(MsgService.class).getTotalUnreadCount();
	}

	public static void init(Context context, LoginInfo loginInfo) {
		// Kept for `initMainProcessProvider`, which passes it to `StorageUtil` and the UIKit.
		mContext = context;
		SDKOptions options = new SDKOptions();
		// Turns on team read receipts; `sendMessage` marks team messages with `setMsgAck`, and
		// `onAckMsgClicked` shows the ack list, both of which depend on this.
		options.enableTeamMsgAck = true;
		// Revoked messages still count toward unread totals.
		options.shouldConsiderRevokedMessageUnreadCount = true;
		// The same directory is given to `StorageUtil.init` and `UIKitOptions.appCacheDir` later,
		// so SDK and UIKit files share one root.
		options.sdkStorageRootPath = StoragePaths.yunxinDir;
		options.preloadAttach = true;
		// The thumbnail size is half the screen width in pixels; for example, a 1080-pixel-wide
		// screen gives 540.
		options.thumbnailSize = mContext.getResources().getDisplayMetrics().widthPixels / 2;
		options.messageNotifierCustomization = new MessageNotifierCustomization() {
			@Override
			public String makeNotifyContent(String nick, IMMessage message) {
				// Only custom messages that carry an attachment get a label from
				// `getCustomContent`; all other messages, and the other hooks below, return null.
				if (message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() != null) {
					return getCustomContent(message.getAttachment());
				}
				return null;
			}

			@Override
			public String makeTicker(String nick, IMMessage message) {
				return null;
			}

			@Override
			public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
				return null;
			}

			@Override
			public String makeCategory(IMMessage message) {
				return null;
			}
		};
		options.userInfoProvider = new UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String account) {
				UserInfo user = null;
				// Looks in three places in turn: the app's `UserCache`, then UIKit's
				// `NimUserInfoCache`, then starts a remote fetch. An empty or null account skips
				// all three and returns null.
				if (!TextUtils.isEmpty(account)) {
					user = UserCache.getUserById(account);
					if (user == null) {
						user = NimUserInfoCache.getInstance().getUserInfo(account);
						if (user == null) {
							// The remote fetch is started with a null callback, so this call still
							// returns null; only a later lookup can find the fetched info in the
							// cache.
							NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
						}
					}

				}
				return user;
			}

			@Override
			public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, final String sessionId) {
				int iconRes = 0;
				// One-to-one sessions get the user avatar icon and team sessions the group icon.
				if (sessionType == SessionTypeEnum.P2P) {
					iconRes = R.drawable.ic_user_avatar_50;
				} else {
					if (sessionType == SessionTypeEnum.Team) {
						iconRes = R.drawable.ic_group_avatar;
					}
				}
				Drawable drawable = App.getInstance().getResources().getDrawable(iconRes);
				// A drawable can only be returned as a `Bitmap` when it is a `BitmapDrawable`; any
				// other drawable type gives null.
				if (drawable instanceof BitmapDrawable) {
					return ((BitmapDrawable) drawable).getBitmap();
				} else {
					return null;
				}
			}

			@Override
			public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
				// For one-to-one sessions the name from `UserCache` wins and the UIKit display
				// name is the fallback. Every other session type uses the sender's team display
				// name relative to the current user.
				if (sessionType == SessionTypeEnum.P2P) {
					String name = UserCache.getUserNameById(account);
					if (name == null) {
						return UserInfoHelper.getUserDisplayName(account);
					} else {
						return name;
					}
				}
				return TeamHelper.getDisplayNameWithoutMe(sessionId, account);
			}

		};
		// Starts the client with the options built above, so every option has to be set before
		// this line.
		NIMClient.init(mContext, loginInfo, options);
		// Routes the UIKit session list through the same `getCustomContent` labels that
		// notifications use, so both show identical previews.
		SessionContentProvider.setCustomContentProvider(new SessionContentProvider() {

			@Override
			public String getCustomContent(MsgAttachment attachment) {
				return NIMTool.getCustomContent(attachment);
			}
		});
	}

	public static void initMainProcessProvider() {
		// Registered first so that incoming custom messages are parsed into the attachment classes
		// that the view-holder registrations below and `getCustomContent` check for.
		NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());

		// Each registration ties an attachment class to the view holder that draws it in the
		// message list; a new custom attachment type needs a line here as well as a label in
		// `getCustomContent`.
		NimUIKit.registerMsgItemViewHolder(StickerAttachment.class, MsgViewHolderSticker.class);
		NimUIKit.registerMsgItemViewHolder(DiskFileAttachment.class, MsgViewHolderDiskFile.class);
		NimUIKit.registerMsgItemViewHolder(RegulationAttachment.class, MsgViewHolderRegulation.class);
		NimUIKit.registerMsgItemViewHolder(NewsAttachment.class, MsgViewHolderNews.class);
		// The SDK's own `FileAttachment` is also drawn with an app-specific holder,
		// `MsgViewHolderFile`.
		NimUIKit.registerMsgItemViewHolder(FileAttachment.class, MsgViewHolderFile.class);
		NimUIKit.registerMsgItemViewHolder(InspectionAttachment.class, MsgViewHolderInspection.class);
		NimUIKit.registerMsgItemViewHolder(ApprovalFileAttachment.class, MsgViewHolderApprovalFile.class);
		NimUIKit.registerMsgItemViewHolder(DailyReportFileAttachment.class, MsgViewHolderDailyReportFile.class);
		NimUIKit.registerMsgItemViewHolder(InspectionReportAttachment.class, MsgViewHolderInspectionReport.class);
		NimUIKit.registerMsgItemViewHolder(InspectionProFocAttachment.class, MsgViewHolderInspectionProFoc.class);
		NimUIKit.registerMsgItemViewHolder(InspectionNewProFocAttachment.class, MsgViewHolderInspectionNewProFoc.class);
		NimUIKit.registerMsgItemViewHolder(InspectionRectifyAnalysisAttachment.class,
				MsgViewHolderInspectionRectifyAnalysis.class);
		NimUIKit.registerMsgItemViewHolder(InspectionTendencyAnalysisAttachment.class,
				MsgViewHolderInspectionTendencyAnalysis.class);
		NimUIKit.registerMsgItemViewHolder(WorklogAttachment.class, MsgViewHolderWorklog.class);
		NimUIKit.registerMsgItemViewHolder(WorklogCommentAttachment.class, MsgViewHolderWorklogComment.class);
		NimUIKit.registerMsgItemViewHolder(SignInReportCardAttachment.class, MsgViewHolderSignInReportCard.class);
		NimUIKit.registerMsgItemViewHolder(TrainEnrollAttachment.class, MsgViewHolderTrainEnrollReportCard.class);
		NimUIKit.registerMsgItemViewHolder(ExamAttachment.class, MsgViewHolderExam.class);
		NimUIKit.registerMsgItemViewHolder(TrainingGrowthAttachment.class, MsgViewHolderTrainingGrowth.class);
		NimUIKit.registerMsgItemViewHolder(TrainingReportAttachment.class, MsgViewHolderTrainingReport.class);
		// Tip messages get their own holder, registered separately from the attachment mappings.
		NimUIKit.registerTipMsgViewHolder(MsgViewHolderTip.class);
		NimUIKit.registerMsgItemViewHolder(EveryDayReportAttachment.class, EveryDayReportAttachmentView.class);//[每日一报]

		// Returning false means no revoke notification is filtered out.
		NimUIKit.setMsgRevokeFilter(new MsgRevokeFilter() {

			@Override
			public boolean shouldIgnore(IMMessage message) {
				return false;
			}
		});
		MsgViewHolderText.setDataProvider(new MsgViewHolderText.DataProvider() {

			@Override
			public int getHeadRes(String type) {
				int res;
				// Maps a type string to an icon resource. Several types share one icon; for
				// example, "802" to "805" all give the daily-report icon and "1502" gives the
				// inspection icon. Any unlisted type, including null, gets `menu_unknow`.
				if (TextUtils.equals("101", type)) {
					res = R.drawable.menu_specified_order;
				} else if (TextUtils.equals("201", type)) {
					res = R.drawable.menu_notice;
				} else if (TextUtils.equals("301", type)) {
					res = R.drawable.menu_hornor;
				} else if (TextUtils.equals("401", type)) {
					res = R.drawable.menu_schedule;
				} else if (TextUtils.equals("501", type)) {
					res = R.drawable.menu_institution;
				} else if (TextUtils.equals("601", type)) {
					res = R.drawable.menu_employee_care;
				} else if (TextUtils.equals("701", type)) {
					res = R.drawable.menu_evaluation;
				} else if (TextUtils.equals("801", type)) {
					res = R.drawable.menu_reports_view;
				} else if (TextUtils.equals("802", type)) {
					res = R.drawable.menu_daily_report;
				} else if (TextUtils.equals("803", type)) {
					res = R.drawable.menu_daily_report;
				} else if (TextUtils.equals("804", type)) {
					res = R.drawable.menu_daily_report;
				} else if (TextUtils.equals("805", type)) {
					res = R.drawable.menu_daily_report;
				} else if (TextUtils.equals("901", type)) {
					res = R.drawable.menu_wallet;
				} else if (TextUtils.equals("1101", type)) {
					res = R.drawable.menu_user_info;
				} else if (TextUtils.equals("1201", type)) {
					res = R.drawable.menu_mail;
				} else if (TextUtils.equals("1301", type)) {
					res = R.drawable.menu_employee_care;
				} else if (TextUtils.equals("1401", type)) {
					res = R.drawable.menu_employee_care;
				} else if (TextUtils.equals("1501", type)) {
					res = R.drawable.menu_qsc_inspection;
				} else if (TextUtils.equals("1502", type)) {
					res = R.drawable.menu_qsc_inspection;
				} else if (TextUtils.equals("1503", type)) {
					res = R.drawable.menu_qsc_inspection;
				} else if (TextUtils.equals("1601", type)) {
					res = R.drawable.menu_new_member_verify;
				} else if (TextUtils.equals("1701", type)) {
					res = R.drawable.menu_approval;
				} else if (TextUtils.equals("1801", type)) {
					res = R.drawable.menu_instant;
				} else if (TextUtils.equals("1901", type)) {
					res = R.drawable.menu_qsc_inspection;
				} else if (TextUtils.equals("1902", type)) {
					res = R.drawable.menu_qsc_inspection;
				} else if (TextUtils.equals("2101", type)) {
					res = R.drawable.menu_qsc_inspection;
				} else if (TextUtils.equals("2102", type)) {
					res = R.drawable.menu_qsc_inspection;
				} else if (TextUtils.equals("2103", type)) {
					res = R.drawable.menu_qsc_inspection;
				} else if (TextUtils.equals("2001", type)) {
					res = R.drawable.menu_exam;
				} else if (TextUtils.equals("2002", type)) {
					res = R.drawable.menu_attendance;
				} else if (TextUtils.equals("2201", type)) {
					res = R.drawable.menu_attendance;
				} else if (TextUtils.equals("2202", type)) {
					res = R.drawable.menu_attendance;
				} else if (TextUtils.equals("2203", type)) {
					res = R.drawable.menu_attendance;
				} else if (TextUtils.equals("2204", type)) {
					res = R.drawable.menu_attendance;
				} else if (TextUtils.equals("3001", type)) {
					res = R.drawable.menu_email;
				} else if (TextUtils.equals("3101", type)) {
					res = R.drawable.menu_training;
				} else if (TextUtils.equals("3102", type)) {
					res = R.drawable.menu_training;
				} else if (TextUtils.equals("3103", type)) {
					res = R.drawable.menu_training;
				} else if (TextUtils.equals("3104", type)) {
					res = R.drawable.menu_training;
				} else if (TextUtils.equals("3201", type)) {
					res = R.drawable.menu_personnel_tracking;
				} else if (TextUtils.equals("3301", type)) {
					res = R.drawable.menu_store_info;
				} else if (TextUtils.equals("3401", type)) {
					res = R.drawable.menu_store_info;
				} else if (TextUtils.equals("3402", type)) {
					res = R.drawable.menu_store_info;
				} else if (TextUtils.equals("3403", type)) {
					res = R.drawable.menu_store_info;
				} else if (TextUtils.equals("3404", type)) {
					res = R.drawable.menu_store_info;
				} else if (TextUtils.equals("4001", type)) {
					res = R.drawable.menu_worklog;
				} else {
					res = R.drawable.menu_unknow;
				}
				return res;
			}
		});
		// Same lookup order as the SDK provider in `init`, with one more step: before the remote
		// fetch it checks the local user database under `UserCache.formatUuid(account)`.
		IUserInfoProvider userInfoProvider = new IUserInfoProvider<UserInfo>() {

			@Override
			public UserInfo getUserInfo(String account) {
				UserInfo user = null;
				if (!TextUtils.isEmpty(account)) {
					user = UserCache.getUserById(account);
					if (user == null) {
						user = NimUserInfoCache.getInstance().getUserInfo(account);
						if (user == null) {
							user = UserDBHelper.getInstance().getUser(UserCache.formatUuid(account));
							if (user == null) {
								// As in `init`, the fetch result is not waited for, so this call
								// returns null and a later lookup may find the user.
								NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
							}
						}
					}
				}
				return user;
			}

			@Override
			public List<UserInfo> getUserInfo(List<String> accounts) {
				return null;
			}

			@Override
			public void getUserInfoAsync(String account, SimpleCallback<UserInfo> callback) {

			}

			@Override
			public void getUserInfoAsync(List<String> accounts, SimpleCallback<List<UserInfo>> callback) {

			}
		};
		// Backs the UIKit contact queries with `FriendDataCache`; `getAlias` returns an empty
		// string, not null, for accounts that are not friends.
		ContactProvider contactProvider = new ContactProvider() {

			@Override
			public List<String> getUserInfoOfMyFriends() {
				return FriendDataCache.getInstance().getMyFriendAccounts();
			}

			@Override
			public int getMyFriendsCount() {
				return FriendDataCache.getInstance().getMyFriendCounts();
			}

			@Override
			public String getAlias(String account) {
				Friend friend = FriendDataCache.getInstance().getFriendByAccount(account);
				if (friend != null) {
					return friend.getAlias();
				}
				return "";
			}

			@Override
			public boolean isMyFriend(String account) {
				return FriendDataCache.getInstance().isMyFriend(account);
			}
		};

		// Storage is set up with the same directory as the SDK root before the UIKit is started on
		// the next lines.
		StorageUtil.init(mContext, StoragePaths.yunxinDir);
		UIKitOptions options = new UIKitOptions();
		// Turns off the UIKit's own @ feature; this class reads @ markers from the messages'
		// remote extension in `isAtUser` and stores them per session itself.
		options.aitEnable = false;
		options.appCacheDir = StoragePaths.yunxinDir;
		NimUIKit.init(mContext, options, userInfoProvider, contactProvider);
		LocationProvider locationProvider = new LocationProvider() {
			@Override
			public void requestLocation(Context context, Callback callback) {

			}

			// Starts an implicit intent whose action is the app package name plus a fixed suffix.
			// The extra keys, including "adress" as spelled here, have to match what the receiving
			// activity reads.
			@Override
			public void openMap(Context context, double longitude, double latitude, String address) {
				Intent intent = new Intent();
				intent.setAction(context.getPackageName() + ".action.LocationDisplayActivity");
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				intent.putExtra("adress", address);
				context.startActivity(intent);
			}
		};
		NimUIKit.setLocationProvider(locationProvider);

		SessionEventListener sessionListener = new SessionEventListener() {

			// The sender account is converted with `UserCache.formatUuid` before the profile
			// screen opens, the same form used for the database lookup above.
			@Override
			public void onAvatarClicked(Context context, IMMessage message) {
				// 点击头像打开发送者的个人资料
				UserProfileLauncher.openUserInfo(context, UserCache.formatUuid(message.getFromAccount()));
			}

			@Override
			public void onAvatarLongClicked(Context context, IMMessage message) {
			}

			// Puts the whole `IMMessage` in the intent so `TeamMessageAckActivity` can show its
			// read-receipt details; this only applies to team messages sent with acks on.
			@Override
			public void onAckMsgClicked(Context context, IMMessage message) {
				Intent intent = new Intent(context, TeamMessageAckActivity.class);
				intent.putExtra("message", message);
				context.startActivity(intent);
			}
		};
		NimUIKit.setSessionListener(sessionListener);
	}

	/**
	 * 对应{@link NIMTool#setAtMe(String, int)}
	 * 
	 * @param sessionId
	 * @return 对应0,1,2,3
	 */
	public static int isAtMe(String sessionId) {
		// Returns 0 when nothing was stored for the session; otherwise it returns the value
		// written by `setAtMe`, following the 0 to 3 scheme of `isAtUser`.
		return BaseApplication.getInstance().getInt3(true, "at_status-" + sessionId, 0);
	}

	public static int isAtUser(IMMessage message, String userId) {
		// Only team text messages that have a remote extension are checked; every other message
		// returns 0 without looking further.
		if (message.getSessionType() == SessionTypeEnum.Team && message.getMsgType() == MsgTypeEnum.text && message.getRemoteExtension() != null) {
			// At的标识为此消息的外部扩展的accounts包含此用户id
			return isAtUser(message.getRemoteExtension(), userId);
		}
		return 0;
	}

	/**
	 * 用户是否被@
	 * 
	 * @param remoteExtension
	 * @param userId
	 * @return 0-不带at,1-被at,2-at所有人,3-兼具1+2
	 */
	public static int isAtUser(Map<String, Object> remoteExtension, String userId) {
		// The "accounts" value is cast to `String` and searched with `contains`, so matching is by
		// substring. Example: a value containing both "abc" and "all", with `userId` "abc", gives
		// 3; with `userId` "xyz" it gives 2.
		if (remoteExtension != null && remoteExtension.containsKey("accounts")) {
			String atlist = (String) remoteExtension.get("accounts");
			boolean atUser = atlist.contains(userId);
			boolean atAll = atlist.contains("all");
			if (atUser && atAll) {
				return 3;
			} else if (atUser) {
				return 1;
			} else if (atAll) {
				return 2;
			}
		}
		return 0;
	}

	public static boolean isFriend(String account) {
		// Answers from the SDK's local friend data without a network request; `startChat` uses it
		// to decide whether it must add a friend first.
		return NIMClient.getService(FriendService.class).isMyFriend(account);
	}

	public static boolean isInBlackList(String account) {
		// Local check against the blacklist kept by the friend service.
		return NIMClient.getService(FriendService.class).isInBlackList(account);
	}

	public static boolean isNeedMessageNotify(String account) {
		// Tells whether message notifications are on for this account; `setMessageNotify` changes
		// the setting.
		return NIMClient.getService(FriendService.class).isNeedMessageNotify(account);
	}

	public static void login(String account, String token, RequestCallback<LoginInfo> callback) {
		// Builds login credentials from the account and token; success or failure arrives only
		// through the callback.
		LoginInfo info = new LoginInfo(account, token);
		NIMClient.getService(AuthService.class).login(info).setCallback(callback);
	}

	public static void logout() {
		// Ends the SDK session; no callback is offered.
		NIMClient.getService(AuthService.class).logout();
	}

	public static void muteTeam(String teamId, boolean mute, RequestCallback<Void> callback) {
		// true maps to `Mute` and false to `All`, so unmuting turns notification back on for every
		// team message.
		NIMClient.getService(TeamService.class).muteTeam(teamId, mute ? TeamMessageNotifyTypeEnum.Mute : TeamMessageNotifyTypeEnum.All).setCallback(callback);
	}

	public static void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
		// Like every `observe*` method below, `register` true adds the observer and false removes
		// it, so callers must pass the same instance again to remove it.
		NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(observer, register);
	}

	public static void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(observer, register);
	}

	public static void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
		NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(observer, register);
	}

	public static void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(observer, register);
	}

	public static void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(observer, register);
	}

	public static void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
		// The observer receives batches of incoming messages as a list, not one message at a time.
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, register);
	}

	public static void observeReceiveSystemMsg(Observer<SystemMessage> observerOnlineStatus, boolean register) {
		// Watches incoming system messages, such as the team invites and applications that
		// `acceptInvite`, `passApply` and related methods handle.
		NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(observerOnlineStatus, register);
	}

	public static void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
		NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, register);
	}

	public static void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
		NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(observer, register);
	}

	public static void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
		NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(observer, register);
	}

	public static void observeTeamRemove(Observer<Team> observer, boolean register) {
		NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(observer, register);
	}

	public static void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
		// Team updates arrive as a list of changed teams, while team removal in
		// `observeTeamRemove` delivers one `Team`.
		NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(observer, register);
	}

	public static void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
		// Registered on the system message observer, so the counts it delivers come from system
		// messages, not chat messages.
		NIMClient.getService(SystemMessageObserver.class).observeUnreadCountChange(observer, register);
	}

	public static void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
		NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(observer, register);
	}

	public static void openLocalCache(String account) {
		// Opens the SDK's local data for an account through the auth service.
		NIMClient.getService(AuthService.class).openLocalCache(account);
	}

	public static void passApply(SystemMessage message, RequestCallback<Void> callback) {
		// Approves a join application, taking the team id and applicant from the system message's
		// target id and sender account.
		NIMClient.getService(TeamService.class).passApply(message.getTargetId(), message.getFromAccount()).setCallback(callback);
	}

	public static void pullMessageHistoryEx(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, boolean persist,
			RequestCallback<List<IMMessage>> callback) {
		// Pulls history from the server, going back from the anchor toward `toTime` in the given
		// direction; `persist` decides whether the pulled messages are also stored locally.
		NIMClient.getService(MsgService.class).pullMessageHistoryEx(anchor, toTime, limit, direction, persist).setCallback(callback);
	}

	public static void queryMemberList(String teamId, SimpleCallback<List<TeamMember>> callback) {
		// Goes through UIKit's `TeamDataCache` rather than `TeamService`, so results come through
		// a `SimpleCallback` and use that cache.
		TeamDataCache.getInstance().fetchTeamMemberList(teamId, callback);
	}

	public static void queryMessageListEx(IMMessage anchor, int limit, QueryDirectionEnum direction, boolean persist, RequestCallback<List<IMMessage>> callback) {
		// This method takes `limit` before `direction`, but the SDK call takes `direction` first;
		// the arguments are reordered here.
		NIMClient.getService(MsgService.class).queryMessageListEx(anchor, direction, limit, persist).setCallback(callback);
	}

	public static void queryRecentContacts(RequestCallbackWrapper<List<RecentContact>> callback) {
		NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(callback);

	}

	public static void queryTeam(String teamId, RequestCallback<Team> callback) {
		NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(callback);
	}

	public static List<Team> queryTeamList() {
		// The blocking variant: it runs synchronously and holds the calling thread until the team
		// list is read.
		return NIMClient.getService(TeamService.class).queryTeamListBlock();
	}

	public static void queryTeamList(RequestCallbackWrapper<List<Team>> callback) {
		// Asynchronous version of the team list query; results come through the callback.
		NIMClient.getService(TeamService.class).queryTeamList().setCallback(callback);
	}

	public static void queryTeamListById(List<String> idList, RequestCallback<List<Team>> callback) {
		// Looks up several teams by id in one request; the callback receives the teams found.
		NIMClient.getService(TeamService.class).queryTeamListById(idList).setCallback(callback);
	}

	public static void queryTeamListByType(TeamTypeEnum type, RequestCallback<List<Team>> callback) {
		// Queries teams of one type only; results come through the callback.
		NIMClient.getService(TeamService.class).queryTeamListByType(type).setCallback(callback);
	}

	public static void quitTeam(String teamId, RequestCallback<Void> callback) {
		// Leaves the team; the outcome arrives only through the callback.
		NIMClient.getService(TeamService.class).quitTeam(teamId).setCallback(callback);
	}

	public static void rejectApply(SystemMessage message, String reason, RequestCallback<Void> callback) {
		// Rejects a join application taken from the system message, with the given reason.
		NIMClient.getService(TeamService.class).rejectApply(message.getTargetId(), message.getFromAccount(), reason).setCallback(callback);
	}

	public static void removeFromBlackList(String account, RequestCallback<Void> callback) {
		NIMClient.getService(FriendService.class).removeFromBlackList(account).setCallback(callback);
	}

	public static void removeManagers(String teamId, List<String> accounts, RequestCallback<List<TeamMember>> callback) {
		// Demotes managers; the callback receives the members whose role changed.
		NIMClient.getService(TeamService.class).removeManagers(teamId, accounts).setCallback(callback);
	}

	public static void removeMember(String teamId, String account, RequestCallback<Void> callback) {
		// Removes one member from the team.
		NIMClient.getService(TeamService.class).removeMember(teamId, account).setCallback(callback);
	}

	public static void saveMessageToLocal(IMMessage message, boolean notifyToUI) {
		// Inserts a message into local storage without sending it; `notifyToUI` controls whether
		// observers are told about it.
		NIMClient.getService(MsgService.class).saveMessageToLocal(message, notifyToUI);
	}

	public static void searchMessageHistory(String words, List<String> sessions, IMMessage anchor, int limit,
			RequestCallbackWrapper<List<IMMessage>> callback) {
		// Searches message text in the given sessions, paging with the anchor and limit.
		NIMClient.getService(MsgService.class).searchMessageHistory(words, sessions, anchor, limit).setCallback(callback);
	}

	public static void sendAudioMessage(String account, SessionTypeEnum sessionType, File file, long duration) {
		// Builds the message with the SDK builder and sends it through `sendMessage`, so team
		// audio gets read receipts like every other send helper.
		IMMessage message = MessageBuilder.createAudioMessage(account, sessionType, file, duration);
		sendMessage(message);
	}

	public static void sendDiskFileMessage(String account, SessionTypeEnum sessionType, String data, String extension, String name, String url, long size) {
		// The attachment constructor takes `name` before `extension`, the reverse of this method's
		// parameters. For example, passing extension "pdf" and name "a" builds
		// `DiskFileAttachment(data, "a", "pdf", url, size)`.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "网盘文件消息", new DiskFileAttachment(data, name, extension, url, size));
		sendMessage(message);
	}

	public static void sendEveryDayReportAttachmentMessage(String account, SessionTypeEnum sessionType, EveryDayReportAttachment attach) {
		// The string argument is the message's plain-text content; the attachment carries the data
		// that `EveryDayReportAttachmentView` draws.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "每日一报", attach);
		sendMessage(message);
	}

	public static void sendExamMessage(String account, SessionTypeEnum sessionType, ExamAttachment attachment) {
		// Sends a prebuilt exam attachment; its `getType` value later decides the label in
		// `getCustomContent`.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "考试消息", attachment);
		sendMessage(message);
	}

	public static void sendImageMessage(String account, SessionTypeEnum sessionType, File file, String displayName) {
		IMMessage message = MessageBuilder.createImageMessage(account, sessionType, file, displayName);
		sendMessage(message);
	}

	public static void sendInspectionMessage(String account, SessionTypeEnum sessionType, String md5, String name, String suffix, String url, String inspectionId, String groupId, int planType, String planItemId) {
		// Every inspection field goes straight into a new `InspectionAttachment`, which
		// `MsgViewHolderInspection` displays.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "巡检消息",
				new InspectionAttachment(md5, name, suffix, url, inspectionId, groupId, planType, planItemId));
		sendMessage(message);
	}

	public static void sendInspectionNewProFocMessage(String account, SessionTypeEnum sessionType, InspectionNewProFocAttachment attach) {
		// The new and old problem-focus helpers send the same content text; only the attachment
		// class, and so its view holder and label, differs.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "问题聚焦", attach);
		sendMessage(message);
	}

	public static void sendInspectionProFocMessage(String account, SessionTypeEnum sessionType, InspectionProFocAttachment attach) {
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "问题聚焦", attach);
		sendMessage(message);
	}

	public static void sendInspectionRectifyAnalysisMessage(String account, SessionTypeEnum sessionType, InspectionRectifyAnalysisAttachment attach) {
		// Sends a prebuilt rectification-analysis attachment through `sendMessage`.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "整改分析", attach);
		sendMessage(message);
	}

	public static void sendInspectionReportMessage(String account, SessionTypeEnum sessionType, InspectionReportAttachment attachment) {
		// Sends a prebuilt inspection-report attachment through `sendMessage`.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "巡检报告", attachment);
		sendMessage(message);
	}

	public static void sendInspectionTendencyAnalysisMessage(String account, SessionTypeEnum sessionType, InspectionTendencyAnalysisAttachment attach) {
		// Sends a prebuilt trend-analysis attachment through `sendMessage`.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "趋势分析", attach);
		sendMessage(message);
	}

	public static void sendLocationMessage(String account, SessionTypeEnum sessionType, double latitude, double longitude, String address) {
		// The SDK builder takes latitude before longitude, matching this method's parameters.
		IMMessage message = MessageBuilder.createLocationMessage(account, sessionType, latitude, longitude, address);
		sendMessage(message);
	}

	public static void sendMessage(IMMessage message) {
		// Team messages are marked for read receipts, which depends on `enableTeamMsgAck` being
		// set in `init`; one-to-one messages are sent unmarked.
		if (message.getSessionType() == SessionTypeEnum.Team) {
			message.setMsgAck();
		}
		// Every send helper in this class ends up at this single call.
		NIMClient.getService(MsgService.class).sendMessage(message, true);
	}

	public static void sendMorningMessage(String account, SessionTypeEnum sessionType, DuduMorning news) {
		// Reuses `NewsAttachment`, passing the literal 2 as its type argument where
		// `sendNewsMessage` passes `news.ContentType`.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "嘟嘟晨语消息",
				new NewsAttachment(news.Id, news.NewTitle, 2, news.ShareIconImage));
		sendMessage(message);
	}

	public static void sendNewsMessage(String account, SessionTypeEnum sessionType, DuduNews news) {
		// Copies the news id, title, content type and share icon into the attachment.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "嘟嘟餐饮观察推荐消息",
				new NewsAttachment(news.Id, news.Title, news.ContentType, news.ShareIconImage));
		sendMessage(message);
	}

	public static void sendRegulationMessage(String account, SessionTypeEnum sessionType, Regulation regulation) {
		// Only the id, title and profile are copied, and the title is stored in the attachment's
		// `FileName` field.
		RegulationAttachment attachment = new RegulationAttachment();
		attachment.Id = regulation.Id;
		attachment.FileName = regulation.Title;
		attachment.Profile = regulation.Profile;
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "制度推荐消息", attachment);
		sendMessage(message);
	}

	public static void sendTextMessage(String account, SessionTypeEnum sessionType, String body) {
		// Plain text message; a team text message can carry @ markers in its remote extension,
		// which `isAtUser` reads.
		IMMessage message = MessageBuilder.createTextMessage(account, sessionType, body);
		sendMessage(message);
	}

	public static void sendTrainEnrollMessage(String account, SessionTypeEnum sessionType, String rid, String title, String content) {
		// The `rid`, title and content are passed to `TrainEnrollAttachment` in the same order.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "培训报告", new TrainEnrollAttachment(rid, title, content));
		sendMessage(message);
	}

	public static void sendTrainingGrowthMessage(String account, SessionTypeEnum sessionType, String type, String typeDesc) {
		// Builds the growth attachment from the type and its description.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "成长轨迹", new TrainingGrowthAttachment(type, typeDesc));
		sendMessage(message);
	}

	public static void sendTrainingReportMessage(String account, SessionTypeEnum sessionType, String quizid, String quizname, String score) {
		// The attachment constructor takes `score` first, then `quizid` and `quizname`, unlike
		// this method's parameter order.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "成绩单", new TrainingReportAttachment(score, quizid, quizname));
		sendMessage(message);
	}

	public static void sendVideoMessage(String account, SessionTypeEnum sessionType, File file, long duration, int width, int height, String displayName) {
		// Builds the video message with duration, width, height and display name before sending.
		IMMessage message = MessageBuilder.createVideoMessage(account, sessionType, file, duration, width, height, displayName);
		sendMessage(message);
	}

	public static void sendWorkLogCommentMessage(String account, SessionTypeEnum sessionType, WorklogComment comment) {
		// Wraps the whole `WorklogComment` in its attachment.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "日志评论", new WorklogCommentAttachment(comment));
		sendMessage(message);
	}

	public static void sendWorkLogMessage(String account, SessionTypeEnum sessionType, Worklog worklog) {
		// Wraps the whole `Worklog` in its attachment.
		IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, "日志消息", new WorklogAttachment(worklog));
		sendMessage(message);
	}

	/**
	 * 对应{@link NIMTool#isAtMe(String)}
	 * 
	 * @param sessionId
	 * @param atStatus
	 *            0,1,2,3
	 */
	public static void setAtMe(String sessionId, int atStatus) {
		// Writes under the same key that `isAtMe` reads and `clearAtMe` removes.
		BaseApplication.getInstance().putInt(true, "at_status-" + sessionId, atStatus);
	}

	public static void setChattingAccount(String account, SessionTypeEnum sessionType) {
		// Tells the SDK which session is currently being viewed.
		NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);
	}

	public static void setChattingAccountAll() {
		// Passes the literal "all" with `SessionTypeEnum.None`.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}

	public static void setChattingAccountNone() {
		// Passes the SDK's none constant with `SessionTypeEnum.None`.
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}

	public static void setMessageNotify(String account, boolean enable, RequestCallback<Void> callback) {
		// Turns notifications on or off for one account; `isNeedMessageNotify` reads the setting
		// back.
		NIMClient.getService(FriendService.class).setMessageNotify(account, enable).setCallback(callback);
	}

	public static void startChat(final BaseActivity activity, final String account) {
		// Starts a chat with no prefilled text.
		startChat(activity, account, null);
	}

	/**
	 * Checks in order: an empty account or the user's own login code shows a toast and stops. A
	 * friend opens the chat at once. Anyone else is first added as a friend directly, with a
	 * progress dialog shown, and the chat opens only on success. The intent is built in two places
	 * here, so changes to it have to be made in both.
	 */
	public static void startChat(final BaseActivity activity, final String account, final String messageText) {
		LogManager.debug("NIM\u3000startChat " + account);
		if (TextUtils.isEmpty(account)) {
			ToastUtil.show("无法与对方聊天");
		} else if (account.equals(App.getInstance().getLoginInfo().Code)) {
			ToastUtil.show("不能与自己聊天");
		} else if (isFriend(account)) {
			Intent intent = AppIntents.createActionIntent("P2PMessageActivity");
			intent.putExtra("account", account);
			// `CLEAR_TOP` clears activities above an existing instance of the chat screen instead
			// of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("customization", NIMTool.getCustomization());
			if (messageText != null) {
				intent.putExtra("messageText", messageText);
			}
			// Opens the chat through the hosting activity's `jumpToActivity`.
			activity.jumpToActivity(intent);
		} else {
			// The dialog must be closed on every callback path; each of the three branches below
			// calls `closeMyDialog` first.
			activity.showMyDialog();
			addFriend(account, new RequestCallback<Void>() {

				@Override
				public void onSuccess(Void param) {
					// Closes the dialog, then builds the same intent as the friend branch above.
					activity.closeMyDialog();
					LogManager.debug("addFriend onSuccess");
					Intent intent = AppIntents.createActionIntent("P2PMessageActivity");
					intent.putExtra("account", account);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("customization", NIMTool.getCustomization());
					if (messageText != null) {
						intent.putExtra("messageText", messageText);
					}
					activity.jumpToActivity(intent);
				}

				@Override
				public void onFailed(int code) {
					activity.closeMyDialog();
					LogManager.debug("addFriend onFailed " + code);
					// The failure code is turned into readable text through `getMsgByCode`.
					ToastUtil.show("不能与对方聊天：" + getMsgByCode(code));
				}

				@Override
				public void onException(Throwable exception) {
					activity.closeMyDialog();
					LogManager.debug("addFriend onException " + exception.getMessage());
					// Exceptions show their message text directly.
					ToastUtil.show("不能与对方聊天：" + exception.getMessage());
				}
			});
		}

	}

	public static void startTeamChat(final BaseActivity activity, final String account) {
		// Starts a team chat with no prefilled text.
		startTeamChat(activity, account, null);
	}

	public static void startTeamChat(final BaseActivity activity, final String account, final String messageText) {
		// Unlike `startChat`, there are no empty-account or membership checks and no `CLEAR_TOP`
		// flag; the team id is passed under the "account" key.
		Intent intent = AppIntents.createActionIntent("TeamMessageActivity");
		intent.putExtra("account", account);
		intent.putExtra("customization", NIMTool.getCustomization());
		if (messageText != null) {
			intent.putExtra("messageText", messageText);
		}
		activity.jumpToActivity(intent);
	}

	public static void toggleNotification(boolean enable) {
		// Turns the SDK's status-bar notifications on or off globally.
		NIMClient.toggleNotification(enable);
	}

	public static void transferTeam(String teamId, String account, boolean isLeave, RequestCallback<List<TeamMember>> callback) {
		// Hands ownership to the account; `isLeave` true also removes the current user from the
		// team.
		NIMClient.getService(TeamService.class).transferTeam(teamId, account, isLeave).setCallback(callback);
	}

	public static void updateMyTeamNick(String teamId, String name, RequestCallback<Void> callback) {
		// Sets the current user's nickname within one team.
		NIMClient.getService(TeamService.class).updateMyTeamNick(teamId, name).setCallback(callback);
	}

	public static void updateRecent(RecentContact recent) {
		// Writes back a changed recent-contact entry to the SDK.
		NIMClient.getService(MsgService.class).updateRecent(recent);
	}

	public static void updateStatusBarNotificationConfig() {
		// Uses the configuration held by the `App` instance; the overload below takes one from the
		// caller.
		NIMClient.updateStatusBarNotificationConfig(App.getInstance().getStatusBarConfig());
	}

	public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
		// Applies the given status-bar notification configuration directly.
		NIMClient.updateStatusBarNotificationConfig(config);
	}

	public static void updateTeam(String teamId, TeamFieldEnum field, Serializable value, RequestCallback<Void> callback) {

		// Changes one team field per call; several fields need several calls.
		NIMClient.getService(TeamService.class).updateTeam(teamId, field, value).setCallback(callback);
	}

	public static void updateUserInfo(Map<UserInfoFieldEnum, Object> fields, RequestCallbackWrapper<Void> callback) {
		// Updates several of the user's own profile fields in one request.
		NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(callback);
	}

	public static void uploadFile(File filePath, String url, RequestCallbackWrapper<String> callback) {
		// Uploads through the SDK's NOS service, passing the second argument on unchanged; the
		// callback receives the result string.
		NIMClient.getService(NosService.class).upload(filePath, url).setCallback(callback);
	}
}
