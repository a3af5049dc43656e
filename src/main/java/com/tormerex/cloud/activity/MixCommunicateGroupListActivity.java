/*
 * Lets the user pick one or more chat groups from the cached team list, optionally narrowed by a
 * keyword search, and returns the de-duplicated members of those groups to the caller. onCreate
 * reads preselected group ids from the intent and wires the confirm button, then calls initViews
 * before loadTeams, which fills the list; TeamFilter feeds search results back through showTeams.
 * The selection lives in selectIdSet, which the row binder, the click handler and the confirm
 * handler all share, while selectedTeams keeps the matching Team objects. On confirm, one member
 * query runs per selected group, and the result is set only once the response count reaches the
 * number of selected ids.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.helper.AccountUtil;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.bean.User;
import com.tormerex.cloud.core.R;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;
import com.tormerex.cloud.view.SearchView;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**混合交流模块，选群界面*/
public class MixCommunicateGroupListActivity extends BaseActivity {
    private RelativeLayout contentLayout;
    private LinearLayout emptyLayout;

    /**
     * Backing list of the adapter; showTeams refills it in place, so the adapter created once
     * keeps seeing the current rows and click positions index into it.
     */
    private List<Team> shownTeams = new ArrayList<>();
    /**
     * Unfiltered copy of the cached teams; the search filter always works from this list, and the
     * confirm handler compares the selection size against its size.
     */
    private List<Team> allTeams = new ArrayList<>();
    private SearchView searchView;
    private ListView listView;
    private CommonAdapter<Team> adapter;
    /**
     * Last tapped row, used only in log output; stays -1 until a row is tapped.
     */
    private int clickPosition = -1;
    private ArrayList<String> hideIds;
    private ArrayList<String> selectIds;

    /**
     * Ids of the selected groups, seeded from the idList extra; being a set, it drops duplicate
     * ids, so each group is queried once on confirm.
     */
    private Set<String> selectIdSet = new HashSet<>();
    /**
     * Team objects for selected ids, filled as selected teams appear in showTeams or get tapped; a
     * preselected id whose team is never shown has no entry here.
     */
    private Map<String, Team> selectedTeams = new HashMap<>();

    /**
     * 载入全部群组并设置搜索
     */
    private void loadTeams() {
        List<Team> teams = TeamDataCache.getInstance().getAllTeams();
        // When the cache returns nothing, the empty view is shown and the confirm button is
        // hidden, so no selection can be submitted.
        if (teams == null || teams.isEmpty()) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            getHeadBar().setRightVisible(false);
        } else {
            // allTeams is filled here and the filter keeps a reference to this same list, so
            // searches always cover all cached teams, whatever is currently shown.
            allTeams.addAll(teams);
            final TeamFilter filter = new TeamFilter(allTeams);
            // Each keyword goes through Filter.filter, which runs performFiltering on a worker
            // thread and then publishResults on the main thread, which calls showTeams.
            searchView.setOnSearchListener(new SearchView.SearchListener() {
                @Override
                public void onSearch(String keyword) {
                    filter.filter(keyword);
                }
            });
            showTeams(teams);
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 展示群组
     */
    private void showTeams(List<Team> teams) {
        // Clearing and refilling, rather than assigning a new list, keeps the adapter's reference
        // to shownTeams valid.
        shownTeams.clear();
        shownTeams.addAll(teams);
        //记录已选群组
        for (Team team : shownTeams) {
            // Any selected team that becomes visible is recorded, so ids preselected through the
            // intent get their Team object once they show up.
            if (selectIdSet.contains(team.getId())) {
                selectedTeams.put(team.getId(), team);
            }
        }
        if (adapter == null) {
            // The adapter and the click listener are created on the first call only; later calls
            // just tell the adapter that the refilled list changed.
            adapter = new CommonAdapter<Team>(this, shownTeams, R.layout.item_activity_mix_communicate_group_list) {
                @Override
                public void bindData(ViewHolder holder, Team t, int position) {
                    TextView tvGroupName = (TextView) holder.getView(R.id.tv_group_name);
                    final ImageView ivTip = (ImageView) holder.getView(R.id.iv_tip);
                    // The row label is the group name followed by the member count; for example, a
                    // 12-member group named A shows as A(12人).
                    tvGroupName.setText(t.getName() + "(" + t.getMemberCount() + "人)");
                    // The tick state is read from selectIdSet rather than kept per row, so
                    // recycled rows stay correct after filtering.
                    if (selectIdSet.contains(t.getId())) {
                        ivTip.setSelected(true);
                    } else {
                        ivTip.setSelected(false);
                    }
                }
            };
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes shownTeams, the list the adapter currently shows, so the
                    // right team is picked even while a search is active.
                    Team team = shownTeams.get(position);
                    String groupId = team.getId();
                    clickPosition = position;
                    LogUtil.log("clickPosition  " + clickPosition);
                    // A group with an empty id cannot be queried on confirm, so it is refused with
                    // a toast instead of being selected.
                    if (TextUtils.isEmpty(groupId)) {
                        ToastUtil.show("此群组无效,请重新选择");
                    } else {
                        // Tapping toggles the group: a selected group is removed from both the id
                        // set and the Team map, and an unselected one is added to both.
                        if (selectIdSet.contains(groupId)) {
                            selectIdSet.remove(groupId);
                            selectedTeams.remove(groupId);

                        } else {
                            selectIdSet.add(groupId);
                            selectedTeams.put(groupId, shownTeams.get(position));
                        }
                        LogUtil.log("selectIdSet=========" + selectIdSet.size());
                        // Redraws every row so the tick marks follow the new selection.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coummunicate__group_choose);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        hideIds = intent.getStringArrayListExtra("hideIds");
        selectIds = intent.getStringArrayListExtra("selectIds");
        ArrayList<String> IdList = intent.getStringArrayListExtra("idList");
        // Ids passed as idList become the initial selection, so the caller can reopen the screen
        // with earlier choices already ticked.
        if (IdList != null && !IdList.isEmpty()) {
            for (String id : IdList) {
                selectIdSet.add(id);
            }
        }
        if (hideIds == null)
            hideIds = new ArrayList<>();
        if (selectIds == null)
            selectIds = new ArrayList<>();
        if (TextUtils.isEmpty(title)) {
            // Without a title extra, the default title marks this screen as the second of two
            // steps.
            getHeadBar().setTitleText("选择发布范围" + 2 + "/" + 2);
        } else {
            getHeadBar().setTitleText(title);
        }
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing when no group is selected.
                LogUtil.log("clickPosition  " + clickPosition);
                //收集选择的群组id
                if(selectIdSet.size()>0){
                    // Selected ids are compared with the full team list, not the filtered one.
                    // When there are more ids than teams, confirm only logs.
                    if(selectIdSet.size()>allTeams.size()){
                        LogUtil.log("月结啦");
                    }else{
                        // State from an earlier confirm is reset before the new round of queries
                        // starts.
                        selectedUsers.clear();
                        responseCount = 0;
                        // userSet collects member ids across all selected groups; it and
                        // selectedUsers are both keyed by id, so a person who is in two groups is
                        // returned once.
                        final Set<String> userSet = new HashSet<>();
                        showMyDialog();
                        // 查询
                        for(String teamId:selectIdSet){
                            Team team = selectedTeams.get(teamId);
                            if (team != null) {
                                team.getType();
                            }
                            NIMClient.getService(TeamService.class).queryMemberList(teamId)
                                    .setCallback(new RequestCallback<List<TeamMember>>() {
                                        @Override
                                        public void onSuccess(List<TeamMember> members) {
                                            // Counted once per successful response; when the count
                                            // equals the number of selected ids, every query has
                                            // come back. For example, with 3 groups selected, the
                                            // third onSuccess brings the count to 3 and the result
                                            // is built.
                                            responseCount ++;
                                            if(members!=null){
                                                for(TeamMember member:members){
                                                    // Accounts flagged by AccountUtil.isExcludedAccount
                                                    // are skipped.
                                                    if(AccountUtil.isExcludedAccount(member.getAccount())){
                                                        continue;
                                                    }
                                                    // The account is mapped to a user id and to a
                                                    // display name from the team cache; members with no
                                                    // id, with no name, or with one particular display
                                                    // name are left out.
                                                    String account = AccountUtil.getUserId(member.getAccount());
                                                    String accountName = TeamDataCache.getInstance().getDisplayNameWithoutMe(member.getTid(),member.getAccount());
                                                    //过滤无效账号及指定名称的成员
                                                    if(!TextUtils.isEmpty(account)&&accountName!=null&&!TextUtils.equals("刻度嘟嘟",accountName)){
                                                        User user = new User(account,accountName,null);
                                                        selectedUsers.put(account, user);
                                                        userSet.add(account);
                                                    }
                                                }
                                            }
                                            if(responseCount==selectIdSet.size()){
                                                //数据获取完毕,存入要返回的数据
                                                ArrayList<SimpleUser> users = new ArrayList<SimpleUser>();
                                                // Each collected User is wrapped as a SimpleUser for
                                                // the selectUsers extra.
                                                for(Map.Entry<String, User> entry:selectedUsers.entrySet()){
                                                    String key = entry.getKey();
                                                    User value = entry.getValue();
                                                    users.add(new SimpleUser(value));
                                                }
                                                closeMyDialog();
                                                // The result carries the member ids twice, as a JSON
                                                // string under id and as a list under idList, plus
                                                // the group count as showText (for example 2个群), the
                                                // group ids under idType, and type group.
                                                String id = JsonUtil.toJson(userSet);
                                                Intent intent = new Intent();
                                                intent.putExtra("id", id);
                                                intent.putStringArrayListExtra("idList", new ArrayList<String>(userSet));
                                                intent.putExtra("showText",selectIdSet.size()+"个群");
                                                intent.putExtra("idType",new ArrayList<String>(selectIdSet));
                                                intent.putExtra("type","group");
                                                intent.putExtra("selectUsers", users);
                                                setResult(RESULT_OK, intent);
                                                destroyCurrentActivity();
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code) {
                                            closeMyDialog();
                                            ToastUtil.show("获取群组成员失败,请重新选择");
                                        }

                                        @Override
                                        public void onException(Throwable exception) {
                                            closeMyDialog();
                                            ToastUtil.show("获取群组成员失败,请重新选择");
                                        }
                                    });
                        }
                    }
                }
            }
        });
        getHeadBar().setRightVisible(true);
        // initViews must run before loadTeams, which uses the views it looks up.
        initViews();
        loadTeams();
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_all);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_group);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setHint("搜索群组");
        listView = (ListView) findViewById(R.id.recycle);
    }

    /**
     * Filters teams by a substring of the name; publishResults passes the matches to showTeams,
     * which refills the shown list.
     */
    class TeamFilter extends Filter {
        List<Team> teams;

        TeamFilter(List<Team> teams) {
            this.teams = teams;
        }

        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            FilterResults results = new FilterResults();
            List<Team> filterList = new ArrayList<Team>();
            // An empty keyword returns the whole team list, which restores all rows.
            if (TextUtils.isEmpty(sequence)) {
                synchronized (this) {
                    if (teams != null) {
                        results.values = teams;
                    }
                }
            } else {
                synchronized (this) {
                    filterList.clear();
                    if (teams != null) {
                        for (Team team : teams) {
                            // Prefixing with an empty string turns a null name into the text null
                            // instead of throwing.
                            String fullName=""+team.getName();
                            // Matching is a case-sensitive substring test; for example, the
                            // keyword ab matches a group named cab but not one named CAB.
                            if (fullName.contains(sequence.toString())) {
                                filterList.add(team);
                            }
                        }
                        results.values = filterList;
                    }
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            LogUtil.log("results.values--" + ((List<Team>) results.values).size());
            MixCommunicateGroupListActivity.this.showTeams((List<Team>) results.values);
        }
    }

    /**
     * Members collected across all queries of one confirm, keyed by user id; cleared when each
     * confirm starts.
     */
    private Map<String, User> selectedUsers = new HashMap<>();
    private int responseCount = 0;
}
