/*
 * Lists the user's advanced teams from the team data cache, with keyword search. SearchView sends
 * each keyword to TeamFilter, which filters the full list off the UI thread and refreshes the
 * adapter. An item click either returns the team as this activity's result when opened in choose
 * mode, or opens the team chat.
 */
package com.tormerex.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.view.SearchView;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表，可用于选择群组
 */
public class TeamListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private SearchView searchView;
    private EmptyView emptyView;
    private ListView listView;

    /**
     * Replaced in init by the cache's list. The adapter is built from this field's value at
     * construction, so the assignment must come first.
     */
    private List<Team> teams = new ArrayList<>();
    private TeamFilter filter;
    private TeamAdapter adapter;
    /**
     * When true, tapping a team returns it to the caller instead of opening chat.
     */
    private boolean choose;

    private void init() {
        choose = getIntent().getBooleanExtra("choose", false);
        String title = getIntent().getStringExtra("title");
        getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "群组" : title);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setHint("搜索群");
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        listView = (ListView) findViewById(R.id.listView);

        // Must precede creating TeamAdapter, whose constructor reads this field.
        teams = TeamDataCache.getInstance().getAllAdvancedTeams();
        filter = new TeamFilter(teams);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                filter.filter(keyword);
            }
        });
        adapter = new TeamAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // With no teams, the search box and list are hidden and the empty-state view is shown
        // instead.
        if (teams.size() == 0) {
            searchView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showEmptyResult();
        } else {
            searchView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_choose_layout);
        init();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Reading from the adapter rather than the teams list keeps the position correct after
        // filtering.
        Team team = (Team) adapter.getItem(i);
        if (choose) {
            Intent intent = new Intent();
            intent.putExtra("team", team);
            setResult(RESULT_OK, intent);
            destroyCurrentActivity();
        } else {
            NIMTool.startTeamChat(mContext, team.getId());
        }
    }


    private class TeamFilter extends Filter {

        /**
         * The unfiltered source list; every search starts from it.
         */
        private List<Team> teams;

        public TeamFilter(List<Team> teams) {
            this.teams = teams;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Team> list = new ArrayList<>();
            FilterResults constraintResults = new FilterResults();
            // An empty keyword restores the full list. If the source is empty, values stay null
            // and the adapter is left unchanged.
            if (TextUtils.isEmpty(constraint)) {
                synchronized (this) {
                    if (teams != null && !teams.isEmpty()) {
                        constraintResults.values = teams;
                    }
                }
            } else {
                synchronized (this) {
                    list.clear();
                    if (teams != null && !teams.isEmpty()) {
                        for (Team team : teams) {
                            // Case-sensitive substring match on the team name. For example, "dev"
                            // matches "devops" but not "Dev team".
                            if (team.getName().contains(constraint.toString())) {
                                list.add(team);
                            }
                        }
                        constraintResults.values = list;
                    }
                }
            }
            return constraintResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // A null result (no source teams) skips the refresh.
            List<Team> list = (List<Team>) results.values;
            if (list != null) {
                adapter.refreshData(list);
            }
        }
    }

    class TeamAdapter extends BaseListAdapter {

        public TeamAdapter(Context context) {
            super(context, teams, R.layout.item_team_choose_layout);
        }

        public void renderTeam(ViewHolder holder, Team team, int position) {
            GroupHeadView headView = (GroupHeadView) holder.findView(R.id.headView);
            headView.showTeam(team.getId());
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            nameView.setText(team.getName());
            View line = holder.findView(R.id.line);
            // Hides the divider under the last row. With 5 rows, only position 4 hides it.
            line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            renderTeam(holder, (Team) item, position);
        }
    }
}
