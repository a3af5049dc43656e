/*
 * Hosts a chat session screen: it places the subclass's MessageFragment, adds long-press message
 * menus, and handles forwarding, file download, WeChat sharing and saving files to the cloud disk.
 * The session account arrives in the launch intent as "account" and keys the draft cache, the
 * notification id, the CoreService chatting flag and the send-message broadcast filter. Forwarding
 * happens in two steps: a menu choice or multi-select stores the messages in fields and opens
 * ShareToContactsActivity, and onActivityResult later sends them to the chosen recipients. The
 * head bar's left and second-left buttons are swapped to enter and leave multi-select mode.
 */
package com.tormerex.cloud.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.cache.RecentContactCache;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DownloadInfo;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.bean.ShareType;
import com.tormerex.cloud.config.StoragePaths;
import com.tormerex.cloud.net.DownloadManager;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.im.attachment.InspectionAttachment;
import com.tormerex.cloud.im.attachment.WorklogAttachment;
import com.tormerex.cloud.im.attachment.WorklogCommentAttachment;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.NotificationHelper;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.WeChatShare;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.core.toast.ToastUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the layout and the fragment; the fragment's container id must exist in that
 * layout, because switchContent replaces into it.
 */
public abstract class BaseMessageActivity extends BaseActivity implements TextWatcher, MessageListPanelEx.OnMsgListListener {
	/**
	 * Account of the open session, read once from the launch intent and compared by equals in
	 * several places, so the intent must carry it.
	 */
	protected String mSessionId;
	/**
	 * Latest trimmed input text, saved as a draft for this session when the screen is left.
	 */
	private String mInput;

	private MessageFragment mMessageFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		getHeadBar().setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The second-left "cancel" button leaves multi-select mode and restores the normal back
		// button, the reverse of what the MORE menu does.
		getHeadBar().setLeft2Text("取消");
		getHeadBar().setLeft2Listener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMessageFragment.setCheckMode(false);
				getHeadBar().setLeft2Visible(false);
				getHeadBar().setLeftVisible(true);
			}
		});

		mSessionId = getIntent().getStringExtra("account");
		LogManager.debug("mSessionId = " + mSessionId);
		// The fragment must be in place before the listeners below are attached to it.
		mMessageFragment = (MessageFragment) switchContent(fragment(), false);
		mMessageFragment.setMsgMenuListener(this);
		mMessageFragment.setCheckRecordListener(new InputPanel.OnCheckRecordListener() {

			@Override
			public boolean onCheckRecord() {
				// The boolean result is handed back to the input panel; when permission is granted
				// later, the user is only asked to start recording again.
				return requestPermission(100, Permissions.audioPermissions, "录音需要使用录音权限，请授予录音权限", new PermissionHandler() {

					@Override
					protected void onRequestDenied(List<String> permissions, int requestCode) {
						ToastUtil.show("没有授予录音权限 无法发送语音消息");
					}

					@Override
					protected void onRequestSuccess(int requestCode) {
						super.onRequestSuccess(requestCode);
						ToastUtil.show("已获取录音权限 请重新开始录音");
					}
				});
			}
		});

		mMessageFragment.addTextListener(this);

		// An explicit "messageText" extra takes priority; otherwise the draft saved by
		// onBackPressed for this session is restored.
		String stringExtra = getIntent().getStringExtra("messageText");
		if(TextUtils.isEmpty(stringExtra)) {
			mMessageFragment.setDefaultText(RecentContactCache.getRecentName(mSessionId));
		}else {
			mMessageFragment.setDefaultText(stringExtra);
		}
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(broadcastReceiver, new IntentFilter("com.tormerex.dudu.action.sendMessage"), Context.RECEIVER_NOT_EXPORTED);
	}

	protected abstract int getContentViewId();

	/**
	 * Subclasses return true to hide forwarding and multi-select in the long-press menu.
	 */
	protected boolean isSystemSession() {
		return false;
	}
	
	protected abstract MessageFragment fragment();

	/**
	 * Replaces whatever is in the fragment's container; the fragment is returned even when commit
	 * throws, so the caller always gets it back.
	 */
	protected TFragment switchContent(TFragment fragment, boolean addBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(fragment.getContainerId(), fragment);

		if (addBackStack) {
			transaction.addToBackStack((String) null);
		}
		try {
			transaction.commit();
		} catch (Exception e) {
		}
		return fragment;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 is the result of the single-message FORWARD_MSG contact picker.
		if (100 == requestCode) {
			if (RESULT_OK == resultCode) {
				List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");

				// Each recipient gets its own forward copy of mClickMessage; team copies ask for
				// read receipts.
				for (ShareRecent recent : recents) {
					IMMessage forwardMessage = MessageBuilder.createForwardMessage(mClickMessage, recent.account, recent.sessionType);
					if (forwardMessage != null) {
						if (forwardMessage.getSessionType() == SessionTypeEnum.Team) {
							forwardMessage.setMsgAck();
						}
						NIMClient.getService(MsgService.class).sendMessage(forwardMessage, true);
						ToastUtil.show("消息已转发");
						// A copy sent to this same session is added to the visible list as well.
						if (mSessionId.equals(recent.account)) {
							mMessageFragment.addSendedMessage(forwardMessage);
						}
					} else {
						ToastUtil.show("该消息不支持转发");
						// If the message cannot be forwarded, the loop stops at the first
						// recipient.
						return;
					}
				}
			}
		} else if (101 == requestCode) {
			if (RESULT_OK == resultCode) {
				List<ShareRecent> recents = (List<ShareRecent>) data.getSerializableExtra("recents");
				int count = 0;
				for (ShareRecent recent : recents) {
					// count is reset for each recipient, so the toast below uses the tally of the
					// last recipient in the list.
					count = 0;
					for (IMMessage message : mCheckMessages) {
						IMMessage forwardMessage = MessageBuilder.createForwardMessage(message, recent.account, recent.sessionType);
						if (forwardMessage != null) {
							count++;
							if (forwardMessage.getSessionType() == SessionTypeEnum.Team) {
								forwardMessage.setMsgAck();
							}
							NIMClient.getService(MsgService.class).sendMessage(forwardMessage, true);
							if (mSessionId.equals(recent.account)) {
								mMessageFragment.addSendedMessage(forwardMessage);
							}
						}
					}
				}
				// Example: 3 checked messages of which 2 can be forwarded give count 2, and the
				// toast becomes "消息已转发,其中1条不支持转发".
				String toast = "消息已转发";
				if (count == 0) {
					toast = "消息不支持转发";
					ToastUtil.show(toast);
				} else if (count == mCheckMessages.size()) {
					ToastUtil.show(toast);
				} else {
					toast += ",其中" + (mCheckMessages.size() - count) + "条不支持转发";
					ToastUtil.show(toast);
				}
				// After a multi-forward the screen always leaves check mode.
				mMessageFragment.setCheckMode(false);
				getHeadBar().setLeft2Visible(false);
				getHeadBar().setLeftVisible(true);
			}
		} else {
			// Any other request code belongs to the fragment, for example its own pickers.
			if (mMessageFragment != null) {
				mMessageFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment may consume back, for example to close a panel; only otherwise is the draft
		// saved and the activity closed.
		if (mMessageFragment == null || !mMessageFragment.onBackPressed()) {
			RecentContactCache.putRecentName(mSessionId, mInput);
			super.onBackPressed();
		}
	}

	@Override
	public boolean onHeadLongClick(IMMessage data) {
		// In team chats, long-pressing an incoming sender's avatar inserts an @mention of that
		// sender; the event is consumed in every case.
		if (data.getSessionType() == SessionTypeEnum.Team && data.getDirect() == MsgDirectionEnum.In) {
			mMessageFragment.addAccount(data.getFromAccount(), "@" + UserInfoHelper.getUserDisplayName(data.getFromAccount()) + NimUIKit.getAtBlank(mContext));
		}
		return true;
	}

	/**
	 * Message from the last long-press, read later by FORWARD_MSG's activity result.
	 */
	private IMMessage mClickMessage;
	/**
	 * Messages chosen in multi-select, kept until the 101 result arrives.
	 */
	private List<IMMessage> mCheckMessages = new ArrayList<IMMessage>();

	/**
	 * Each entry's text is both the dialog label and the key used to map a tapped label back to
	 * the entry.
	 */
	public enum MsgMenu {
		FORWARD_MSG("转发消息"), RESEND_MSG("重新发送"), COPY_TEXT("复制文本"), DELETE_MSG("删除消息"), VOICE_STRING("语音转文字"), SPEAKE_MODE("切换成扬声器播放"), EARPHONE_MODE("切换成听筒播放"), COLLECT_FILE("收藏到我的网盘"), REVOKE_MSG("撤回消息"), DOWNLOAD_FILE("下载文件"), SHARA_WX("转发到微信"), MORE("多选");

		String text;

		MsgMenu(String text) {
			this.text = text;
		}

		/**
		 * Linear search by label; returns null for unknown text, which onMenuClick ignores.
		 */
		public static MsgMenu valueFrom(String text) {
			for (MsgMenu value : MsgMenu.values()) {
				if (value.text.equals(text)) {
					return value;
				}
			}
			return null;
		}
	}

	@Override
	public void onMsgLongClick(final MessageListPanelEx messageListPanel, final IMMessage message) {
		LogManager.debug("-------------" + JsonUtils.toJson(message));
		mClickMessage = message;
		List<String> nameList = new ArrayList<String>();
		// Menu entries are added in display order; only failed messages can be resent.
		if (message.getStatus() == MsgStatusEnum.fail) {
			nameList.add(MsgMenu.RESEND_MSG.text);
		}
		// Text messages carrying a "type" remote extension get no copy entry.
		if (message.getMsgType() == MsgTypeEnum.text) {
			Map<String, Object> remoteExtension = message.getRemoteExtension();
			if (remoteExtension == null || !remoteExtension.containsKey("type")) {
				nameList.add(MsgMenu.COPY_TEXT.text);
			}
		}
		nameList.add(MsgMenu.DELETE_MSG.text);
		// Forwarding is offered for the listed plain types and for custom messages other than
		// inspection and worklog attachments.
		if (!isSystemSession() && (message.getMsgType() == MsgTypeEnum.text || message.getMsgType() == MsgTypeEnum.audio
				|| (message.getMsgType() == MsgTypeEnum.custom && !(message.getAttachment() instanceof InspectionAttachment) && !(message.getAttachment() instanceof WorklogAttachment) && !(message.getAttachment() instanceof WorklogCommentAttachment))

				|| message.getMsgType() == MsgTypeEnum.image || message.getMsgType() == MsgTypeEnum.location || message.getMsgType() == MsgTypeEnum.file || message.getMsgType() == MsgTypeEnum.video)) {
			nameList.add(MsgMenu.FORWARD_MSG.text);
		}

		if (message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() instanceof DiskFileAttachment) {
			DiskFileAttachment attachment = (DiskFileAttachment) message.getAttachment();
			// WeChat sharing is offered only for file names FileFormat recognises.
			if (FileFormat.supportFormat(attachment.getFileName())) {
				nameList.add(MsgMenu.SHARA_WX.text);
			}

			// The download entry depends on the download record for this URL and the safe local
			// target; a null target hides the entry.
			DownloadInfo downloadInfo = DownloadManager.getInstance(mContext).findByUrl(attachment.getUrl());
			File localFile = downloadTarget(attachment.getFileName());
			// Offer a download when there is no record, a finished download whose file is missing or incomplete, or a failed one
			if (localFile != null && (downloadInfo == null || (downloadInfo.getState() == HttpHandler.State.SUCCESS ? !localFile.exists() || localFile.length() != downloadInfo.getFileLength() : downloadInfo.getState() == HttpHandler.State.FAILURE))) {
				nameList.add(MsgMenu.DOWNLOAD_FILE.text);
			}
		}

		if (message.getMsgType() == MsgTypeEnum.audio) {
			// The entry offers the opposite of the current playback mode.
			nameList.add((UserPreferences.isEarPhoneModeEnable() ? MsgMenu.SPEAKE_MODE.text : MsgMenu.EARPHONE_MODE.text));
		}
		if ((message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() != null && message.getAttachment() instanceof DiskFileAttachment) && message.getDirect() == MsgDirectionEnum.In) {
			nameList.add(MsgMenu.COLLECT_FILE.text);
		}

		// Revoke is offered only for outgoing messages that sent successfully and that the revoke
		// filter does not exclude.
		if (message.getDirect() == MsgDirectionEnum.Out && message.getStatus() == MsgStatusEnum.success && !NimUIKitImpl.getMsgRevokeFilter().shouldIgnore(message)) {
			nameList.add(MsgMenu.REVOKE_MSG.text);
		}
		// Playing audio is stopped before the menu is shown.
		MessageAudioControl.getInstance(mContext).stopAudio();
		if (!isSystemSession()) {
			nameList.add(MsgMenu.MORE.text);
		}
		if (nameList.size() > 0) {
			final String[] nameArr = new String[nameList.size()];
			nameList.toArray(nameArr);

			new AlertDialog.Builder(mContext).setItems(nameArr, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The tapped label is matched against each entry's text; actions the list
					// panel handles go there directly, and everything else goes through
					// onMenuClick.
					String selectName = nameArr[which];
					if (selectName.equals(MsgMenu.SPEAKE_MODE.text) || selectName.equals(MsgMenu.EARPHONE_MODE.text)) {
						ToastUtil.show(selectName);
						messageListPanel.setEarPhoneMode(!UserPreferences.isEarPhoneModeEnable(), true);
					} else if (selectName.equals(MsgMenu.RESEND_MSG.text)) {
						messageListPanel.onResendMessageItem(message);
					} else if (selectName.equals(MsgMenu.COPY_TEXT.text)) {
						messageListPanel.onCopyMessageItem(message);
					} else if (selectName.equals(MsgMenu.DELETE_MSG.text)) {
						messageListPanel.deleteItem(message, true);
					} else if (selectName.equals(MsgMenu.VOICE_STRING.text)) {
						messageListPanel.onVoiceToText(message);
					} else if (selectName.equals(MsgMenu.REVOKE_MSG.text)) {
						messageListPanel.onRevokeMessageItem(message);
					} else {
						onMenuClick(message, MsgMenu.valueFrom(selectName));
					}
				}

			}).show();
		}
	}

	/**
	 * Handles menu actions that need this activity; a null menu does nothing.
	 */
	public void onMenuClick(IMMessage message, MsgMenu menu) {
		if (menu != null) {
			// Enters multi-select; the selection comes back through onMsgForward.
			if (menu == MsgMenu.MORE) {
				getHeadBar().setLeftVisible(false);
				getHeadBar().setLeft2Visible(true);
				mMessageFragment.setCheckMode(true);
			} else if (menu == MsgMenu.DOWNLOAD_FILE) {
				requestPermission(100, Permissions.storagePermissions, "下载文件需要使用SD卡读写权限，请授予SD卡读写权限", new SimplePermissionHandler() {

					@Override
					protected void onRequestDenied(List<String> permissions, int requestCode) {
						ToastUtil.show("没有授予SD卡读写权限 部分功能无法正常使用");
					}

					@Override
					protected void onRequestSuccess(int requestCode) {
						super.onRequestSuccess(requestCode);

						// The attachment is cast without a check because DOWNLOAD_FILE is only
						// offered for DiskFileAttachment messages.
						final DiskFileAttachment attachment = (DiskFileAttachment) message.getAttachment();
						File target = downloadTarget(attachment.getFileName());
						if (target == null) {
							ToastUtil.show("下载失败");
							return;
						}
						// Any existing file at the target is removed so that the download starts
						// fresh.
						target.delete();
						try {
							DownloadManager.getInstance(mContext).addDownload(attachment.getUrl(), attachment.getFileName(), target.getPath(), true, false, new RequestCallBack<File>() {

								@Override
								public void onFailure(HttpException e, String msg) {
									e.printStackTrace();
									LogManager.debug(msg);
									ToastUtil.show("下载失败");
								}

								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
									ToastUtil.show(attachment.getFileName() + "已下载到 " + StoragePaths.downloadDir + " 目录");
									// Asks the media scanner to index the downloaded file so it
									// shows up in other apps.
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + responseInfo.result.getPath())));
								}
							}, "oss", true);
						} catch (DbException e) {
							e.printStackTrace();
							ToastUtil.show("下载失败");
						}
					}
				});

			} else if (menu == MsgMenu.SHARA_WX) {
				DiskFileAttachment attachment = (DiskFileAttachment) message.getAttachment();
				FileFormat fileFormat = FileFormat.getFileFormat(attachment.getFileName());
				String url = attachment.getUrl();
				// Images are shared with a thumbnail bitmap when the thumbnail URL is already in
				// the image loader's disk cache; otherwise the thumbnail URL itself is passed.
				if (fileFormat.supportOpenByImage()) {
					File imageFile = DiskCacheUtils.findInCache(url + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100", ImageLoader.getInstance().getDiskCache());
					if (imageFile != null && imageFile.exists()) {
						WeChatShare.getInstance(mContext).share(ShareType.WX_SESSION, attachment.getFileName(), "来自星河云聊的图片分享", BitmapFactory.decodeFile(imageFile.getAbsolutePath()), url);
					} else {
						WeChatShare.getInstance(mContext).shareWithUrl(ShareType.WX_SESSION, attachment.getFileName(), "来自星河云聊的图片分享", url + "?x-oss-process=image/resize,limit_0,m_fill,w_200,h_200/quality,q_100", url);
					}
				} else {
					// Other files are shared as a link that wraps the file URL, with an icon
					// chosen from the file name.
					String outlink = "https://www.share-portal.example/redirect.html?url=" + url;
					WeChatShare.getInstance(mContext).shareWithUrl(ShareType.WX_SESSION, attachment.getFileName(), "来自星河云聊的文件分享", FileIcons.getIcon(attachment.getFileName()), outlink);
				}
			} else if (menu == MsgMenu.FORWARD_MSG) {
				// Uses request code 100, whose result onActivityResult sends to every chosen
				// recipient.
				ShareToContactsActivity.share(mContext, 100, ShareConfig.build("转发给"));

			} else if (menu == MsgMenu.COLLECT_FILE) {
				LogManager.debug("MsgMenu.COLLECT_FILE");
				if (message != null) {
					String errorTip = null;
					if (message.getAttachment() instanceof DiskFileAttachment) {
						// Starts from the session's shared parameters and adds the file id and a
						// fixed target folder name.
						RequestParams params = new RequestParams(App.sessionParams);
						DiskFileAttachment attachment = (DiskFileAttachment) message.getAttachment();
						if (attachment != null && !TextUtils.isEmpty(attachment.getId())) {
							params.put("fileId", attachment.getId());
							params.put("folderName", "聊天中的文件");
							HttpUtil.request(BaseMessageActivity.this, "mCloudDisk/AddFileAttention", params, new HttpResultHandler() {

								@Override
								public void onSuccess(String returnData) {
									ToastUtil.show("" + returnData);
								}
							});
							// The request's outcome is reported by the handler, so the error toast
							// below is skipped.
							return;
						} else {
							errorTip = "该文件链接地址不存在";
						}
					} else {
						errorTip = "该文件不支持收藏到网盘";
					}
					// Reached only when collection cannot start, showing the matching reason.
					ToastUtil.show(errorTip);
				}
			}
		}

	}

	/**
	 * Resolves a download path inside the download directory, or returns null when the canonical
	 * path leaves it or cannot be resolved; for example a name like "../a.txt" resolves outside
	 * and gives null.
	 */
	private static File downloadTarget(String fileName) {
		File file = new File(StoragePaths.downloadDirWithSlash + fileName);
		try {
			// The trailing separator keeps a sibling directory that only shares the prefix from
			// passing the startsWith check.
			String dir = new File(StoragePaths.downloadDirWithSlash).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dir) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears this session's notification, whose id is the account's hashCode.
		NotificationHelper.cancel(mSessionId.hashCode());
		// Marks this session as the one on screen while resumed; onPause clears it.
		CoreService.chattingAccount = mSessionId;
		App.getInstance().dispatchMessage(2, null);
		CoreService.startShortcut(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CoreService.chattingAccount = null;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		LogManager.debug("afterTextChanged---------------  " + s.toString());
		// Tracks the trimmed text on every change so onBackPressed can save it as a draft.
		mInput = s.toString().trim();

	}

	@Override
	public void onMsgForward(List<IMMessage> messages) {
		// Replaces the previous selection, then opens the picker with request code 101.
		mCheckMessages.clear();
		mCheckMessages.addAll(messages);
		ShareToContactsActivity.share(mContext, 101, ShareConfig.build("转发给"));
	}

	// 发送消息
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles only send-message broadcasts addressed to this session's account.
			if (intent.getAction().equals("com.tormerex.dudu.action.sendMessage") && mSessionId.equals(intent.getStringExtra("account"))) {
				IMMessage sendedMessage = (IMMessage) intent.getSerializableExtra("sendMessage");
				IMMessage delMessage = (IMMessage) intent.getSerializableExtra("deleteMessage");
				// An optional message to remove is deleted first, then the sent message is
				// appended.
				if (delMessage != null) {
					mMessageFragment.getMessageListPanel().deleteItem(delMessage, true);
				}
				mMessageFragment.addSendedMessage(sendedMessage);
			}
		}
	};

	/**
	 * Ignored until the fragment exists.
	 */
	public void showInputPanel(boolean show) {
		if (mMessageFragment != null) {
			mMessageFragment.showInputPanel(show);
		}
	}
}
