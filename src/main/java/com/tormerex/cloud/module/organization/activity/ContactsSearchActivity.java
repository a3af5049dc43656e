/*
 * Searches contacts by keyword against "Foundation/GetUsersByKey", 20 per page, and on the first
 * page puts locally cached advanced teams whose names contain the keyword ahead of the users.
 * Intent extras choose what a row tap does: open a chat, return one user or team at once, or
 * toggle the user in a multi-selection capped by maxCount. The search listener resets page to 1
 * and loads, and a pull-up increments page and loads; each response is dropped if the keyword
 * changed since it was sent. In multi-select mode the header button saves the chosen users and
 * returns them together with the remaining preselected ids.
 */
package com.tormerex.cloud.module.organization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.db.UserDBHelper;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.QrCodeHandler;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.RefreshView;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;
import com.netease.nim.uikit.common.ui.imageview.GroupHeadView;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

public class ContactsSearchActivity extends BaseActivity {

	private SearchView searchView;
	private ListView listView;
	private EmptyView emptyView;
	private RefreshListContainer refreshContainer;

	private String keyword;
	private List<Object> searchResults=new ArrayList<Object>();
	private BaseListAdapter<Object> adapter;
	private boolean selectMode;//如果是false则表示是点击item进入聊天界面,如果是true则表示是返回选中的项
	private boolean singleChoose;//单选模式，如果为true，点击item时直接返回数据
	private boolean showTeam;
	private List<Team> teams;
	private List<String> hideIds;//不给予选择的id集合
	/**
	 * Ids already selected by the caller; they count toward maxCount, and a tap on such a user
	 * removes the id.
	 */
	private ArrayList<String> selectIds;//选中的id集合
	private boolean hideSelf;
	private boolean singleStore;
	private int maxCount;//最大选择人数，包括selectIds
	/**
	 * Users picked in this screen; the header count shows selectIds plus these.
	 */
	private ArrayList<UserEntry> selectUsers = new ArrayList<>();// 选中的用户集合
	private int page = 1;
	private int searchType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_search_layout);
		initContent();
	}

	private void initContent() {
		searchType = getIntent().getIntExtra("searchType", 0);
		selectMode=getIntent().getBooleanExtra("selectMode", false);
		singleChoose=getIntent().getBooleanExtra("singleChoose", false);
		showTeam = getIntent().getBooleanExtra("showTeam", false);
		hideIds=getIntent().getStringArrayListExtra("hideIds");
		selectIds=getIntent().getStringArrayListExtra("selectIds");
		hideSelf=getIntent().getBooleanExtra("hideSelf", false);
		singleStore = getIntent().getBooleanExtra("singleStore", false);
		// With no maxCount extra the limit is Integer.MAX_VALUE, so in effect there is none.
		maxCount = getIntent().getIntExtra("maxCount", Integer.MAX_VALUE);
		if (selectIds==null) {
			selectIds=new ArrayList<String>();
		}
		if (hideIds == null)
			hideIds = new ArrayList<String>();
		// Adding the logged-in user's Id makes that row unselectable in select mode.
		if (hideSelf)
			hideIds.add(App.getInstance().getLoginInfo().Id);
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText("搜索联系人");
		if (selectMode && !singleChoose) {
			getHeadBar().setRightVisible(true);
			getHeadBar().setRightText("确定(" + (selectIds.size() + selectUsers.size()) + ")");
			getHeadBar().setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each picked user is saved to UserDBHelper before the result is returned.
					for (UserEntry user : selectUsers) {
						UserDBHelper.getInstance().saveUser(user, true);
					}
					Intent data = new Intent();
					data.putExtra("selectUsers", selectUsers);
					data.putStringArrayListExtra("selectIds", selectIds);
					setResult(RESULT_OK, data);
					destroyCurrentActivity();
				}
			});
		}
		
		// Without showTeam the list is empty, so the page-one merge adds no teams.
		teams = showTeam ? TeamDataCache.getInstance().getAllAdvancedTeams() : new ArrayList<Team>();
		
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
		searchView.setHint("搜索组织/门店/部门/岗位/姓名/手机号/群组");
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String keyword) {
				page = 1;
				if (TextUtils.isEmpty(keyword)) {
					// The empty keyword is stored too, so any response still in flight no longer
					// matches its query and is discarded instead of refilling the list.
					ContactsSearchActivity.this.keyword = keyword;
					searchResults.clear();
					adapter.notifyDataSetChanged();
					refreshContainer.setHasMore(false);
					emptyView.setVisibility(View.GONE);
				} else {
					ContactsSearchActivity.this.keyword = keyword;
					loadSearchResults();
				}
			}
		});
		
		refreshContainer=(RefreshListContainer) findViewById(R.id.refreshLayout);
		listView = refreshContainer.getRefreshableView();
		// Only bottom loading is enabled; each pull-up asks for the next page.
		refreshContainer.setMode(RefreshMode.BOTTOM);
		refreshContainer.setOnLoadListener(new RefreshView.OnLoadListener() {
			@Override
			public void onLoad() {
				page++;
				loadSearchResults();
			}
		});
		adapter = new BaseListAdapter<Object>(mContext, searchResults, new ViewTypeProvider<Object>() {
			@Override
			public int getTypeCount() {
				return 2;
			}

			// Maps the type index from getTypeFor to a layout: 1 gives the user row, any other
			// value gives the team row.
			@Override
			public int getTypeAt(int position) {
				if (position == 1)
					return R.layout.item_contacts_search_user_layout;
				return R.layout.item_contacts_search_team_layout;
			}

			@Override
			public int getTypeFor(int position, Object item) {
				if (item instanceof UserEntry)
					return 1;
				return 0;
			}
		}) {
			@Override
			public void bindData(ViewHolder holder, Object item, final int position) {
				if(item instanceof UserEntry) {
					final UserEntry user = (UserEntry) item;
					((UserHeadView) holder.findView(R.id.headView)).showUser(user.Id, user.Head,user.Name);
					holder.setText2(R.id.nameView, user.Name);
					
					holder.setText2(R.id.storeView, TextUtils.isEmpty(user.Position) ? "":user.Position);
					View contentLayout = holder.findView(R.id.contentLayout);
					contentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NIMTool.startChat(ContactsSearchActivity.this, UserCache.normalizeId(user.Id));
						}
					});
					holder.findView(R.id.line).setVisibility(position == getList().size() - 1 ? View.GONE : View.VISIBLE);

					CheckBox checkView = (CheckBox) holder.findView(R.id.checkView);
					// 有些id固定不能选择
					boolean selectable = true;
					// In select mode, ids in hideIds get the disabled overlay and ignore taps;
					// outside select mode every row stays enabled.
					if (selectMode && hideIds.contains(user.Id))
						selectable = false;
					holder.findView(R.id.disenableView).setVisibility(selectable ? View.GONE : View.VISIBLE);

					// The check box shows only in multi-select mode; it is checked when the user
					// is either preselected by id or picked here.
					if (selectMode && !singleChoose && !hideIds.contains(user.Id)) {
						checkView.setVisibility(View.VISIBLE);
						if (selectIds.contains(user.Id)) {
							checkView.setChecked(true);
						} else {
							checkView.setChecked(selectUsers.contains(user));
						}
					} else {
						checkView.setVisibility(View.GONE);
					}
					
					final boolean _selectable = selectable;
					contentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 如果是选择人选中的人而如果是聊天
							if(selectMode) {
								if (_selectable) {
									// A single choice returns the user at once after saving it
									// locally. Otherwise a tap toggles the user when below
									// maxCount or already selected, e.g. with maxCount 3, one
									// preselected id and two picked users, a new user gets the
									// limit toast, but a picked one can still be removed.
									if (singleChoose) {// 单选情况直接就返回了
										Intent data = new Intent();
										data.putExtra("selectUser", user);
										UserDBHelper.getInstance().saveUser(user, true);
										setResult(RESULT_OK, data);
										destroyCurrentActivity();
									} else if (maxCount>selectIds.size()+selectUsers.size()
											|| selectUsers.contains(user) || selectIds.contains(user.Id)) {
										// 如果集合中存在则取消，否则添加  
										if (selectUsers.contains(user)||selectIds.contains(user.Id)) {
											// Removing clears the user from both lists, so a
											// preselected id is dropped from the result too.
											selectUsers.remove(user);
											selectIds.remove(user.Id);
										} else {
											selectUsers.add(user);
										}
										getHeadBar().setRightText("确定(" + (selectIds.size()+selectUsers.size()) + ")");
										notifyDataSetChanged();
									}else{
										ToastUtil.show("最大选择人数为"+maxCount+"人");
									}
								}
							}else{
								NIMTool.startChat(ContactsSearchActivity.this, UserCache.normalizeId(user.Id));
							}
						}
					});
				}else {
					final Team team = (Team) item;
					GroupHeadView headView = (GroupHeadView) holder.findView(R.id.headView);
					headView.showTeam(team.getId());
					
					TextView nameView = (TextView) holder.findView(R.id.nameView);
					nameView.setText(team.getName());
					
					TextView infoView = (TextView) holder.findView(R.id.infoView);
					infoView.setText(team.getMemberCount()+"人");
					
					View line = holder.findView(R.id.line);
					// The divider is hidden on the last row of the combined team and user list.
					if(position == getCount()-1) {
						line.setVisibility(View.GONE);
					}else {
						line.setVisibility(View.VISIBLE);
					}
					holder.findView(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// In select mode a team is returned only for single choice; in
							// multi-select mode a team tap does nothing.
							if(selectMode) {
								if(singleChoose) {
									Intent data = new Intent();
									data.putExtra("selectTeam", team);
									setResult(RESULT_OK,data);
									destroyCurrentActivity();
								}
							}else {
								NIMTool.startTeamChat(ContactsSearchActivity.this, team.getId());
							}
						}
					});
				}
			}
		};
		listView.setAdapter(adapter);
	}
	
	public void loadSearchResults() {
		if (SystemUtil.isNetworkAvailable(mContext)) {
			// The keyword and page are captured at send time, so the callbacks can tell stale
			// responses apart and know which load finished.
			final String query = keyword;
			final int requestPage = page;
			RequestParams params = new RequestParams(App.sessionParams);
			params.put("page", page + "");
			params.put("rows", "20");
			params.put("keyword", keyword);
			params.putInt("searchType", searchType);
			HttpUtil.request(mContext, "Foundation/GetUsersByKey", params, new ListResponseHandler<UserEntry>(UserEntry.class, false) {
				@Override
				public void onSuccess(List<UserEntry> users) {
					// 关键词已变化时丢弃过期结果
					if (!query.equals(keyword)) {
						return;
					}

					// On the first page the list is rebuilt with matching teams first, each
					// matched by a case-sensitive substring of its name, and the users follow.
					if (page == 1) {
						searchResults.clear();
						for(Team team : teams) {
							if(team.getName().contains(keyword))
								searchResults.add(team);
						}
					}
					searchResults.addAll(users);
					adapter.notifyDataSetChanged();
					// A full page of 20 means more may follow, e.g. 20 users enable loading more
					// and 13 disable it.
					refreshContainer.setHasMore(users.size() < 20 ? false : true);
					// The empty view appears only when neither teams nor users matched across all
					// loaded pages.
					if (searchResults.isEmpty()) {
						emptyView.showSearchEmpty();
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}

				@Override
				protected void handFinish() {
					// Only loads after page 1 come from the pull-up, so only they end the refresh
					// state.
					if (requestPage > 1) {
						refreshContainer.refreshComplete();
					}
				}
				@Override
				protected void handStart() {
				}
				
				@Override
				public void onError(ErrorInfo error, String msg) {
					super.onError(error, msg);
					// A retryable error shows a network-error view whose retry hides it and calls
					// loadSearchResults again with the current keyword and page; other errors show
					// the server error.
					if (error.isRetryable()) {
						emptyView.showNetError(true, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								emptyView.setVisibility(View.GONE);
								loadSearchResults();
							}
						});
					} else {
						emptyView.showServerError();
					}
					emptyView.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// With no network the request is not sent, and the same retry view is shown.
			emptyView.showNetError(true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emptyView.setVisibility(View.GONE);
					loadSearchResults();
				}
			});
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request code 120 is passed to QrCodeHandler; every result
		// still reaches super.
		if(resultCode == RESULT_OK && requestCode == 120) {
			QrCodeHandler.handleScanResult(mContext, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
}
