/*
 * Lets the user pick one chat team from the teams cached by the NIM UI kit and returns that team's
 * member user IDs. loadTeams copies the cache into allTeams, connects the search box to a
 * TeamFilter over that list, and shows the teams. showTeams copies whatever list it receives into
 * the shared teams field that backs the adapter, and resets selectedPosition. On confirm, the
 * selected team's members are queried from TeamService. Members are skipped if AccountUtil ignores
 * their account or maps it to an empty user ID. The rest are returned as a JSON string, a string
 * list, a display label and the type "group".
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.helper.AccountUtil;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.SearchView;
import com.tormerex.cloud.view.SearchView.OnSearchListener;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class CommunicateGroupListActivity extends BaseActivity {

	private ListView listView;
	private CommonAdapter<Team> teamAdapter;
	private List<Team> allTeams = new ArrayList<Team>();
	private SearchView searchView;
	private RelativeLayout all;
	private LinearLayout noGroup;
	/**
	 * -1 means no row is chosen; the value indexes teams, the currently shown and possibly
	 * filtered list, not allTeams.
	 */
	private int selectedPosition = -1;
	/**
	 * This is the adapter's backing list; showTeams replaces its contents in place so the adapter
	 * keeps the same reference.
	 */
	private List<Team> teams = new ArrayList<Team>();
	private ArrayList<String> hideIds;
	private ArrayList<String> selectIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coummunicate__group_choose);
		String title = getIntent().getStringExtra("title");
		hideIds = getIntent().getStringArrayListExtra("hideIds");
		selectIds = getIntent().getStringArrayListExtra("selectIds");
		// Both lists default to empty when the caller passes no extras.
		if (hideIds == null) {
			hideIds = new ArrayList<String>();
		}
		if (selectIds == null) {
			selectIds = new ArrayList<String>();
		}
		if (TextUtils.isEmpty(title)) {
			getHeadBar().setTitleText("选择发布范围2/2");
		}else {
			getHeadBar().setTitleText(title);
		}
		getHeadBar().setRightText("确定");
		getHeadBar().setRightListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.log("clickPosition  "+selectedPosition);
				// A negative value means no row was tapped, so the click does nothing.
				if (selectedPosition >= 0) {
					if (selectedPosition  >= teams.size()) {
						LogUtil.log("月结啦");
					}else {
						// The list is final so the anonymous callback below can fill it once the
						// query answers.
						final ArrayList<String> memberIds = new ArrayList<String>();
						String teamId = teams.get(selectedPosition).getId();
						if (TextUtils.isEmpty(teamId)) {
							ToastUtil.show("此群组无效,请重新选择");
							return;
						}
						// The dialog stays up during the asynchronous query; onFailed and
						// onException close it, and handleMembers closes it when the member list
						// is non-null.
						showMyDialog();
						NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallback<List<TeamMember>>() {
							@Override
							public void onSuccess(List<TeamMember> member) {
								handleMembers(member);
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
							
							private void handleMembers(List<TeamMember> members) {
								if (members != null) {
									closeMyDialog();
									for (TeamMember teamMember : members) {
										// Ignored accounts are skipped, and accounts that map to
										// an empty user ID are dropped below.
										if (AccountUtil.isIgnoredAccount(teamMember.getAccount())) {
											continue;
										}
										String realId = AccountUtil.toUserId(teamMember.getAccount());
										if (!TextUtils.isEmpty(realId)) {
											memberIds.add(realId);
										}
									}
									// For example, a team whose members are all ignored accounts
									// gives an empty list, and the screen stays open for another
									// choice.
									if (memberIds.isEmpty()) {
										ToastUtil.show("该群组无成员,请选择其他群组");
									}else {
										String remoteJsonId = JsonUtil.toJson(memberIds);
										Intent mIntent = new Intent();
										mIntent.putExtra("id", remoteJsonId);
										mIntent.putStringArrayListExtra("idList", memberIds);
										// The label uses the team's own member count, so a team
										// "Sales" with 5 members gives "Sales(5人)" even when fewer
										// IDs were collected.
										mIntent.putExtra("showText", teams.get(selectedPosition).getName()+"("+teams.get(selectedPosition).getMemberCount()+"人)");
										mIntent.putExtra("type", "group");
										setResult(RESULT_OK, mIntent);
										destroyCurrentActivity();
									}
								}
							}
						});
						
					}
				}
			}
		});
		getHeadBar().setRightVisible(true);
		findViews();
		loadTeams();
	}

	private void findViews() {
		all = (RelativeLayout) findViewById(R.id.rl_all);
		noGroup = (LinearLayout) findViewById(R.id.ll_no_group);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setHint("搜索群组");
		listView = (ListView) findViewById(R.id.recycle);
	}

	private void loadTeams() {
		List<Team> cachedTeams = TeamDataCache.getInstance().getAllTeams();
		// With no cached teams, the no-group panel is shown and confirm is hidden, so nothing can
		// be submitted and search is never wired.
		if (cachedTeams == null || cachedTeams.isEmpty()) {
			all.setVisibility(View.VISIBLE);
			noGroup.setVisibility(View.VISIBLE);
			getHeadBar().setRightVisible(false);
			return;
		}
		allTeams.addAll(cachedTeams);
		// The filter reads allTeams, a separate list from teams, so showTeams clearing teams does
		// not empty the filter's source.
		final TeamFilter filter = new TeamFilter(allTeams);
		searchView.setOnSearchListener(new OnSearchListener() {
			@Override
			public void onSearch(String keyword) {
				filter.filter(keyword);
			}
		});
		showTeams(cachedTeams);
		all.setVisibility(View.VISIBLE);
		noGroup.setVisibility(View.GONE);
	}
	
	class TeamFilter extends Filter {
		List<Team> teams;
		TeamFilter(List<Team> allTeams){
			this.teams=allTeams;
		}
		@Override
	    protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults oReturn = new FilterResults();
			final List<Team> filterTeam = new ArrayList<Team>();
			// An empty keyword returns the full list, which restores every team after a search is
			// cleared.
			if (TextUtils.isEmpty(constraint)) {
				synchronized (this) {
					if (teams != null) {
						// 传入搜索候选的原始数获取到的结果集
						oReturn.values = teams;
					}
				}
			} else {
				synchronized (this) {
					filterTeam.clear();
					if (teams != null) {
						for (Team team : teams) {
							// Concatenating onto "" turns a null name into the text "null" instead
							// of failing; the match is a case-sensitive substring test.
							String name = "";
							name += team.getName();
							if (name.contains(constraint.toString())) {
								// 将比对后符合筛选条件的数据保存，并赋予给oReturn对应的List<>类型的结果集容器
								filterTeam.add(team);
							}
						}
						oReturn.values = filterTeam;
					}
				}
			}
			return oReturn;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			LogUtil.log("results.values--"+((List<Team>) results.values).size());
			showTeams((List<Team>) results.values);
		}
	}
	
	private void showTeams(List<Team> teams) {
		this.teams.clear();
		this.teams.addAll(teams);
		// The selection is reset because the same position may point to a different team after
		// filtering.
		selectedPosition = -1;
		if (teamAdapter == null) {
			teamAdapter = new CommonAdapter<Team>(this, this.teams, R.layout.item_activity_communicate_group_list) {
				@Override
			public void bindData(ViewHolder holder, Team item, int position) {
					TextView name = (TextView) holder.getView(R.id.tv_group_name);
					ImageView tip = (ImageView) holder.getView(R.id.iv_tip);
					name.setText(item.getName() + "(" + item.getMemberCount() + "人)");
					// The marker follows position, not team, so the selection is cleared whenever the
					// shown list changes.
					if (selectedPosition == position) {
						tip.setBackgroundResource(R.drawable.xuanzhong);
					}else {
						tip.setBackgroundResource(R.drawable.weixuan);
					}
				}
			};
			listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is stored and checked in bindData; the confirm button reads
                    // teams at this index.
                    selectedPosition  = position;
                    LogUtil.log("clickPosition  "+selectedPosition);
                    teamAdapter.notifyDataSetChanged();
                }
			});
			listView.setAdapter(teamAdapter);
		}else teamAdapter.notifyDataSetChanged();
	}

}
