/*
 * Lists the user's advanced teams from the NIM team cache and filters them by name as search text
 * changes. Tapping a row opens a team chat, or, when the "type" extra is 1, toggles the team in
 * selectedTeamIds. The confirm button fetches the member list of every selected team
 * asynchronously and merges the members into one map keyed by formatted uuid, saving each new user
 * locally. Once the last fetch succeeds, the ids and users are returned as the activity result.
 * initViews runs before initSelectAll because the select-all row is shown only when teams has
 * already been filled.
 */
package com.tormerex.cloud.module.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsTeamActivity extends BaseActivity {
	private ListView listView;
	private EmptyView emptyView;
	private SearchView searchView;
	private TeamListAdapter adapter;
	/**
	 * Counts successful member-list fetches for the current confirm press and is reset to 0 on
	 * each press; comparing it with selectedTeamIds.size() tells when every callback has arrived.
	 */
	private int fetchedCount = 0; // 已经加载的群组数量
	private List<Team> teams = new ArrayList<Team>();
	private int selectType; //0, 点击群进行群聊; 1, 选择群
	/**
	 * Ids of checked teams; bindTeam reads it to set each checkbox, while row taps and the
	 * select-all box change it.
	 */
	private Set<String> selectedTeamIds = new HashSet<String>();
	/**
	 * Keyed by formatted uuid, so a user who belongs to several selected teams is added only once.
	 */
	private Map<String, SUser> selectedUsers = new HashMap<String, SUser>();
	boolean showSelectAllTeams = false; //判断是否显示群组全选按钮
	LinearLayout selectAllLayout;
	CheckBox selectAllCheckBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_team_layout);
		// The adapter treats any value other than 1 as chat mode.
		selectType = getIntent().getIntExtra("type", 0);
		initViews();
		initSelectAll();
	}

	private void initViews() {
		getHeadBar().applyInvertedTheme(getCustomTheme());
		String title = getIntent().getStringExtra("title");
		getHeadBar().setTitleText(TextUtils.isEmpty(title) ? "群组" : title);
		getHeadBar().setRightText("确定");
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the press does nothing.
				if (selectedTeamIds.size() > 0) {
					fetchedCount = 0;
					selectedUsers.clear();
					// Collects only the uuids first added during this press, in no set order, and
					// is returned as "selectIds".
					final Set<String> selectIds = new HashSet<String>();
					showMyDialog();
					for (final String teamId : selectedTeamIds) {
						TeamDataCache.getInstance().fetchTeamMemberList(teamId, new SimpleCallback<List<TeamMember>>() {
							@Override
							public void onResult(boolean success, List<TeamMember> result, int code) {
								if (success) {
									// The count rises before the completion check, so with 3
									// selected teams the result is sent from the third successful
									// callback, whichever team it belongs to.
									fetchedCount++;
									if (result != null) {
										for (TeamMember member : result) {
											String uuid = UserCache.formatUuid(member.getAccount());
											String name = TeamHelper.getDisplayNameWithoutMe(member.getTid(), member.getAccount());
											// Skips members whose formatted uuid is empty or whose
											// display name is null or equals the one fixed name
											// given here.
											if (!TextUtils.isEmpty(uuid) && name != null && !TextUtils.equals("刻度嘟嘟", name)) {
												UserEntry user = new UserEntry(uuid, name, null);
												// Only the first occurrence of a uuid across all
												// teams is saved and recorded.
												if (!selectedUsers.containsKey(uuid)) {
													UserDBHelper.getInstance().saveUser(user, false);
													selectedUsers.put(uuid, user);
													selectIds.add(uuid);
												}
											}
										}
									}
									if (fetchedCount == selectedTeamIds.size()) {
										closeMyDialog();
										Intent intent = new Intent();
										intent.putExtra("selectIds", new ArrayList<String>(selectIds));
										intent.putExtra("selectUsers", new ArrayList<SUser>(selectedUsers.values()));
										setResult(RESULT_OK, intent);
										destroyCurrentActivity();
									}
								} else {
									// The dialog closes and no result is returned; fetchedCount is
									// not raised here, so this press cannot reach the completion
									// check and the user has to confirm again.
									closeMyDialog();
									ToastUtil.show("获取群组成员失败,请重新选择");
								}
							}
						});
					}
				}
			}
		});
		getHeadBar().setRightVisible(true);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setHint("搜索群组");
		listView = (ListView) findViewById(R.id.listView);
		List<Team> allTeams = TeamDataCache.getInstance().getAllAdvancedTeams();
		// With no teams, the filter and adapter are never created and the confirm button is
		// hidden.
		if (allTeams == null || allTeams.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.showEmptyResult();
			getHeadBar().setRightVisible(false);
		} else {
			teams.addAll(allTeams);
			// The filter keeps a reference to the teams list and searches it; matches go to the
			// adapter through publishResults.
			final TeamFilter teamFilter = new TeamFilter(teams);
			searchView.setOnSearchListener(new SearchView.OnSearchListener(){
				@Override
				public void onSearch(String text) {
					teamFilter.filter(text);
				}});
			emptyView.setVisibility(View.GONE);
			adapter = new TeamListAdapter(this, teams);
			listView.setAdapter(adapter);
		}
	}
	
	private void initSelectAll(){
		Intent intent = getIntent();
		showSelectAllTeams = intent.getBooleanExtra("showSelectAllTeams", false);
		selectAllLayout = (LinearLayout)findViewById(R.id.ll_selectAll);
		selectAllCheckBox = (CheckBox)findViewById(R.id.cb_selectAll);
		// Shown only when the extra asks for it and initViews has loaded at least one team.
		selectAllLayout.setVisibility(showSelectAllTeams && teams != null && teams.size() > 0 ? View.VISIBLE : View.GONE);
		selectAllCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking selects every loaded team id and unchecking clears the set; row taps
				// made afterwards change the set without touching this box.
				if(isChecked){
					selectedTeamIds.clear();
					for (Team team : teams) {
						selectedTeamIds.add(team.getId());
					}
				}else{
					selectedTeamIds.clear();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Per the Filter contract, performFiltering runs on a worker thread and publishResults runs on
	 * the UI thread.
	 */
	class TeamFilter extends Filter {

		List<Team> teams;
		TeamFilter(List<Team> teams) {
			this.teams = teams;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<Team> dispTeams = new ArrayList<Team>();
			// Empty search text returns the full source list unfiltered.
			if (TextUtils.isEmpty(constraint)) {
				synchronized (this) {
					if (teams != null) {
						results.values = teams;
					}
				}
			} else {
				synchronized (this) {
					dispTeams.clear();
					if (teams != null) {
						// Matching is a case-sensitive substring test on the team name; for
						// example, "Sales" matches "Sales Team" but "sales" does not.
						// Concatenating with "" turns a null name into the text "null".
						String filterText = "" + constraint.toString();
						for (Team team : teams) {
							String key = "" + team.getName();
							if (key.contains(filterText)) {
								dispTeams.add(team);
							}
						}
						results.values = dispTeams;
					}
				}
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			adapter.refreshData((List<Team>) results.values);
		}

	}

	class TeamListAdapter extends BaseListAdapter {

		public TeamListAdapter(Context mContext, List<Team> datas) {
			super(mContext, datas, R.layout.item_contacts_team_layout);
		}

		public void bindTeam(ViewHolder holder, final Team team, int position) {
			TextView nameView = (TextView) holder.findView(R.id.nameView);
			nameView.setText(team.getName());
			GroupHeadView headView = (GroupHeadView) holder.findView(R.id.headView);
			headView.showTeam(team.getId());
			
			final CheckBox checkBox = (CheckBox) holder.findView(R.id.checkView);
			View contentLayout = holder.findView(R.id.contentLayout);
			// The checkbox is shown only in select mode, so chat mode rows have none.
			checkBox.setVisibility(selectType == 1 ? View.VISIBLE : View.GONE);
			if (selectType == 1) {
				checkBox.setChecked(selectedTeamIds.contains(team.getId()));
			}
			// The listener is set on every bind because rows are recycled; it captures the team
			// bound at this position.
			contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectType == 1) {
						if (selectedTeamIds.contains(team.getId())) {
							selectedTeamIds.remove(team.getId());
						} else {
							selectedTeamIds.add(team.getId());
						}
						// Redraws all rows so each checkbox reflects the updated selection set.
						notifyDataSetChanged();
					} else {
						NIMTool.startTeamChat(ContactsTeamActivity.this, team.getId());
					}

				}
			});

		}

		@Override
		public void bindData(ViewHolder holder, Object data, int position) {
			bindTeam(holder, (Team) data, position);
		}

	}
}
