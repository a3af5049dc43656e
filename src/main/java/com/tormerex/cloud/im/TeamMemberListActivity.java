/*
 * Shows a team's members in a searchable list and returns the tapped member to the caller as an
 * activity result. onCreate builds the views and empty lists, then requests the members. The query
 * callback hands them to addMember, which rebuilds the account and manager lists, hides an owner
 * whose display name contains a fixed string, and sorts the owner first, then managers, then
 * everyone else. It also rewrites the current user's team nickname to match their login user name.
 * updateDataSource then turns the members into adapter items, and text typed in the search view
 * runs MyFilter over that same item list and swaps in a new adapter holding the matches.
 */
package com.tormerex.cloud.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.service.CoreService;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.team.adapter.TeamMemberAdapter2;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolder2;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/*
 * 群成员列表
 */
public class TeamMemberListActivity extends BaseActivity implements TeamMemberHolder2.TeamMemberHolderEventListener {

    /**
     * Intent extra key for the team ID that initViews reads and requestMembers queries.
     */
    public static final String EXTRA_ID = "account"; // 群ID
    private String mTeamId;
    private boolean choose;
    private TeamMemberAdapter2 mAdapter;
    /**
     * Members shown in the list, in display order after sorting; members no longer in the team and
     * a hidden owner are left out.
     */
    private List<TeamMember> mMembers;
    /**
     * Accounts of the shown members, kept in step with mMembers by addMember.
     */
    private ArrayList<String> mMemberAccounts;
    /**
     * Owner's account, set by addMember and compared against every member in updateDataSource.
     */
    private String mCreator;
    private ArrayList<String> mManagers;
    /**
     * Every account from the queried batches, including members no longer in the team and a hidden
     * owner.
     */
    private ArrayList<String> mAllMemberAccounts;
    private boolean isSelfAdmin = false; // 本人是否是群主
    private boolean isSelfManager = false; // 本人是否是管理员

    private SearchView searchView;
    private EmptyView emptyView;
    private ListView listView;
    /**
     * Items backing the first adapter and the filter; updateDataSource refills this same list
     * object, so both always see the current items.
     */
    private List<TeamMemberAdapter2.TeamMemberItem> mDataSource;
    MyTAdapterDelegate myTAdapterDelegate;
    MyOnItemClickListener myOnItemClickListener;
    MyTeamMemberItemOnClickListener myTeamMemberItemOnClickListener;
    private MyFilter filter;


    /**
     * Merges a batch into the state lists, and with reset true empties them first so the batch
     * replaces them. A null or empty batch leaves everything untouched, including the item list.
     */
    private void addMember(List<TeamMember> members, boolean reset) {

        LogManager.warn("DEV:members.size()=" + (members == null ? 0 : members.size()));

        if (members != null && !members.isEmpty()) {

            if (reset) {
                mMembers.clear();
                mManagers.clear();
                mMemberAccounts.clear();
                mAllMemberAccounts.clear();
            }

            LogManager.debug("------------------------" + members.size());


            for (TeamMember member : members) {

                // Removing each member before re-adding keeps one entry per member, with its
                // current role, when a batch overlaps what is already held.
                mMembers.remove(member);
                mManagers.remove(member.getAccount());
                mMemberAccounts.remove(member.getAccount());
                mAllMemberAccounts.add(member.getAccount());

                boolean isHide = false;
                // Members who have left the team are recorded only in mAllMemberAccounts.
                if (member.isInTeam()) {

                    if (member.getType() == TeamMemberType.Owner) {
                        mCreator = member.getAccount();
                        // If a batch has more than one owner, the last one seen sets mCreator and
                        // isSelfAdmin.
                        isSelfAdmin = mCreator.equals(CoreService.getCurrentAccount());
                        String displayName = TeamHelper.getTeamMemberDisplayName(member.getTid(), member.getAccount());

                        // 特殊处理：群主显示名包含该名称时不显示
                        if (displayName != null && displayName.contains("刻度嘟嘟")) {
                            // A hidden owner stays in mCreator, so isSelfAdmin and the owner role
                            // still apply even though the owner is not listed.
                            isHide = true;
                        }

                    } else if (member.getType() == TeamMemberType.Manager) {
                        mManagers.add(member.getAccount());
                    }

                    if (!isHide) {
                        mMembers.add(member);
                        mMemberAccounts.add(member.getAccount());
                    }

                }

                // Runs for the current user even when they are no longer in the team; the update
                // is sent only when the nickname differs from the login user name.
                if (member.getAccount().equals(CoreService.getCurrentAccount())) {
                    if (!App.getInstance().getLoginInfo().UserName.equals(member.getTeamNick())) {
                        // 修改群昵称
                        NIMTool.updateMyTeamNick(mTeamId, App.getInstance().getLoginInfo().UserName, null);
                    }
                }
            }

            // 本人是否是管理员
            if (mManagers.contains(CoreService.getCurrentAccount())) {
                // Only ever set to true here; addMember never sets it back to false.
                isSelfManager = true;
            }

            // 群主,管理员,普通人
            Collections.sort(mMembers, new Comparator<TeamMember>() {

                // Ranks owner before managers before normal members and returns 0 within a rank,
                // and Collections.sort is stable, so equal ranks keep query order. For example
                // [normal A, manager B, owner C] becomes [C, B, A].
                @Override
                public int compare(TeamMember m1, TeamMember m2) {
                    if (m1.getType() == TeamMemberType.Owner) {
                        return -1;
                    } else if (m2.getType() == TeamMemberType.Owner) {
                        return 1;
                    } else if (m1.getType() == TeamMemberType.Manager && m2.getType() != TeamMemberType.Manager) {
                        return -1;
                    } else if (m2.getType() == TeamMemberType.Manager && m1.getType() != TeamMemberType.Manager) {
                        return 1;
                    }
                    return 0;
                }
            });

            updateDataSource();
        }
    }

    /**
     * 界面初始化
     */
    private void initViews() {

        // mTeamId must be set before requestMembers runs, because the query uses it.
        mTeamId = getIntent().getStringExtra(EXTRA_ID);
        choose = getIntent().getBooleanExtra("choose", false);

        getHeadBar().setTitleText("群成员");

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setHint("搜索群成员");
        searchView.setClearCommit(true);
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        emptyView = (EmptyView) findViewById(R.id.emptyView);

        listView = (ListView) findViewById(R.id.listView);

        mManagers = new ArrayList<>();
        mMembers = new ArrayList<>();
        mMemberAccounts = new ArrayList<>();
        mAllMemberAccounts = new ArrayList<>();

        mDataSource = new ArrayList<>();

        myTAdapterDelegate = new MyTAdapterDelegate();

        // The adapter wraps mDataSource, so clearing and refilling that list and then calling
        // notifyDataSetChanged refreshes the rows.
        mAdapter = new TeamMemberAdapter2(this, mDataSource, myTAdapterDelegate);
        mAdapter.setEventListener(this);
        myTeamMemberItemOnClickListener = new MyTeamMemberItemOnClickListener();
        mAdapter.setTeamMemberItemOnClickListener(myTeamMemberItemOnClickListener);

        listView.setAdapter(mAdapter);


        // 是否显示空视图
        if (mMembers.size() == 0) {

            searchView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            emptyView.showEmptyResult();

        } else {

            searchView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        filter = new MyFilter(mDataSource);

        // In TEXT_CHANGED mode every edit calls filter.filter; Android's Filter runs
        // performFiltering on a worker thread and publishResults on the UI thread.
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                LogManager.warn("DEV:text=" + text);

                filter.filter(text);
            }
        });

    }

    /**
     * Matches list items by team display name; it holds the mDataSource reference, so later
     * rebuilds of that list are what it searches.
     */
    private class MyFilter extends Filter {

        private List<TeamMemberAdapter2.TeamMemberItem> list;

        public MyFilter(List<TeamMemberAdapter2.TeamMemberItem> list) {
            this.list = list;
        }

        /**
         * Empty text returns the whole list itself; otherwise it returns the items whose display
         * name contains the text as a case-sensitive substring, so "An" keeps "Ann" but not "Dan".
         * If the list is empty, results.values stays null.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            LogManager.warn("DEV:performFiltering constraint=" + constraint);

            List<TeamMemberAdapter2.TeamMemberItem> newList = new ArrayList<>();

            FilterResults results = new FilterResults();

            // 如果搜索框内容为空,就恢复原始数据
            if (TextUtils.isEmpty(constraint)) {

                synchronized (this) {

                    if (list != null && !list.isEmpty()) {
                        results.values = list;
                    }

                }

            } else {
                synchronized (this) {
                    // 清空原集合
                    newList.clear();

                    if (list != null && !list.isEmpty()) {

                        // 遍历原始数据集合
                        for (TeamMemberAdapter2.TeamMemberItem teamMemberItem : list) {

                            String name = TeamHelper.getTeamMemberDisplayName(teamMemberItem.getTid(), teamMemberItem.getAccount());

                            LogManager.warn("DEV:name=" + name);

                            if (name != null && name.contains(constraint.toString())) {
                                newList.add(teamMemberItem);
                            }
                        }

                        results.values = newList;

                        LogManager.warn("DEV:values=" + JsonUtils.toJson(newList));

                    }

                }
            }

            return results;
        }

        /**
         * A null result keeps the current adapter. Otherwise a fresh adapter over the result list
         * gets the click listener, but not the event listener set in initViews, and mAdapter now
         * points to it.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            List<TeamMemberAdapter2.TeamMemberItem> list = (List<TeamMemberAdapter2.TeamMemberItem>) results.values;

            LogManager.warn("DEV:values结果=" + JsonUtils.toJson(list));

            if (list != null) {

                mAdapter = new TeamMemberAdapter2(TeamMemberListActivity.this, list, myTAdapterDelegate);
                myTeamMemberItemOnClickListener = new MyTeamMemberItemOnClickListener();
                mAdapter.setTeamMemberItemOnClickListener(myTeamMemberItemOnClickListener);

                listView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

            }


        }
    }


    /**
     * Runs the member query asynchronously. A success with members shows the list and replaces all
     * state through addMember, a success with no members only shows a toast and leaves the empty
     * view, and a failure shows a toast with the message for the code.
     */
    private void requestMembers() {

        LogManager.warn("DEV:mTeamId=" + mTeamId);

        NIMTool.queryMemberList(mTeamId, new SimpleCallback<List<TeamMember>>() {

            @Override
            public void onResult(boolean success, List<TeamMember> members, int code) {

                LogManager.warn("DEV:members.size()=" + (members == null ? 0 : members.size()));

                if (success) {

                    if (members == null || members.isEmpty()) {
                        ToastUtil.show("群组成员为空");
                        return;
                    }


                    searchView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    addMember(members, true);
                } else {
                    ToastUtil.show("获取群组成员失败：" + NIMTool.getMsgByCode(code));
                }

            }
        });
    }

    /**
     * Rebuilds mDataSource from mMembers in order, tagging the owner "owner", managers "admin" and
     * others null. If the current user is owner or manager, a DELETE item with no team or account
     * is appended last. For example, with [C owner, B manager, A] and self a manager, the items
     * are C "owner", B "admin", A null, then DELETE.
     */
    private void updateDataSource() {

        mDataSource.clear();

        String owner = null;

        for (TeamMember member : mMembers) {

            if (mCreator.equals(member.getAccount())) {
                owner = "owner";
            } else if (mManagers.contains(member.getAccount())) {
                owner = "admin";
            } else {
                owner = null;
            }

            TeamMemberAdapter2.TeamMemberItem teamMemberItem = new TeamMemberAdapter2.TeamMemberItem(TeamMemberAdapter2.TeamMemberItemTag.NORMAL, mTeamId, member.getAccount(), owner);

            mDataSource.add(teamMemberItem);
        }

        if (isSelfAdmin || isSelfManager) {
            TeamMemberAdapter2.TeamMemberItem teamMemberItem = new TeamMemberAdapter2.TeamMemberItem(TeamMemberAdapter2.TeamMemberItemTag.DELETE, null, null, null);
            mDataSource.add(teamMemberItem);
        }

        // Notifies whichever adapter mAdapter holds; after a search that is the one built in
        // publishResults.
        mAdapter.notifyDataSetChanged();

    }

    /**
     * initViews must run before requestMembers, because it creates the lists and adapter that the
     * query callback uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member_choose_layout);

        // 界面初始化
        initViews();
        // 网络请求
        requestMembers();
    }


    @Override
    public void onHeadImageViewClick(String account) {
        LogManager.warn("DEV:点击onHeadImageViewClick" + account);
    }


    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogManager.warn("DEV:点击Item");
        }

    }

    /**
     * Every row uses TeamMemberHolder2 as the single view type.
     */
    class MyTAdapterDelegate implements TAdapterDelegate {

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean enabled(int viewType) {
            return false;
        }

        @Override
        public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
            return TeamMemberHolder2.class;
        }
    }

    /**
     * A tapped item is returned under "teamMember" with RESULT_OK, and then the screen closes.
     */
    class MyTeamMemberItemOnClickListener implements TeamMemberHolder2.TeamMemberItemOnClickListener {

        @Override
        public void onMemberItemClick(TeamMemberAdapter2.TeamMemberItem teamMemberItem) {

            LogManager.warn("DEV:点击onMemberItemClick=" + JsonUtils.toJson(teamMemberItem));

            Intent intent = new Intent();
            intent.putExtra("teamMember", teamMemberItem);
            setResult(RESULT_OK, intent);
            destroyCurrentActivity();

        }
    }

}
