/*
 * Shows and edits the chat settings for the account passed in the "account" extra: name and
 * avatar, blacklist and message-reminder switches, history search, clearing history and a
 * complaint entry. initViews wires the click handlers once from onCreate, while onResume re-reads
 * the profile and switch states each time the screen comes back to the front. Switch changes go
 * through one shared listener that sends a request and, on failure, restores the switch through
 * setCheckedSilently so that no second request fires. The switches are bound only when the peer is
 * not the logged-in user.
 */
package com.tormerex.cloud.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class P2PSettingActivity extends BaseActivity {
	private UserHeadView mHeadView;
	private TextView mNameView;
	private SwitchCompat mBlackSwitch;
	private SwitchCompat mNoticeSwitch;
	private View mHistoryMessageLayout;
	private View mClearMessageLayout;
	private View mComplaintLayout;
	
	/**
	 * Peer account id read from the launching intent; every action on this screen targets it.
	 */
	private String mAccount;
	
	public static void start(BaseActivity activity, String account) {
		Intent intent = new Intent(activity, P2PSettingActivity.class);
		intent.putExtra("account", account);
		activity.jumpToActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_p2p_setting_layout);
		getHeadBar().setTitleText("聊天设置");
		
		mAccount = getIntent().getStringExtra("account");
		initViews();
	}
	
	private void initViews() {
		mHeadView = (UserHeadView) findViewById(R.id.headView);
		mNameView = (TextView) findViewById(R.id.nameView);
		View blackLayout = findViewById(R.id.blackLayout);
		View noticeLayout = findViewById(R.id.noticeLayout);
		((TextView) blackLayout.findViewById(R.id.titleView)).setText("黑名单");
		((TextView) noticeLayout.findViewById(R.id.titleView)).setText("消息提醒");
		mBlackSwitch = (SwitchCompat) blackLayout.findViewById(R.id.switchView);
		mNoticeSwitch = (SwitchCompat) noticeLayout.findViewById(R.id.switchView);
		// For the listed accounts, matched ignoring case, the blacklist and reminder rows are
		// hidden entirely.
		if ("kedududu".equalsIgnoreCase(mAccount) || "kedududuSys3".equalsIgnoreCase(mAccount)
				|| "kedududuSys4".equalsIgnoreCase(mAccount)) {
			blackLayout.setVisibility(View.GONE);
			noticeLayout.setVisibility(View.GONE);
		}
		mHistoryMessageLayout = findViewById(R.id.historyLayout);
		((TextView) mHistoryMessageLayout.findViewById(R.id.titleView)).setText("查找聊天记录");
		mHistoryMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageHistoryActivity.start(mContext, mAccount, SessionTypeEnum.P2P);
			}
		});
		mClearMessageLayout = findViewById(R.id.clearLayout);
		((TextView) mClearMessageLayout.findViewById(R.id.titleView)).setText("清空消息");
		mClearMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is cleared unless the user confirms; the negative button only dismisses
				// the dialog.
				DialogBuilderFactory.createBuilder(P2PSettingActivity.this).setMessage("确定要清空历史消息？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored history is cleared first, then the message list panel is told so
						// that an open chat view for this account drops its messages too.
						NIMTool.clearChattingHistory(mAccount, SessionTypeEnum.P2P);
						MessageListPanelHelper.getInstance().notifyClearMessages(mAccount);
						ToastUtil.show("历史消息已清空");
					}
				}).show();
			}
		});
		mComplaintLayout = findViewById(R.id.complaintLayout);
		((TextView) mComplaintLayout.findViewById(R.id.titleView)).setText("投诉举报");
		mComplaintLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The complaint screen receives the peer id, its current display name and the
				// fixed type value 1.
				Intent intent = new Intent(mContext, ChatComplaintActivity.class);
				intent.putExtra("id", mAccount);
				intent.putExtra("name", UserInfoHelper.getUserDisplayName(mAccount));
				intent.putExtra("type", 1);
				jumpToActivity(intent);
			}
		});
		mHeadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserProfileLauncher.openUserInfo(P2PSettingActivity.this, UserCache.formatUuid(mAccount));
			}
		});
	}
	
	/**
	 * Runs on every resume, so the name and avatar refresh whenever the user returns, for example
	 * from the profile page opened by the avatar.
	 */
	private void updateUserInfo() {
		String displayName = UserInfoHelper.getUserDisplayName(mAccount);
		mNameView.setText(displayName);
		mHeadView.showIMUser(mAccount);
		
		// 如果展示的是account
		if (TextUtils.equals(displayName, mAccount)) {
			// 从服务器获取用户名称
			NimUserInfoCache.getInstance().getUserInfoFromRemote(mAccount, new RequestCallbackWrapper<NimUserInfo>() {
				
				// Runs whatever the result code is: the helper is simply read again, so a filled
				// cache shows the fetched name and a failed fetch leaves the id on screen.
				@Override
				public void onResult(int code, NimUserInfo result, Throwable exception) {
					mNameView.setText(UserInfoHelper.getUserDisplayName(mAccount));
					mHeadView.showIMUser(mAccount);
				}
			});
		}
	}
	
	private void updateToggleView() {
		// Skipped when the peer is the logged-in user's own Code, leaving both switches without a
		// listener. Otherwise the stored states are applied before the listener is attached, so
		// setting them here never sends a request.
		if (!App.getInstance().getLoginInfo().Code.equals(mAccount)) {
			boolean addedToBlackList = NIMTool.isInBlackList(mAccount);
			boolean messageNotify = NIMTool.isNeedMessageNotify(mAccount);
			mBlackSwitch.setChecked(addedToBlackList);
			mNoticeSwitch.setChecked(messageNotify);
			mBlackSwitch.setOnCheckedChangeListener(onChangedListener);
			mNoticeSwitch.setOnCheckedChangeListener(onChangedListener);
		}
	}
	
	/**
	 * Detaches the shared listener around setChecked, so rolling a switch back after a failed
	 * request does not start a new request for the reverted value.
	 */
	private void setCheckedSilently(SwitchCompat switchView, boolean checked) {
		switchView.setOnCheckedChangeListener(null);
		switchView.setChecked(checked);
		switchView.setOnCheckedChangeListener(onChangedListener);
	}
	
	private CompoundButton.OnCheckedChangeListener onChangedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			// With no network, no request is sent and the toast tells the user to check their
			// connection.
			if (!NetworkUtil.isNetAvailable(P2PSettingActivity.this)) {
				ToastUtil.show("网络连接失败，请检查你的网络设置");
				if (buttonView == mBlackSwitch) {
					mBlackSwitch.setChecked(!isChecked);
				} else if (buttonView == mNoticeSwitch) {
					mNoticeSwitch.setChecked(!isChecked);
				}
				return;
			}
			if (buttonView == mBlackSwitch) {
				// Checked adds the peer to the blacklist and unchecked removes it; on an exception
				// or a failure code, the switch is put back to !isChecked, its state before the
				// tap.
				if (isChecked) {
					NIMTool.addToBlackList(mAccount, new RequestCallback<Void>() {
						@Override
						public void onException(Throwable exception) {
							setCheckedSilently(mBlackSwitch, !isChecked);
							ToastUtil.show("加入黑名单失败：" + exception.getMessage());
						}
						
						@Override
						public void onFailed(int code) {
							// A timeout code gets the network message; any other code is turned
							// into text by NIMTool.getMsgByCode.
							if (code == ResponseCode.RES_ETIMEOUT) {
								ToastUtil.show("网络连接失败，请检查你的网络设置");
							} else {
								ToastUtil.show("加入黑名单失败：" + NIMTool.getMsgByCode(code));
							}
							setCheckedSilently(mBlackSwitch, !isChecked);
						}
						
						@Override
						public void onSuccess(Void param) {
							ToastUtil.show("加入黑名单成功");
						}
					});
				} else {
					NIMTool.removeFromBlackList(mAccount, new RequestCallback<Void>() {
						@Override
						public void onException(Throwable exception) {
							setCheckedSilently(mBlackSwitch, !isChecked);
							ToastUtil.show("移除黑名单失败：" + exception.getMessage());
						}
						
						@Override
						public void onFailed(int code) {
							if (code == ResponseCode.RES_ETIMEOUT) {
								ToastUtil.show("网络连接失败，请检查你的网络设置");
							} else {
								ToastUtil.show("移除黑名单失败：" + NIMTool.getMsgByCode(code));
							}
							setCheckedSilently(mBlackSwitch, !isChecked);
						}
						
						@Override
						public void onSuccess(Void param) {
							ToastUtil.show("移除黑名单成功");
						}
					});
				}
			} else if (buttonView == mNoticeSwitch) {
				// isChecked is passed as the wanted reminder state, and the success toast says
				// whether reminders were turned on or off.
				NIMTool.setMessageNotify(mAccount, isChecked, new RequestCallback<Void>() {
					@Override
					public void onException(Throwable exception) {
						setCheckedSilently(mNoticeSwitch, !isChecked);
						ToastUtil.show("关闭消息提醒失败：" + exception.getMessage());
					}
					
					@Override
					public void onFailed(int code) {
						if (code == ResponseCode.RES_ETIMEOUT) {
							ToastUtil.show("网络连接失败，请检查你的网络设置");
						} else {
							ToastUtil.show("关闭消息提醒失败：" + NIMTool.getMsgByCode(code));
						}
						setCheckedSilently(mNoticeSwitch, !isChecked);
					}
					
					@Override
					public void onSuccess(Void param) {
						ToastUtil.show(isChecked ? "开启消息提醒成功" : "关闭消息提醒成功");
					}
				});
			}
		}
	};
	
	@Override
	protected void onResume() {
		// Both refreshes run on every resume, so the name and the switch states are read again
		// each time the screen returns to the front.
		super.onResume();
		updateUserInfo();
		updateToggleView();
	}
}
