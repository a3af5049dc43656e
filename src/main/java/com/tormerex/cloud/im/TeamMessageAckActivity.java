/*
 * Shows which team members have read a team message and which have not, in two tabs. onCreate
 * starts two independent async requests, one for the message's receipt detail and one for the team
 * member list. Each callback stores its result and calls initMembers, which proceeds only once
 * both are present: it maps the acknowledged and unacknowledged accounts to members and builds the
 * tab pager. A user-info observer, registered in onCreate and unregistered in onDestroy, refreshes
 * both fragments when profiles change. Either request failing shows the server-error empty view
 * and closes the progress dialog.
 */
package com.tormerex.cloud.im;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.view.EmptyView;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息接收人列表
 */
public class TeamMessageAckActivity extends BaseActivity {

    /**
     * Team members keyed by account, filled by the member query callback.
     */
    private Map<String, TeamMember> teamMemberMap;
    private TeamMsgAckInfo msgAckInfo;
    private MessageAckFragment unreadUsersFragment;
    private MessageAckFragment readUsersFragment;
    private UserInfoObserver userInfoObserver;

    /**
     * Read and unread members handed to the fragments as serializable arguments.
     */
    private ArrayList<TeamMember> readList = new ArrayList<>();
    private ArrayList<TeamMember> unreadList = new ArrayList<>();

    private EmptyView emptyView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View pagerLayout;
    private TabLayout.Tab tabAt0;
    private TabLayout.Tab tabAt1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_message_ack_layout);

        getHeadBar().setTitleText("消息接收人列表");
        // The "message" extra is required, because its session ID is used as the team ID below.
        IMMessage message = (IMMessage) getIntent().getSerializableExtra("message");

        pagerLayout = findViewById(R.id.pagerLayout);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        registerUserInfoChangedObserver(true);
        loadReceipt(message);
        requestMembers(message.getSessionId());
    }

    /**
     * Called by both callbacks; the first to arrive does nothing because the other field is still
     * null, so the pager is built once. Accounts missing from the map are dropped: with an ack
     * list [a, b] and only a in the map, the read tab shows 1.
     */
    private void initMembers() {
        if (teamMemberMap != null && msgAckInfo != null) {
            List<String> ackAccountList = msgAckInfo.getAckAccountList();
            //读列表重新赋值
            for (String account : ackAccountList) {
                if (teamMemberMap.containsKey(account)) {
                    readList.add(teamMemberMap.get(account));
                }
            }

            //未读列表重新赋值
            List<String> unReadAccountList = msgAckInfo.getUnAckAccountList();
            for (String account : unReadAccountList) {
                if (teamMemberMap.containsKey(account)) {
                    unreadList.add(teamMemberMap.get(account));
                }
            }

            // Tab text is set after setupWithViewPager because that call creates the tabs. Tab 0
            // is unread and tab 1 is read, matching the positions in getItem.
            MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);

            tabAt0 = tabLayout.getTabAt(0);
            tabAt1 = tabLayout.getTabAt(1);

            tabAt0.setText("未读(" + unreadList.size() + ")");
            tabAt1.setText("已读(" + readList.size() + ")");

            pagerLayout.setVisibility(View.VISIBLE);
            // Closes the dialog opened in loadReceipt.
            closeMyDialog();
        }
    }

    /**
     * Two fixed pages: position 0 is unread (type 0) and any other position is read (type 1). Each
     * fragment is created once and cached in an activity field so the user-info observer can reach
     * it.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                //未读
                if (unreadUsersFragment == null) {
                    unreadUsersFragment = new MessageAckFragment();
                    Bundle args = new Bundle();
                    args.putInt("type", 0);
                    args.putSerializable("users", unreadList);
                    unreadUsersFragment.setArguments(args);
                }
                return unreadUsersFragment;
            } else {
                //已读
                if (readUsersFragment == null) {
                    readUsersFragment = new MessageAckFragment();
                    Bundle args = new Bundle();
                    args.putInt("type", 1);
                    args.putSerializable("users", readList);
                    readUsersFragment.setArguments(args);
                }
                return readUsersFragment;
            }
        }

    }

    /**
     * The progress dialog shown here stays until initMembers completes or one of the requests
     * fails.
     */
    private void loadReceipt(IMMessage message) {

        showMyDialog();

        NIMClient.getService(TeamService.class).fetchTeamMessageReceiptDetail(message).setCallback(new RequestCallback<TeamMsgAckInfo>() {
            @Override
            public void onSuccess(TeamMsgAckInfo msgAckInfo) {
                TeamMessageAckActivity.this.msgAckInfo = msgAckInfo;
                initMembers();
            }

            @Override
            public void onFailed(int code) {
                emptyView.showServerError();
                emptyView.setVisibility(View.VISIBLE);
                closeMyDialog();

            }

            @Override
            public void onException(Throwable exception) {
                emptyView.showServerError();
                emptyView.setVisibility(View.VISIBLE);
                closeMyDialog();
            }
        });
    }

    /**
     * Builds the observer once and passes that same instance to registerObserver, with true to
     * register and false to unregister.
     */
    private void registerUserInfoChangedObserver(boolean register) {
        if (register) {
            if (userInfoObserver == null) {
                userInfoObserver = new UserInfoObserver() {

                    @Override
                    public void onUserInfoChanged(List<String> accounts) {
                        if (unreadUsersFragment != null) {
                            unreadUsersFragment.notifyDataSetChanged();
                        }
                        if (readUsersFragment != null) {
                            readUsersFragment.notifyDataSetChanged();
                        }
                    }
                };
            }

            NimUIKitImpl.getUserInfoObservable().registerObserver(userInfoObserver, true);
        } else {
            NimUIKitImpl.getUserInfoObservable().registerObserver(userInfoObserver, false);
        }
    }

    /**
     * On success every returned member is put in the map, and a later entry with the same account
     * replaces an earlier one.
     */
    private void requestMembers(String mTeamId) {
        NIMTool.queryMemberList(mTeamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> members, int code) {
                if (success) {
                    teamMemberMap = new HashMap<>();
                    for (TeamMember member : members) {
                        teamMemberMap.put(member.getAccount(), member);
                    }
                    initMembers();
                } else {
                    emptyView.showServerError();
                    emptyView.setVisibility(View.VISIBLE);
                    closeMyDialog();
                }
            }
        });
    }


    /**
     * Unregisters the observer registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        registerUserInfoChangedObserver(false);
    }
}
