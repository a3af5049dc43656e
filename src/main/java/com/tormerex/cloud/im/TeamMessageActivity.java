/*
 * Hosts a team chat session: it builds a TeamMessageFragment for the team id, keeps the header,
 * settings button and input panel in step with the team's state, and labels members with positions
 * fetched from the server. Team data is read from the local provider on each resume and fetched
 * remotely only when it is absent there, and a failed fetch closes the screen. Two observers,
 * registered in onCreate and released in onDestroy, push team and member changes into
 * updateTeamInfo and the fragment. Typing '@' opens a member picker, and its result under request
 * code 102 inserts a mention into the fragment.
 */
package com.tormerex.cloud.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.SortTeamMember;
import com.tormerex.cloud.bean.personnel.UserPositionBean;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.core.toast.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.fragment.TeamMessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class TeamMessageActivity extends BaseMessageActivity {

    /**
     * Created in fragment() and used afterwards for mentions, team updates and list refreshes. The
     * member observer and onActivityResult call it without a null check, so they rely on it
     * already being set.
     */
    private TeamMessageFragment mMessageFragment;
    private View mInvalidTeamTipView;
    /**
     * Null until updateTeamInfo stores a team. While it is null, the team-update observer ignores
     * every update.
     */
    private Team mTeam;
	@Override
	protected int getContentViewId() {
		return R.layout.activity_team_msg_layout;
	}

	@Override
	protected MessageFragment fragment() {
		// 设置聊天类型
		Bundle args = getIntent().getExtras();
		// The intent extras become the fragment's arguments, so the session type is added to that
		// same bundle before it is handed over.
		args.putSerializable("type", SessionTypeEnum.Team);

		// 会话窗口容器
		mMessageFragment = new TeamMessageFragment();
		mMessageFragment.setArguments(args);
		mMessageFragment.setContainerId(R.id.containerView);  // 设置fragment容器
		return mMessageFragment;
	}
	
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // start + count is the end of the newly inserted text, so this fires only when the
        // inserted text ends in '@'. For example, typing "@" after "hi" gives start 2 and count 1,
        // and the subsequence is "hi@". Deletions have count 0 and never open the picker.
        if (count > 0 && s.subSequence(0, start + count).toString().endsWith("@")) {
            //跳出选择@成员页面
            Intent intent = new Intent(mContext, TeamMemberActivity.class);
            intent.putExtra("teamId", mSessionId);
            startActivityForResult(intent, 102);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns either the "all" flag or a serialized SortTeamMember. Any other
        // request code or result goes to the base class.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            boolean isAll = data.getBooleanExtra("all", false);
            if (isAll) {
                // In both branches the kit's at-blank suffix follows the display name handed to
                // the fragment.
                mMessageFragment.addAccount("all", "全体成员" + NimUIKit.getAtBlank(mContext));
            } else {
                SortTeamMember member = (SortTeamMember)data.getSerializableExtra("member");
                String account = member.teamMember.getAccount();
                mMessageFragment.addAccount(account, member.name + NimUIKit.getAtBlank(mContext));
            }
            getTeamMembersPosition();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInvalidTeamTipView = findViewById(R.id.invalidView);
        registerTeamUpdateObserver(true);
        // Until a team has been stored the title shows the raw session id; updateTeamInfo later
        // replaces it with the team name.
        getHeadBar().setTitleText(mTeam == null ? mSessionId : mTeam.getName());
        getTeamMembersPosition();
    }
	
	@Override
    protected void onDestroy() {
        registerTeamUpdateObserver(false);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // At-me markers for this session are cleared both on pause and on resume.
        NIMTool.clearAtMe(mSessionId);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMTool.clearAtMe(mSessionId);
        // Runs on every resume, so team state is re-read each time the screen returns to the
        // foreground.
        requestTeamInfo();
    }
    
    
    /**
     * The same observer instances are passed for register and unregister, so onDestroy releases
     * exactly what onCreate added.
     */
    private void registerTeamUpdateObserver(boolean register) {
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(mTeamDataChangedObserver, register);
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(mTeamMemberDataChangedObserver, register);
    }

    private TeamDataChangedObserver mTeamDataChangedObserver = new TeamDataChangedObserver() {

        @Override
        public void onUpdateTeams(List<Team> teams) {
            if (mTeam == null) {
                return;
            }
            for (Team t : teams) {
                // Only the first update whose id matches the current team is applied.
                if (t.getId().equals(mTeam.getId())) {
                    updateTeamInfo(t);
                    break;
                }
            }
        }

        @Override
        public void onRemoveTeam(Team team) {
            // Compared with the session id rather than mTeam, so a removal is handled even before
            // team info has loaded. The recent-contact entry is deleted before the screen closes.
            if (team.getId().equals(mSessionId)) {
            	NIMTool.deleteRecentContact2(mSessionId, SessionTypeEnum.Team);
                ToastUtil.show("你已不在群组中");
                destroyCurrentActivity();
                
            }
        }
    };

    private TeamMemberDataChangedObserver mTeamMemberDataChangedObserver = new TeamMemberDataChangedObserver() {

        @Override
        public void onUpdateTeamMember(List<TeamMember> members) {
            mMessageFragment.refreshMessageList();
        }

        @Override
        public void onRemoveTeamMember(List<TeamMember> member) {
        }
    };
    
    private void onRequestTeamInfoFailed() {
        ToastUtil.show("获取群组信息失败!");
        destroyCurrentActivity();
    }
    /**
     * Maps each cached member's account to a position name so the message list can label senders.
     * Nothing is requested when the session id is empty or the provider has no cached members. The
     * request body is the formatted ids as a JSON array.
     */
    private void getTeamMembersPosition() {
        if (TextUtils.isEmpty(mSessionId))
            return;
        List<TeamMember> nimAccounts = NimUIKit.getTeamProvider().getTeamMemberList(mSessionId);
        List<String> accounts = new ArrayList<String>();
        if (nimAccounts == null || nimAccounts.size() <= 0)
            return;
        for (TeamMember member : nimAccounts) {
            accounts.add(member.getAccount());
        }
        ArrayList<String> userIds = UserCache.formatUuids(accounts);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("userIds", JsonUtils.toJson(userIds));
        HttpUtil.request(mContext, "Personnel/GetUserPositions", params, new ListResponseHandler<UserPositionBean>(UserPositionBean.class) {
            @Override
            public void onSuccess(List<UserPositionBean> t) {
                if (t != null) {
                    for (UserPositionBean userPositionBean : t) {
                        // Ids from the server are normalized before they are used as keys. The
                        // list is then refreshed so the new labels are drawn.
                        UserInfoHelper.putNIMAccountAndPositionMap(UserCache.normalizeId(userPositionBean.getId()), userPositionBean.getName());
                    }
                    if (mMessageFragment != null)  mMessageFragment.refreshMessageList();
                }
            }
        });
    }
    /**
     * The team id is passed under the "account" extra, together with the kit customization.
     */
    public static void start(BaseActivity activity, String tid) {
        Intent intent = new Intent(activity, TeamMessageActivity.class);
        intent.putExtra("account", tid);
        intent.putExtra("customization", NIMTool.getCustomization());
        activity.jumpToActivity(intent);
    }
    /**
     * Stores the team, pushes it to the fragment and retitles the header. If the user still
     * belongs to the team, a settings button is shown; otherwise the input panel is hidden, the
     * recent-contact entry is removed and the invalid-team tip is shown.
     */
    private void updateTeamInfo(final Team mTeam) {
        if (mTeam == null) {
            return;
        }
        this.mTeam=mTeam;
        mMessageFragment.setTeam(this.mTeam);
        boolean isMyTeam = this.mTeam.isMyTeam();
        getHeadBar().setTitleText(mTeam==null?mSessionId:mTeam.getName());
        if (isMyTeam) {
        	getHeadBar().setRightText("群组设置");
        	getHeadBar().setRightListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TeamSettingActivity.start(TeamMessageActivity.this, mSessionId);
				}
			});
        } else {
            showInputPanel(false);
            NIMTool.deleteRecentContact2(mSessionId, SessionTypeEnum.Team);
        }
        getHeadBar().setRightVisible(isMyTeam);
        // The tip and the settings button both follow the same isMyTeam flag, so exactly one of
        // them is visible.
        mInvalidTeamTipView.setVisibility(isMyTeam ? View.GONE : View.VISIBLE);
    }
    /**
     * Prefers the provider's cached team, and only a cache miss triggers a remote fetch. A failed
     * or empty fetch closes the screen with a toast.
     */
    private void requestTeamInfo() {
        Team team = NimUIKit.getTeamProvider().getTeamById(mSessionId);
        if (team != null) {
            updateTeamInfo(team);
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(mSessionId, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result, int code) {
                    if (success && result != null) {
                        updateTeamInfo(result);
                    } else {
                        onRequestTeamInfoFailed();
                    }
                }
            });
        }
    }
}
