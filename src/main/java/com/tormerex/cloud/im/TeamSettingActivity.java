/*
 * Shows and edits the settings of one chat team whose id arrives in the launching intent. onCreate
 * binds the views, then loads the team from TeamDataCache or the server, and only after that
 * requests the member list, because building the grid reads mTeam and mCreator. Member answers
 * pass through addMember into the lists mMembers, mManagers, mMemberAccounts and
 * mAllMemberAccounts, and updateDataSource turns them into the grid items shared with mAdapter.
 * The flags isSelfAdmin and isSelfManager come from those answers and decide which actions each
 * control allows. Edits are sent as NIMTool requests, results of child screens come back through
 * onActivityResult under request codes 100 to 102, and later server changes arrive through the
 * observers registered in onCreate and removed in onDestroy.
 */
package com.tormerex.cloud.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ImageScaleShowActivity;
import com.tormerex.cloud.activity.MediaProvideActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.ImageLocation;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.UserProfileLauncher;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter.AddMemberCallback;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter.Mode;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter.RemoveMemberCallback;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter.TeamMemberItem;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter.TeamMemberItemTag;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolder.TeamMemberHolderEventListener;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is also the grid adapter's delegate, its add and remove callbacks and its holder
 * event listener, so taps on member tiles come back into the methods below.
 */
public class TeamSettingActivity extends BaseActivity implements OnCheckedChangeListener, AddMemberCallback, RemoveMemberCallback, TeamMemberHolderEventListener, TAdapterDelegate {
	
	/**
	 * Intent extra key used by start to write the team id and by initViews to read it.
	 */
	private static final String REQUEST_TEAM_ID = "teamId";

	private GroupHeadView mTeamHeadImage;
	private TextView mCreatorText;
	
	private View mTeamMemberLayout;
	private TextView mMemberCountText;
	
	private View mHistoryMessageLayout;
	private View mClearMessageLayout;
	private View mComplaintLayout;
	
	private Button mExitView;
	
    private View mTeamNameLayout;
    private TextView mTeamNameText;
    
    private View mNotificationLayout;
    private SwitchCompat mNotificationSwitch;
    
    private GridView mGridView;
    
    private String mTeamId;
    private Team mTeam;
    private boolean isSelfAdmin = false;//是否群主，群主具有解散群权限等
	private boolean isSelfManager = false;//是否群管理员，管理员具有踢人等权限
	private UserInfoObserver mUserInfoObserver; //个人信息变化观察者
	
    
    /**
     * Accounts of managers among the listed members; it drives the admin tag, isSelfManager and
     * the owner's menu choice of promoting or demoting.
     */
    private ArrayList<String> mManagers;
    /**
     * Accounts of the members shown in the grid, kept in step with mMembers; its size is the
     * member count on screen.
     */
    private ArrayList<String> mMemberAccounts;
    /**
     * Every account addMember has seen, including members not in the team or left out of the grid;
     * it is the picker's exclusion list and the base of the 500 limit.
     */
    private ArrayList<String> mAllMemberAccounts;
    /**
     * Team creator's account; it is taken from the team first and then replaced by the account of
     * any member of type Owner.
     */
    private String mCreator;
    /**
     * Visible members, sorted owner first, then managers, then the rest.
     */
    private List<TeamMember> mMembers;
    
    /**
     * Grid items rebuilt from mMembers by updateDataSource; the adapter holds this same list, so
     * clearing it and notifying the adapter redraws the grid.
     */
    private List<TeamMemberItem> mDataSource;
    private TeamMemberAdapter mAdapter;
    
    /**
     * Passes the team id as an extra and opens the screen through the caller's jumpToActivity.
     */
    public static void start(BaseActivity activity, String teamId) {
        Intent intent = new Intent(activity, TeamSettingActivity.class);
        intent.putExtra(REQUEST_TEAM_ID, teamId);
        activity.jumpToActivity(intent);
    }
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_setting_layout);
		
		// Views and lists must exist before loading, because the load callbacks write into them.
		initViews();
		loadTeamInfo();
		// Passing true registers all observers; onDestroy passes false with the same instances to
		// remove them.
		registerObservers(true);
	}
    
    private void initViews() {
    	mTeamId = getIntent().getStringExtra(REQUEST_TEAM_ID);
    	
		this.mExitView = (Button) findViewById(R.id.exitView);
		this.mExitView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Owner gets the dismiss flow, everyone else the quit flow; isSelfAdmin is
			    // refreshed by updateTeamInfo and addMember.
			    if (isSelfAdmin) {
			    	dismissTeam();
			    } else {
			    	quitTeam();
			    }
				
			}
		});
		
		this.mTeamHeadImage = (GroupHeadView)findViewById(R.id.headView);
		this.mTeamHeadImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only advanced teams react; owners and managers get the take-photo, album or view
				// menu, other members go straight to viewing the icon.
				if (mTeam != null && mTeam.getType() == TeamTypeEnum.Advanced){
					if (isSelfAdmin || isSelfManager) {
						showSingleChoice(new String[]{"拍照","相册","查看"});
						
					} else {
						if (TextUtils.isEmpty(mTeam.getIcon()))
							ToastUtil.show("该群组未上传头像");
						else {
							Intent intent = new Intent(mContext, ImageScaleShowActivity.class);

							ArrayList<String> list = new ArrayList<String>();
							list.add(mTeam.getIcon());
							// An icon starting with "http" is passed as a URL list, otherwise as a
							// local path list; the ImageLocation of the current view goes along
							// with it.
							intent.putExtra(mTeam.getIcon().startsWith("http") ? "imageUrls" : "imagePaths", list);
							intent.putExtra("imageLocation", new ImageLocation(mTeamHeadImage.getImageView()));
							jumpToActivity(intent);
						}
					}
				}
			}
		});
		
		this.mTeamNameText = (TextView) findViewById(R.id.nameView);
		this.mCreatorText = (TextView) findViewById(R.id.creatorView);
		
		
		this.mTeamMemberLayout = findViewById(R.id.memeberLayout);
		((TextView)this.mTeamMemberLayout.findViewById(R.id.titleView)).setText("群成员");
		this.mMemberCountText = (TextView)this.mTeamMemberLayout.findViewById(R.id.detailView);

		this.mGridView = (GridView) findViewById(R.id.gridView);
		
		
		// Member count row and grid stay hidden until requestMembers gets a non-empty list.
		this.mTeamMemberLayout.setVisibility(View.GONE);
		this.mGridView.setVisibility(View.GONE);
		
		
		
		this.mHistoryMessageLayout = findViewById(R.id.historyLayout);
		((TextView)this.mHistoryMessageLayout.findViewById(R.id.titleView)).setText("查找聊天记录");
		this.mHistoryMessageLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageHistoryActivity.start(mContext, mTeamId, SessionTypeEnum.Team);
			}
		});
		
		this.mClearMessageLayout = findViewById(R.id.clearLayout);
		((TextView)this.mClearMessageLayout.findViewById(R.id.titleView)).setText("清空消息");
		this.mClearMessageLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogBuilderFactory.createBuilder(TeamSettingActivity.this)
				.setMessage("确定要清空历史消息？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Local history is cleared first, then open message panels for this team
						// are told to empty their lists.
						NIMTool.clearChattingHistory(mTeamId, SessionTypeEnum.Team);
						MessageListPanelHelper.getInstance().notifyClearMessages(mTeamId);
						ToastUtil.show("历史消息已清空");
					}
				}).show();
			}
		});
		
		this.mComplaintLayout = findViewById(R.id.complaintLayout);
		((TextView)this.mComplaintLayout.findViewById(R.id.titleView)).setText("投诉举报");
		this.mComplaintLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens while the team is still unknown, since its name is needed.
				if (mTeam == null) return;
				Intent intent = new Intent(mContext, ChatComplaintActivity.class);
				intent.putExtra("id", mTeamId);
				intent.putExtra("name", mTeam.getName());
				intent.putExtra("type", 2);
				jumpToActivity(intent);
			}
		});
		
		this.mTeamNameLayout = findViewById(R.id.nameLayout);
		((TextView)this.mTeamNameLayout.findViewById(R.id.titleView)).setText("群名称");
		this.mTeamNameLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rename is offered only to owner or manager; the edited text returns through
				// onActivityResult under request code 100.
				if (hasPermission()) {
					TextEditActivity.start(TeamSettingActivity.this, "修改群名称", mTeam.getName(), 1, 15, true, 100);
				}
			}
		});
		
		
		this.mNotificationLayout = findViewById(R.id.noticeLayout);
		((TextView)this.mNotificationLayout.findViewById(R.id.titleView)).setText("群消息提醒");
		this.mNotificationSwitch = (SwitchCompat)this.mNotificationLayout.findViewById(R.id.switchView);
		
		
		mManagers = new ArrayList<>();
		mMembers = new ArrayList<>();
		mMemberAccounts = new ArrayList<>();
		mAllMemberAccounts = new ArrayList<>();
		mDataSource = new ArrayList<>();
		// The activity is passed in all three callback roles, so the adapter reports additions,
		// removals and layout questions back here.
		mAdapter = new TeamMemberAdapter(this, mDataSource, this, this, this);
		mAdapter.setEventListener(this);
		// While the adapter is in DELETE mode, any finger lift on the grid returns it to NORMAL
		// and consumes the event; in other modes it returns false, so normal handling goes on.
		mGridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && mAdapter.getMode() == Mode.DELETE) {
					mAdapter.setMode(Mode.NORMAL);
					mAdapter.notifyDataSetChanged();
					return true;
				}
				return false;
			}
		});
		// The second argument is 16 dp turned into pixels with the screen density, so a density of
		// 2.0 gives 32.
		mGridView.setLayout(5, (int)(App.getInstance().getScreenDensity() * 16.0F), 0, 0);
		mGridView.setAdapter(mAdapter);
    }
    
    /**
     * True for owner or manager; otherwise shows a no-permission toast and returns false, so
     * callers only need the check.
     */
    private boolean hasPermission() {
    	if (!isSelfAdmin && !isSelfManager) {
    		ToastUtil.show("没有权限");
    		return false;
    	}
    	return true;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled child screens are ignored; for RESULT_OK the code reads extras from data
		// without a null check.
		if (resultCode != RESULT_OK) return;
		
		switch (requestCode) {
		case 100:
			String resultText = data.getStringExtra("resultText");
			// Only sends the rename; the new name reaches the screen when teamDataObserver
			// delivers the updated team.
			NIMTool.updateTeam(mTeamId, TeamFieldEnum.Name, resultText, new RequestCallback<Void>() {

				@Override
				public void onException(Throwable exception) {
					ToastUtil.show("修改群名称失败：" + exception.getMessage());
				}

				@Override
				public void onFailed(int code) {
					ToastUtil.show("修改群名称失败：" + NIMTool.getMsgByCode(code));
				}

				@Override
				public void onSuccess(Void param) {
					ToastUtil.show("群名称已修改");
				}
			});
			
			break;
		case 101:
			// Ids from the picker are normalized; a null or empty selection sends no request.
			ArrayList<String> uuids = UserCache.normalizeIds(data.getStringArrayListExtra("selectIds"));
			if (uuids != null && !uuids.isEmpty()) {
				LogManager.debug("NIM addMember " + uuids.get(0));
				addMembersToTeam(uuids);
			}
			break;
		case 102:
			// The cropped image is uploaded first and the returned link then becomes the team
			// icon; the progress dialog is closed on each of the four outcomes.
			String path = data.getStringExtra("path");
			File file = new File(path);
			showMyDialog();
			NIMTool.uploadFile(file, "image/jpeg", new RequestCallbackWrapper<String>() {

				@Override
				public void onResult(int code, String result, Throwable exception) {
					// Success needs both a success code and a non-empty link; otherwise the icon
					// is left as it was.
					if (code == ResponseCode.RES_SUCCESS && !TextUtils.isEmpty(result)) {
						NIMTool.updateTeam(mTeamId, TeamFieldEnum.ICON, result, new RequestCallback<Void>() {
							@Override
							public void onException(Throwable exception) {
								ToastUtil.show("修改群组头像失败：" + exception.getMessage());
								closeMyDialog();
							}

							@Override
							public void onFailed(int code) {
								ToastUtil.show("修改群组头像失败：" + NIMTool.getMsgByCode(code));
								closeMyDialog();
							}

							@Override
							public void onSuccess(Void param) {
								ToastUtil.show("群组头像已修改");
								closeMyDialog();
							}
						});
					} else {
						ToastUtil.show("修改群组头像失败：" + NIMTool.getMsgByCode(code));
						closeMyDialog();
					}
				}
			});
			break;
		}
	}
    
    private void registerObservers(boolean register) {
		// One flag covers the team, member and user-info observers, so registering and removing
		// stay paired.
		NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataObserver, register);
		NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberObserver, register);
		registerUserInfoChangedObserver(register); //注册个人信息变化监听
	}
    
    //设置个人信息变化观察者
    private void registerUserInfoChangedObserver(boolean register) {
		if (register) {
			// Created once and reused, so unregistering removes the same instance that was
			// registered.
			if (mUserInfoObserver == null){
				mUserInfoObserver = new UserInfoObserver() {
					@Override
					public void onUserInfoChanged(List<String> accounts) {
						// Any user-info change redraws the whole grid, whatever accounts are
						// listed.
						mAdapter.notifyDataSetChanged();
					}
				};
			}
			NimUIKitImpl.getUserInfoObservable().registerObserver(mUserInfoObserver, true);
		} else {
			NimUIKitImpl.getUserInfoObservable().registerObserver(mUserInfoObserver, false);        	
		}
	}
	
	TeamDataChangedObserver teamDataObserver = new TeamDataChangedObserver() {

		@Override
		public void onUpdateTeams(List<Team> teams) {
			// Only the first team whose id matches this screen's id is applied.
			for (Team t : teams) {
				if (t.getId().equals(mTeamId)) {
					updateTeamInfo(t);
					break;
				}
			}
			
		}

		@Override
		public void onRemoveTeam(Team team) {
			// Dismiss and quit success callbacks only close the progress dialog, so leaving the
			// screen when this team is removed relies on this callback.
			if (team.getId().equals(mTeamId)) {
				destroyCurrentActivity();
			}
		}
	};
	
	TeamMemberDataChangedObserver teamMemberObserver = new TeamMemberDataChangedObserver() {

		@Override
		public void onRemoveTeamMember(List<TeamMember> members) {
			// Each removed member goes through removeMember, which also refreshes the grid and the
			// count.
			if (members != null) {
				for (TeamMember m : members) {
					removeMember(m.getAccount());
				}
			}
		}

		@Override
		public void onUpdateTeamMember(List<TeamMember> members) {
			// Updated members replace the stored objects with the same account first, so mMembers
			// holds the very instances that addMember then removes and adds back.
			for (TeamMember m1 : members) {
				if (mMemberAccounts.contains(m1.getAccount())) {
					for (TeamMember m : mMembers) {
						if (m1.getAccount().equals(m.getAccount())) {
							mMembers.set(mMembers.indexOf(m), m1);
							break;
						}
					}
				}
			}
			// Merge mode: the lists are not cleared, and each given member is removed and added
			// again, then the grid is sorted and rebuilt.
			addMember(members, false);
		}
	};
	
	/**
	 * Any failure to find the team shows the reason and closes the screen.
	 */
	private void onGetTeamInfoFailed(String errorReason) {
		ToastUtil.show("该群不存在："+errorReason);
		destroyCurrentActivity();
	}
	
    private void loadTeamInfo() {
    	// Cache first; on a miss the server answer is put into the cache and then handled the same
    	// way, team before members.
    	Team team = TeamDataCache.getInstance().getTeamById(mTeamId);
    	
    	if (team != null) {
    		updateTeamInfo(team);
			requestMembers();
		} else {
			NIMTool.queryTeam(mTeamId, new RequestCallback<Team>() {

				@Override
				public void onException(Throwable exception) {
					onGetTeamInfoFailed(exception.getMessage());
				}

				@Override
				public void onFailed(int code) {
					onGetTeamInfoFailed(NIMTool.getMsgByCode(code));
				}

				@Override
				public void onSuccess(Team team) {
					TeamDataCache.getInstance().addOrUpdateTeam(team);
					updateTeamInfo(team);
					requestMembers();
				}
			});
		}
    	
    }
    
    private void updateTeamInfo(Team team) {
    	mTeam = team; 
    	
		// A null team ends the screen before any field is read from it.
		if (mTeam == null) {
			ToastUtil.show("该群不存在");
			destroyCurrentActivity();
			return;
		}
		
		mCreator = mTeam.getCreator();
		// First guess at ownership from the creator; addMember may overwrite it from the member of
		// type Owner.
		this.isSelfAdmin = TextUtils.equals(CoreService.getCurrentAccount(), mCreator);
		getHeadBar().setTitleText("群组设置");
		this.mExitView.setText(this.isSelfAdmin ? "解散群组" : "退出群组");
		this.mExitView.setVisibility(View.VISIBLE);
		
		
		mTeamHeadImage.showTeam(mTeam.getId());
		mTeamNameText.setText(mTeam.getName());
		mCreatorText.setText("创建时间:" + TimeUtil.getTimeShowString(mTeam.getCreateTime(), true));
		
		((TextView)mTeamNameLayout.findViewById(R.id.detailView)).setText(mTeam.getName());
		
		// The listener is detached while the switch is set from the team, so loading does not fire
		// onCheckedChanged and send a mute request; on means not muted.
		mNotificationSwitch.setOnCheckedChangeListener(null);
		mNotificationSwitch.setChecked(!mTeam.mute());
		mNotificationSwitch.setOnCheckedChangeListener(this);
	}

    /**
     * Confirmation first; success only closes the progress dialog, and the screen closes when
     * teamDataObserver reports the removed team.
     */
    private void dismissTeam() {
		DialogBuilderFactory.createBuilder(TeamSettingActivity.this)
			.setMessage("确定要解散当前群组吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showMyDialog();
					NIMTool.dismissTeam(mTeamId, new RequestCallback<Void>() {
						@Override
						public void onException(Throwable exception) {
							closeMyDialog();
							ToastUtil.show("解散群失败：" + exception.getMessage());
						}

						@Override
						public void onFailed(int code) {
							closeMyDialog();
							ToastUtil.show("解散群失败：" + NIMTool.getMsgByCode(code));
						}

						@Override
						public void onSuccess(Void param) {
							closeMyDialog();
						}
					});
				}
			})
			.setNegativeButton("取消", null)
			.show();
	}

	/**
	 * Same flow as dismissTeam, but the current user leaves the team instead of ending it.
	 */
	private void quitTeam() {
		DialogBuilderFactory.createBuilder(TeamSettingActivity.this)
			.setMessage("确定要退出当前群组吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showMyDialog();
					NIMTool.quitTeam(mTeamId, new RequestCallback<Void>() {
						@Override
						public void onException(Throwable exception) {
							closeMyDialog();
							ToastUtil.show("退群失败：" + exception.getMessage());
						}

						@Override
						public void onFailed(int code) {
							closeMyDialog();
							ToastUtil.show("退群失败：" + NIMTool.getMsgByCode(code));
						}

						@Override
						public void onSuccess(Void param) {
							closeMyDialog();
						}
					});
				}
			})
			.setNegativeButton("取消", null)
			.show();
	}

    
    
    /**
     * An empty answer shows a toast and leaves the grid hidden; a failed one shows the message for
     * the code.
     */
    private void requestMembers() {
    	NIMTool.queryMemberList(mTeamId, new SimpleCallback<List<TeamMember>>() {
			@Override
			public void onResult(boolean success, List<TeamMember> result, int code) {
				if (success) {
					if (result == null || result.isEmpty()) {
						ToastUtil.show("群组成员为空");
					}
					else {
						mGridView.setVisibility(View.VISIBLE);
			    		mTeamMemberLayout.setVisibility(View.VISIBLE);
			    		addMember(result, true);
					}
				} else {
					ToastUtil.show("获取群组成员失败：" + NIMTool.getMsgByCode(code));
				}
			}
		});

    }
    
    /**
     * With init true all four lists are cleared for a full reload; with false the members are
     * merged in. Each account is removed before it is added, so repeated reports never duplicate
     * it. Null or empty input changes nothing and does not redraw.
     */
    private void addMember(List<TeamMember> items, boolean init) {
		if (items != null && !items.isEmpty()) {
			if (init) mMembers.clear();
			if (init) mManagers.clear();
			if (init) mMemberAccounts.clear();
			if (init) mAllMemberAccounts.clear();
			LogManager.debug("------------------------"+items.size());
				
			for (TeamMember m : items) {
				this.mMembers.remove(m);
				this.mManagers.remove(m.getAccount());
				this.mMemberAccounts.remove(m.getAccount());
				this.mAllMemberAccounts.remove(m.getAccount());
				// Every reported account lands here, even one not in the team, so the picker can
				// exclude it.
				this.mAllMemberAccounts.add(m.getAccount());
				
				boolean isAdvisor = false;
				// Members no longer in the team are kept out of the visible lists and roles.
				if (m.isInTeam()) {
					if (m.getType() == TeamMemberType.Owner) {
						this.mCreator = m.getAccount();
						isSelfAdmin = mCreator.equals(CoreService.getCurrentAccount());
						String teamNick = TeamHelper.getTeamMemberDisplayName(m.getTid(), m.getAccount());
						// An owner whose team display name contains this fixed text is left out of
						// mMembers and mMemberAccounts, so for example three members with such an
						// owner show a count of two.
						if(teamNick != null && teamNick.contains("刻度嘟嘟")){
							 isAdvisor = true;
						}
					} else if (m.getType() == TeamMemberType.Manager) {
						mManagers.add(m.getAccount());
					}
					if (!isAdvisor){
						mMembers.add(m);
						mMemberAccounts.add(m.getAccount());
					}
				}
				
				// When the current user's team nickname differs from the login user name, it is
				// updated on the server without a callback.
				if(m.getAccount().equals(CoreService.getCurrentAccount())){
					if(!App.getInstance().getLoginInfo().UserName.equals(m.getTeamNick())){
						//更新群名片
						NIMTool.updateMyTeamNick(mTeamId, App.getInstance().getLoginInfo().UserName, null);
					}
				}
			}
			
			// isSelfManager is reset and then set again from mManagers on every call.
			isSelfManager = false;
			if (mManagers.contains(CoreService.getCurrentAccount())) {
				isSelfManager = true;
			} 
			
			// Owner first, managers next, the rest last; Collections.sort is stable, so for
			// example [member A, manager B, owner C] becomes [C, B, A] and equal roles keep their
			// order.
			Collections.sort(mMembers, new Comparator<TeamMember>() {
				@Override
				public int compare(TeamMember o1, TeamMember o2) {
					if (o1.getType() == TeamMemberType.Owner) return -1;
					if (o2.getType() == TeamMemberType.Owner) return 1;
					if (o1.getType() == TeamMemberType.Manager && o2.getType() != TeamMemberType.Manager) return -1;
					if (o2.getType() == TeamMemberType.Manager && o1.getType() != TeamMemberType.Manager) return 1;
					return 0;
				}
			});
			updateDataSource();
		}
	}
    
    /**
     * Rebuilds the grid from mMembers, tagging owner and managers, then adds the ADD tile when the
     * invite mode is All, the user is owner or manager, or the team is Normal, and the DELETE tile
     * only for owner or manager.
     */
    private void updateDataSource() {
		mDataSource.clear();
		for (TeamMember m : mMembers) {
			String addition = null;
			// Needs mCreator, which updateTeamInfo sets before members are ever requested.
			if (mCreator.equals(m.getAccount())) {
				addition = "owner";
			} else if (mManagers.contains(m.getAccount())) {
				addition = "admin";
			}
			mDataSource.add(new TeamMemberItem(TeamMemberItemTag.NORMAL, mTeamId, m.getAccount(), addition));
		}
		if (mTeam.getTeamInviteMode() == TeamInviteModeEnum.All
				|| isSelfAdmin || isSelfManager || mTeam.getType() == TeamTypeEnum.Normal) {
			mDataSource.add(new TeamMemberItem(TeamMemberItemTag.ADD, null, null, null));
		}
		if (isSelfAdmin || isSelfManager) {
			mDataSource.add(new TeamMemberItem(TeamMemberItemTag.DELETE, null, null, null));
		}
		
		mAdapter.notifyDataSetChanged();
		mMemberCountText.setText(String.format("共%d人", mMemberAccounts.size()));
	}

    /**
     * Drops the account from both account lists, the first matching member and the first matching
     * grid item; each loop stops right after its removal instead of continuing over a changed
     * list. mManagers is left as it is.
     */
    private void removeMember(String account) {
		mMemberAccounts.remove(account);
		mAllMemberAccounts.remove(account);
		for (TeamMember m : mMembers) {
			if (TextUtils.equals(m.getAccount(), account)) {
				mMembers.remove(m);
				break;
			}
		}
		for (TeamMemberItem item : mDataSource) {
			if (account.equals(item.getAccount())) {
				mDataSource.remove(item);
				break;
			}
		}
		
		// On API levels below Honeycomb the adapter is also put back into NORMAL mode.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			mAdapter.setMode(Mode.NORMAL);
		}
		mAdapter.notifyDataSetChanged();
		mMemberCountText.setText(String.format("共%d人", mMemberAccounts.size()));
	}
    
    @Override
	public int getViewTypeCount() {
		// Every tile uses the single holder type below.
		return 1;
	}

	@Override
	public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
		return TeamMemberHolder.class;
	}

	@Override
	public boolean enabled(int position) {
		// Items are not enabled, so taps reach the holder's listeners rather than the item click.
		return false;
	}
	
	
	/**
	 * 群成员加号点击
	 */
	@Override
	public void onAddMember() {
		// Current accounts are excluded from the picker and at most 500 minus their count can be
		// chosen, so 120 accounts leave 380; the choice returns under request code 101.
		ArrayList<String> uuids = UserCache.formatUuids(mAllMemberAccounts);
		LogManager.debug("NIM onAddMember "+uuids.size());
		Intent in = ContactsIntents.createRangeUserChooseIntent(this.mContext, null, false, false, false, uuids, null, 0, 500 - mAllMemberAccounts.size());
		this.jumpToActivityForResult(in, 101);
	}
	
	/**
	 * 群成员减号点击
	 */
	@Override
	public void onRemoveMember(final String account) {
		// On success the member is removed locally at once; a later removal report for the same
		// account finds nothing left to remove.
		showMyDialog();
		NIMTool.removeMember(mTeamId, account, new RequestCallback<Void>() {
			@Override
			public void onException(Throwable exception) {
				closeMyDialog();
				ToastUtil.show("移除群成员失败："+ exception.getMessage());
			}

			@Override
			public void onFailed(int code) {
				closeMyDialog();
				ToastUtil.show("移除群成员失败：" + NIMTool.getMsgByCode(code));
			}

			@Override
			public void onSuccess(Void param) {
				closeMyDialog();
				removeMember(account);
				ToastUtil.show("移除群成员成功");
			}
		});
	}
	
	
	
	
	/**
	 * Promotes one account; success only updates mManagers and redraws, which changes the role
	 * check used by the owner's menu.
	 */
	private void addManagers(final String account) {
		ArrayList<String> accounts = new ArrayList<String>();
		accounts.add(account);
		showMyDialog();
		NIMTool.addManagers(mTeamId, accounts, new RequestCallback<List<TeamMember>>() {

			@Override
			public void onException(Throwable exception) {
				closeMyDialog();
				ToastUtil.show("设置管理员失败");
			}

			@Override
			public void onFailed(int code) {
				closeMyDialog();
				ToastUtil.show("设置管理员失败");
			}

			@Override
			public void onSuccess(List<TeamMember> param) {
				closeMyDialog();
				mManagers.add(account);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	/**
	 * Mirror of addManagers: success drops the account from mManagers and redraws.
	 */
	private void removeManagers(final String account) {
		ArrayList<String> l = new ArrayList<>();
		l.add(account);
		showMyDialog();
		NIMTool.removeManagers(mTeamId, l, new RequestCallback<List<TeamMember>>() {

			@Override
			public void onException(Throwable exception) {
				closeMyDialog();
				ToastUtil.show("取消管理员失败");
			}

			@Override
			public void onFailed(int code) {
				closeMyDialog();
				ToastUtil.show("取消管理员失败");
			}

			@Override
			public void onSuccess(List<TeamMember> param) {
				closeMyDialog();
				mManagers.remove(account);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	

	/**
	 * Confirmation, then the ownership request for the given account; success only closes the
	 * progress dialog.
	 */
	private void transferTeam(final String account) {
		DialogBuilderFactory.createBuilder(TeamSettingActivity.this)
			.setMessage("确定要转让当前群组吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showMyDialog();
					NIMTool.transferTeam(mTeamId, account, false, new RequestCallback<List<TeamMember>>() {
						@Override
						public void onException(Throwable exception) {
							closeMyDialog();
							ToastUtil.show("解散群失败：" + exception.getMessage());
						}

						@Override
						public void onFailed(int code) {
							closeMyDialog();
							ToastUtil.show("解散群失败：" + NIMTool.getMsgByCode(code));
						}

						@Override
						public void onSuccess(List<TeamMember> param) {
							closeMyDialog();
						}
					});
				}
			})
			.setNegativeButton("取消", null)
			.show();
	}


	@Override
	public void onHeadImageViewClick(final String account) {
		// Tapping one's own tile opens the own profile by login id instead of the menu.
		if(App.getInstance().getLoginInfo().Code.equals(account)){
			UserProfileLauncher.openUserInfo(this, App.getInstance().getLoginInfo().Id);
		}else{
			String[] choices;
			// Owner gets five choices, a manager three and others two; the switch below uses the
			// same positions, so choices 2 to 4 can only be picked when they are shown.
			if (isSelfAdmin) {
				choices = new String[]{"查看信息", "发起聊天", "移出群组", mManagers.contains(account) ? "取消管理员" : "设为管理员", "转让群组"};
			} else if (isSelfAdmin || isSelfManager) {
				choices = new String[]{"查看信息", "发起聊天", "移出群组"};
			} else {
				//非群主也非管理员
				choices = new String[]{"查看信息", "发起聊天"};
			}

			DialogBuilderFactory.createBuilder(this)
					.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									UserProfileLauncher.openUserInfo(TeamSettingActivity.this, UserCache.formatUuid(account));
									break;

								case 1:
									P2PMessageActivity.start(TeamSettingActivity.this, account);
									break;

								case 2:
									onRemoveMember(account);
									break;

								case 3:
									// Role is checked again at tap time, so the action matches the
									// label that was built.
									if (mManagers.contains(account)) {
										removeManagers(account);
									} else {
										addManagers(account);
									}
									break;

								case 4:
									transferTeam(account);
									break;

								default:
									break;
							}
						}
					})
					.show();
			
		}
	}
	
	//从相册、相机获取图片裁剪
	private void showSingleChoice(String[] choices) {
		// Choices 0 and 1 open camera or album cropping, both returning under request code 102;
		// choice 2 views the icon as non-managers do.
		DialogBuilderFactory.createBuilder(this)
			.setItems(choices, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						MediaProvideActivity.startCropImageFromActivity(mContext, 102, true, false, false, Bitmap.CompressFormat.JPEG);
						break;
					case 1:
						MediaProvideActivity.startImageCrop(mContext, 102, true, false, getCustomTheme());
						break;
					case 2:
						if (TextUtils.isEmpty(mTeam.getIcon()))
							ToastUtil.show("该群组未上传头像");
						else {
							Intent intent = new Intent(mContext, ImageScaleShowActivity.class);

							ArrayList<String> list = new ArrayList<String>();
							list.add(mTeam.getIcon());
							intent.putExtra(mTeam.getIcon().startsWith("http") ? "imageUrls" : "imagePaths", list);
							intent.putExtra("imageLocation", new ImageLocation(mTeamHeadImage.getImageView()));
							jumpToActivity(intent);
						}
						break;
					}
				}
			})
			.show();
	}
	
	//添加群成员
	private void addMembersToTeam(ArrayList<String> accounts) {
		// The grid is not changed here; invited members appear once teamMemberObserver reports
		// them.
		showMyDialog();
		NIMTool.addMembers(mTeamId, accounts, new RequestCallback<List<String>>() {
			@Override
			public void onException(Throwable exception) {
				closeMyDialog();
				ToastUtil.show("邀请群成员失败：" + exception.getMessage());
			}

			@Override
			public void onFailed(int code) {
				closeMyDialog();
				ToastUtil.show("邀请群成员失败：" + NIMTool.getMsgByCode(code));
			}

			@Override
			public void onSuccess(List<String> param) {
				closeMyDialog();
				ToastUtil.show("邀请群成员成功");
			}
		});
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When mAdapter.switchMode() returns true the back key is consumed and the screen stays
        // open.
        if((keyCode == KeyEvent.KEYCODE_BACK) && mAdapter.switchMode() ){
             return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public void onBackPressed() {
        // Same rule for the back gesture path as for the key event.
        if (mAdapter.switchMode()) {
            return;
        }

        super.onBackPressed();
    }
	
	
	@Override
	protected void onDestroy() {
		// Observers are removed before the activity is torn down, with the instances created at
		// registration.
		registerObservers(false);
		super.onDestroy();
	}


	@Override
	public void onCheckedChanged(CompoundButton view, final boolean isChecked) {
		if (!NetworkUtil.isNetAvailable(this)) {
			ToastUtil.show("网络连接失败，请检查你的网络设置");
			if (view == this.mNotificationSwitch) {
				mNotificationSwitch.setChecked(!isChecked);
			}
			return;
		}
		// Switch on means notifications on, so the mute flag sent is the opposite of isChecked.
		NIMTool.muteTeam(mTeamId, !isChecked, new RequestCallback<Void>() {
			@Override
			public void onException(Throwable exception) {
				ToastUtil.show(isChecked ? "群消息提醒启用失败" : "群消息提醒关闭失败");
				// On failure the switch is flipped back with the listener detached, so the
				// rollback does not send another request.
				mNotificationSwitch.setOnCheckedChangeListener(null);
				mNotificationSwitch.setChecked(!mNotificationSwitch.isChecked());
				mNotificationSwitch.setOnCheckedChangeListener(TeamSettingActivity.this);
			}

			@Override
			public void onFailed(int code) {
				ToastUtil.show(isChecked ? "群消息提醒启用失败" : "群消息提醒关闭失败");
				mNotificationSwitch.setOnCheckedChangeListener(null);
				mNotificationSwitch.setChecked(!mNotificationSwitch.isChecked());
				mNotificationSwitch.setOnCheckedChangeListener(TeamSettingActivity.this);
			}

			@Override
			public void onSuccess(Void param) {
				ToastUtil.show(isChecked ? "群消息提醒已启用" : "群消息提醒已关闭");
			}
		});
	}
}
